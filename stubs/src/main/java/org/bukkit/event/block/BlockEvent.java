/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public abstract class BlockEvent extends Event {
	private Block block;

	public BlockEvent(Block block) {
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}

}
