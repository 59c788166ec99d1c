/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerItemBreakEvent extends PlayerEvent {
	private ItemStack brokenItem;

	public PlayerItemBreakEvent(Player player, ItemStack brokenItem) {
		super(player);
		this.brokenItem = brokenItem;
	}

	public ItemStack getBrokenItem() {
		return brokenItem;
	}
}
