/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.entity;

public interface Player extends HumanEntity {
	String getDisplayName();

	boolean isOnline();

	boolean isSneaking();

	boolean isFlying();

	void setFlying(boolean value);

	boolean getAllowFlight();

	void setAllowFlight(boolean flight);
}
