/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, Damageable, ProjectileSource {
	int getRemainingAir();

	void setRemainingAir(int ticks);

	Location getEyeLocation();

	int getNoDamageTicks();

	void setNoDamageTicks(int ticks);

	boolean addPotionEffect(PotionEffect effect);
}
