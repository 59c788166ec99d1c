/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.HandlerList;

public class WorldLoadEvent extends WorldEvent {
	private static final HandlerList handlers = new HandlerList();

	public WorldLoadEvent(World world) {
		super(world);
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
