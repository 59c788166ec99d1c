/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.potion;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** Only the effects a beacon gives and those the plug-in names are here. */
public final class PotionEffectType implements Keyed {
	public static final PotionEffectType SPEED = new PotionEffectType("speed");
	public static final PotionEffectType HASTE = new PotionEffectType("haste");
	public static final PotionEffectType STRENGTH = new PotionEffectType("strength");
	public static final PotionEffectType JUMP_BOOST = new PotionEffectType("jump_boost");
	public static final PotionEffectType REGENERATION = new PotionEffectType("regeneration");
	public static final PotionEffectType RESISTANCE = new PotionEffectType("resistance");
	public static final PotionEffectType WEAKNESS = new PotionEffectType("weakness");

	private final NamespacedKey key;

	private PotionEffectType(String name) {
		key = NamespacedKey.minecraft(name);
	}

	@Override
	public NamespacedKey getKey() {
		return key;
	}

	@Override
	public String toString() {
		return "PotionEffectType{" + key + "}";
	}
}
