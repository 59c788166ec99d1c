/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.block;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface Beacon extends BlockState {
	PotionEffect getPrimaryEffect();

	void setPrimaryEffect(PotionEffectType effect);

	PotionEffect getSecondaryEffect();

	void setSecondaryEffect(PotionEffectType effect);
}
