/*
 * Stand-in for a Minecraft server's player inventory, written from this plug-in's calls; it is not Bukkit.
 * Slots 0-8 are the hotbar, 9-35 the rest, 36-39 boots, leggings, chestplate and helmet, 40 the off hand.
 */
package standin;

import java.util.Arrays;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
	private int held;

	StandInPlayerInventory() {
		super(41);
	}

	@Override
	protected int storageSize() {
		return 36;
	}

	@Override
	public int getHeldItemSlot() {
		return held;
	}

	@Override
	public void setHeldItemSlot(int slot) {
		// Any value is stored, while Bukkit rejects a slot outside 0 to 8 with
		// IllegalArgumentException.
		held = slot;
	}

	private ItemStack orAir(ItemStack s) {
		return s == null || s.getAmount() <= 0 ? new ItemStack(org.bukkit.Material.AIR, 0) : s;
	}

	@Override
	public ItemStack getItemInMainHand() {
		return orAir(slots[held]);
	}

	@Override
	public void setItemInMainHand(ItemStack item) {
		setItem(held, item);
	}

	@Override
	public ItemStack getItemInOffHand() {
		return orAir(slots[40]);
	}

	@Override
	public ItemStack[] getArmorContents() {
		return Arrays.copyOfRange(slots, 36, 40);
	}

	@Override
	public ItemStack getHelmet() {
		return slots[39];
	}

	@Override
	public void setHelmet(ItemStack item) {
		setItem(39, item);
	}

	@Override
	public ItemStack getChestplate() {
		return slots[38];
	}

	@Override
	public void setChestplate(ItemStack item) {
		setItem(38, item);
	}

	@Override
	public ItemStack getLeggings() {
		return slots[37];
	}

	@Override
	public void setLeggings(ItemStack item) {
		setItem(37, item);
	}

	@Override
	public ItemStack getBoots() {
		return slots[36];
	}

	@Override
	public void setBoots(ItemStack item) {
		setItem(36, item);
	}
}
