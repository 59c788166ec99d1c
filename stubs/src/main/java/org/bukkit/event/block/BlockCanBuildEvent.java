/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;

public class BlockCanBuildEvent extends BlockEvent {
	protected boolean buildable;

	/**
	 * Player and type are dropped here; Bukkit keeps both.
	 */
	public BlockCanBuildEvent(Block block, Player player, BlockData type, boolean canBuild) {
		super(block);
		buildable = canBuild;
	}

	public boolean isBuildable() {
		return buildable;
	}
}
