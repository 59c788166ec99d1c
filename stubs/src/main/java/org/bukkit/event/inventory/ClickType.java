/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.inventory;

public enum ClickType {
	SHIFT_LEFT
}
