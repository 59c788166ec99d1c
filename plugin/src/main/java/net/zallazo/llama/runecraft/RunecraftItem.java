package net.zallazo.llama.runecraft;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * RuneItem backed by a Bukkit ItemStack. The data value is the item's damage.
 */
public final class RunecraftItem implements RuneItem {

	private final ItemStack stack;

	public RunecraftItem(ItemStack stack) {
		// Cloned so later changes to the caller's stack do not alter this item.
		this.stack = stack.clone();
	}

	/**
	 * A data value of 0 leaves the item undamaged; it is ignored for items that cannot be damaged.
	 */
	public RunecraftItem(Material type, int data, int amount) {
		// The cast keeps only the low 16 bits of data, so values outside the short range wrap
		// around.
		this.stack = new ItemStack(type, amount, (short) data);
	}

	@Override
	public Material getType() {
		return stack.getType();
	}

	@Override
	public int getAmount() {
		return stack.getAmount();
	}

	@Override
	public int getData() {
		return stack.getDurability();
	}

	/**
	 * A copy, so changes to it do not reach this item.
	 */
	ItemStack toItemStack() {
		return stack.clone();
	}
}
