/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.block.banner;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** Only a few of the pattern types are here. */
public enum PatternType implements Keyed {
	BORDER("border"), CROSS("cross"), STRIPE_TOP("stripe_top"), STRIPE_BOTTOM("stripe_bottom");

	private final NamespacedKey key;

	PatternType(String name) {
		key = NamespacedKey.minecraft(name);
	}

	@Override
	public NamespacedKey getKey() {
		return key;
	}
}
