/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** Only the enchantments the plug-in names are here. */
public final class Enchantment implements Keyed {
	private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

	public static final Enchantment FORTUNE = new Enchantment("fortune", 3);
	public static final Enchantment SILK_TOUCH = new Enchantment("silk_touch", 1);
	public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3);

	private final NamespacedKey key;
	private final int maxLevel;

	private Enchantment(String name, int maxLevel) {
		key = NamespacedKey.minecraft(name);
		this.maxLevel = maxLevel;
		BY_KEY.put(key, this);
	}

	@Override
	public NamespacedKey getKey() {
		return key;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	/** The enchantment registered under a key, or null. */
	public static Enchantment getByKey(NamespacedKey key) {
		return key == null ? null : BY_KEY.get(key);
	}

	@Override
	public String toString() {
		return "Enchantment{" + key + "}";
	}
}
