/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.inventory;

public enum EquipmentSlot {
	HAND, OFF_HAND
}
