/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
	private final InventoryType.SlotType slotType;
	private final int rawSlot;
	private boolean cancelled;

	/**
	 * Click and action are dropped here; Bukkit keeps both.
	 */
	public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
		super(view);
		slotType = type;
		rawSlot = slot;
	}

	public int getRawSlot() {
		return rawSlot;
	}

	public final HumanEntity getWhoClicked() {
		return getView().getPlayer();
	}

	/** The stack in the clicked slot; none for a click outside the window. */
	public ItemStack getCurrentItem() {
		return slotType == InventoryType.SlotType.OUTSIDE ? null : getView().getItem(rawSlot);
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
