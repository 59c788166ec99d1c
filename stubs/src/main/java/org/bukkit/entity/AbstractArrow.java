/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.entity;

public interface AbstractArrow extends Projectile {
	enum PickupStatus {
		DISALLOWED, ALLOWED
	}

	void setPickupStatus(PickupStatus status);
}
