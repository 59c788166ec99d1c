/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public interface World {
	/**
	 * Bukkit's Environment also has CUSTOM and gives each constant a legacy id; this stub has only
	 * the three listed dimensions and no ids.
	 */
	enum Environment {
		NORMAL, NETHER, THE_END
	}

	String getName();

	Environment getEnvironment();

	Block getBlockAt(int x, int y, int z);

	Block getBlockAt(Location location);

	Chunk getChunkAt(int x, int z);

	Chunk getChunkAt(Location location);

	boolean isChunkLoaded(int x, int z);

	void loadChunk(int x, int z);

	boolean unloadChunkRequest(int x, int z);

	int getMinHeight();

	int getMaxHeight();

	Location getSpawnLocation();

	List<Player> getPlayers();

	List<Entity> getEntities();

	<T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);

	Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

	Entity spawnEntity(Location location, EntityType type);

	Item dropItem(Location location, ItemStack item);

	Item dropItemNaturally(Location location, ItemStack item);

	Arrow spawnArrow(Location location, Vector direction, float speed, float spread);

	LightningStrike strikeLightning(Location location);

	boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks);

	void playEffect(Location location, Effect effect, int data);

	void spawnParticle(Particle particle, Location location, int count);

	long getTime();

	void setTime(long time);

	void setStorm(boolean hasStorm);

	void setWeatherDuration(int duration);

	void setThundering(boolean thundering);

	void setThunderDuration(int duration);

	<T> T getGameRuleValue(GameRule<T> rule);

	File getWorldFolder();

	void save();
}
