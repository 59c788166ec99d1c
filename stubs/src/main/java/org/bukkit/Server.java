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

	World getWorld(UUID uid);

	Collection<? extends Player> getOnlinePlayers();

	Player getPlayer(UUID id);

	Player getPlayer(String name);

	String getBukkitVersion();

	Logger getLogger();
}
