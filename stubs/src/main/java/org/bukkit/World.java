/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public interface World {
	enum Environment {
		NORMAL, NETHER, THE_END, CUSTOM
	}

	String getName();

	UUID getUID();

	Environment getEnvironment();

	Block getBlockAt(int x, int y, int z);

	Block getBlockAt(Location location);

	Chunk getChunkAt(int x, int z);

	Chunk getChunkAt(Location location);

	int getMinHeight();

	int getMaxHeight();

	Location getSpawnLocation();

	List<Player> getPlayers();

	List<Entity> getEntities();

	Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

	File getWorldFolder();

	void save();
}
