/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {
	void setTitle(String title);

	void setProgress(double progress);

	void addPlayer(Player player);

	void removePlayer(Player player);
}
