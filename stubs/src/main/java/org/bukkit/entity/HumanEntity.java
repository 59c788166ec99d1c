/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity {
	PlayerInventory getInventory();

	ItemStack getItemInHand();

	GameMode getGameMode();

	void setGameMode(GameMode mode);

	boolean isHandRaised();

	InventoryView openInventory(Inventory inventory);

	void closeInventory();
}
