/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
	public EntityDamageByEntityEvent(Entity damagee, DamageCause cause, double damage) {
		super(damagee, cause, damage);
	}
}
