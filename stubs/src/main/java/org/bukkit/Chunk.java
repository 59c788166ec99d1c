/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

public interface Chunk {
	int getX();

	int getZ();

	World getWorld();

	boolean isLoaded();

	boolean load();
}
