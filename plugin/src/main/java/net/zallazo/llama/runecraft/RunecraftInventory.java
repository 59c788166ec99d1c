package net.zallazo.llama.runecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * RuneInventory over a player's inventory or the inventory of a container block. The block's
 * inventory is looked up on every call, so it follows what is at the block now.
 */
public final class RunecraftInventory implements RuneInventory {

	private final Player player;
	private final Block block;

	public RunecraftInventory(Player player) {
		this.player = player;
		this.block = null;
	}

	public RunecraftInventory(Block block) {
		this.player = null;
		this.block = block;
	}

	/**
	 * Null when the block no longer holds an inventory.
	 */
	private Inventory inventory() {
		if (player != null) {
			return player.getInventory();
		}
		// The state is fetched fresh on each call, so a container that was broken or replaced
		// since construction yields null.
		BlockState state = block.getState();
		return state instanceof InventoryHolder ? ((InventoryHolder) state).getInventory() : null;
	}

	private static ItemStack toItemStack(RuneItem item) {
		// Own items convert directly. Other RuneItem implementations are rebuilt from their type,
		// data and amount.
		if (item instanceof RunecraftItem) {
			return ((RunecraftItem) item).toItemStack();
		}
		return new RunecraftItem(item.getType(), item.getData(), item.getAmount()).toItemStack();
	}

	/**
	 * Empty slots are left out.
	 */
	@Override
	public Collection<RuneItem> getInventory() {
		List<RuneItem> items = new ArrayList<>();
		Inventory inventory = inventory();
		if (inventory != null) {
			for (ItemStack stack : inventory.getContents()) {
				if (stack != null && !stack.getType().isAir()) {
					items.add(new RunecraftItem(stack));
				}
			}
		}
		return items;
	}

	/**
	 * @return what did not fit, or null when everything was added
	 */
	@Override
	public RuneItem addItem(RuneItem item) {
		Inventory inventory = inventory();
		if (inventory == null) {
			// With no inventory nothing is added, so the whole item comes back as leftover.
			return item;
		}
		HashMap<Integer, ItemStack> leftover = inventory.addItem(toItemStack(item));
		// A single input stack yields at most one leftover entry, keyed by argument index.
		return leftover.isEmpty() ? null : new RunecraftItem(leftover.values().iterator().next());
	}

	/**
	 * @return what could not be removed, or null when all of it was removed
	 */
	@Override
	public RuneItem removeItem(RuneItem item) {
		Inventory inventory = inventory();
		if (inventory == null) {
			return item;
		}
		HashMap<Integer, ItemStack> leftover = inventory.removeItem(toItemStack(item));
		return leftover.isEmpty() ? null : new RunecraftItem(leftover.values().iterator().next());
	}

	/**
	 * True when at least the item's amount of matching items is present.
	 */
	@Override
	public boolean containsItem(RuneItem item) {
		Inventory inventory = inventory();
		// containsAtLeast counts across matching stacks and ignores the probe stack's own amount,
		// so the amount is passed separately.
		return inventory != null && inventory.containsAtLeast(toItemStack(item), item.getAmount());
	}

	/**
	 * A player's inventory is intact while the player is online; a block's while the block still
	 * holds an inventory.
	 */
	@Override
	public boolean isIntact() {
		if (player != null) {
			// For players only online status decides, and the inventory lookup is not consulted.
			return player.isOnline();
		}
		return inventory() != null;
	}
}
