/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
	int getX();

	int getZ();

	World getWorld();

	boolean isLoaded();

	boolean load();

	boolean unload();

	Entity[] getEntities();
}
