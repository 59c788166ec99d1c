/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.block.banner;

import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** No pattern types are here: the stand-in's banners are plain. */
public enum PatternType implements Keyed {
	;

	@Override
	public NamespacedKey getKey() {
		return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
	}
}
