/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
	HumanEntity getPlayer();

	String getTitle();

	ItemStack getItem(int slot);
}
