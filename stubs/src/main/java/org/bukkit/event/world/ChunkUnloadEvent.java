/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.HandlerList;

public class ChunkUnloadEvent extends ChunkEvent {
	private static final HandlerList handlers = new HandlerList();

	public ChunkUnloadEvent(Chunk chunk) {
		super(chunk);
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
