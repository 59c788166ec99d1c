/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	List<World> getWorlds();

	World getWorld(String name);

	Collection<? extends Player> getOnlinePlayers();

	Player getPlayer(UUID id);

	Player getPlayer(String name);

	String getBukkitVersion();

	Logger getLogger();

	World createWorld(WorldCreator creator);

	boolean unloadWorld(World world, boolean save);

	OfflinePlayer getOfflinePlayer(UUID id);

	OfflinePlayer getOfflinePlayer(String name);

	java.io.File getWorldContainer();

	org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size, String title);

	org.bukkit.block.data.BlockData createBlockData(String data);

	org.bukkit.boss.BossBar createBossBar(String title, org.bukkit.boss.BarColor color, org.bukkit.boss.BarStyle style);
}
