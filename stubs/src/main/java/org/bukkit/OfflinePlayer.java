/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
	boolean isOnline();

	String getName();

	UUID getUniqueId();

	Player getPlayer();
}
