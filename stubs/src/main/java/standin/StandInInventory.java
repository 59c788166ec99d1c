/*
 * Stand-in for a Minecraft server's inventory, written from this plug-in's calls; it is not Bukkit.
 */
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
	protected final ItemStack[] slots;
	/** The title of a window opened on it, when one was given. */
	final String title;

	public StandInInventory(int size) {
		this(size, null);
	}

	StandInInventory(int size, String title) {
		this.title = title;
		slots = new ItemStack[size];
	}

	@Override
	public int getSize() {
		return slots.length;
	}

	@Override
	public ItemStack getItem(int index) {
		return live(index);
	}

	/** A stack taken down to nothing where it lies leaves its slot empty, as on the real server. */
	private ItemStack live(int index) {
		if (slots[index] != null && slots[index].getAmount() <= 0) {
			slots[index] = null;
		}
		return slots[index];
	}

	@Override
	public void setItem(int index, ItemStack item) {
		slots[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
	}

	/** Adds to like stacks first, then to empty slots; returns what did not fit, by argument index. */
	@Override
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			ItemStack item = items[i].clone();
			int amount = item.getAmount();
			for (int s = 0; s < storageSize() && amount > 0; s++) {
				if (slots[s] != null && slots[s].isSimilar(item) && slots[s].getAmount() < slots[s].getMaxStackSize()) {
					int move = Math.min(amount, slots[s].getMaxStackSize() - slots[s].getAmount());
					slots[s].setAmount(slots[s].getAmount() + move);
					amount -= move;
				}
			}
			for (int s = 0; s < storageSize() && amount > 0; s++) {
				if (slots[s] == null) {
					int move = Math.min(amount, item.getMaxStackSize());
					ItemStack put = item.clone();
					put.setAmount(move);
					slots[s] = put;
					amount -= move;
				}
			}
			if (amount > 0) {
				item.setAmount(amount);
				left.put(i, item);
			}
		}
		return left;
	}

	/** The slots addItem may fill. */
	protected int storageSize() {
		return slots.length;
	}

	@Override
	public ItemStack[] getContents() {
		for (int i = 0; i < slots.length; i++) {
			live(i);
		}
		return Arrays.copyOf(slots, slots.length);
	}

	@Override
	public void setContents(ItemStack[] items) {
		// Items past the inventory's size are ignored here; the server throws
		// IllegalArgumentException when the array is longer than the inventory.
		for (int i = 0; i < slots.length; i++) {
			setItem(i, i < items.length ? items[i] : null);
		}
	}

	@Override
	public boolean contains(Material material) {
		// A null material gives false here; the server throws IllegalArgumentException.
		for (ItemStack s : slots) {
			if (s != null && s.getType() == material) {
				return true;
			}
		}
		return false;
	}

	/** Whether like stacks add up to at least the amount. */
	@Override
	public boolean containsAtLeast(ItemStack item, int amount) {
		if (item == null) {
			return false;
		}
		int have = 0;
		for (ItemStack s : slots) {
			if (s != null && s.isSimilar(item)) {
				have += s.getAmount();
			}
		}
		return have >= amount;
	}

	/** Takes like stacks away, slot by slot; returns what could not be taken, by argument index. */
	@Override
	public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			int amount = items[i].getAmount();
			for (int s = 0; s < slots.length && amount > 0; s++) {
				if (slots[s] != null && slots[s].isSimilar(items[i])) {
					int take = Math.min(amount, slots[s].getAmount());
					amount -= take;
					slots[s].setAmount(slots[s].getAmount() - take);
					if (slots[s].getAmount() <= 0) {
						slots[s] = null;
					}
				}
			}
			if (amount > 0) {
				ItemStack rest = items[i].clone();
				rest.setAmount(amount);
				left.put(i, rest);
			}
		}
		return left;
	}

	@Override
	public void clear() {
		Arrays.fill(slots, null);
	}

	@Override
	public Iterator<ItemStack> iterator() {
		return Arrays.asList(getContents()).iterator();
	}
}
