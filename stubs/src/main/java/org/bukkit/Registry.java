/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

import org.bukkit.block.banner.PatternType;

public interface Registry<T extends Keyed> extends Iterable<T> {
	Registry<PatternType> BANNER_PATTERN = standin.StandInRegistry.of(PatternType.values());

	T get(NamespacedKey key);
}
