/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.inventory;

public enum InventoryType {
	CHEST, PLAYER;

	public enum SlotType {
		CONTAINER, QUICKBAR, ARMOR, OUTSIDE
	}
}
