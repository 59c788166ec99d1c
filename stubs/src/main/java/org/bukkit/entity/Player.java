/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;

public interface Player extends HumanEntity, OfflinePlayer {
	String getDisplayName();

	boolean isOnline();

	boolean isSneaking();

	boolean isFlying();

	void setFlying(boolean value);

	boolean getAllowFlight();

	void setAllowFlight(boolean flight);

	void updateInventory();

	<T> void spawnParticle(Particle particle, Location location, int count, T data);
}
