/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

public enum ExplosionResult {
	KEEP, DESTROY_WITH_DECAY
}
