/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.attribute;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum Attribute implements Keyed {
	MAX_HEALTH("max_health"), ARMOR_TOUGHNESS("armor_toughness");

	private final NamespacedKey key;

	Attribute(String name) {
		key = NamespacedKey.minecraft(name);
	}

	@Override
	public NamespacedKey getKey() {
		return key;
	}
}
