/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.inventory;

import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
	private Material type;
	private int amount;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	/** A stack of the given damage; the damage is ignored for items that cannot be damaged. */
	public ItemStack(Material type, int amount, short damage) {
		this(type, amount);
		setDurability(damage);
	}

	/** A copy of the stack, with a copy of its meta. */
	public ItemStack(ItemStack stack) {
		this(stack.type, stack.amount);
		meta = stack.meta == null ? null : stack.meta.clone();
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getMaxStackSize() {
		return type.getMaxStackSize();
	}

	public boolean hasItemMeta() {
		return meta != null && !meta.equals(standin.StandInItemMeta.of(type));
	}

	/** A copy of this stack's meta; changes count once handed back through setItemMeta. */
	public ItemMeta getItemMeta() {
		return type.isAir() ? null : meta == null ? standin.StandInItemMeta.of(type) : meta.clone();
	}

	/** The damage of the stack, kept in its meta as on a real server. */
	public short getDurability() {
		ItemMeta m = getItemMeta();
		return m instanceof Damageable ? (short) ((Damageable) m).getDamage() : 0;
	}

	public void setDurability(short durability) {
		ItemMeta m = getItemMeta();
		if (m instanceof Damageable) {
			((Damageable) m).setDamage(durability);
			setItemMeta(m);
		}
	}

	public Map<Enchantment, Integer> getEnchantments() {
		return meta == null ? Map.of() : meta.getEnchants();
	}

	public boolean containsEnchantment(Enchantment ench) {
		return meta != null && meta.hasEnchant(ench);
	}

	public int getEnchantmentLevel(Enchantment ench) {
		return meta == null ? 0 : meta.getEnchantLevel(ench);
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta == null ? null : meta.clone();
		// Always true here; Bukkit gives false when the meta does not suit the type.
		return true;
	}

	public boolean isSimilar(ItemStack o) {
		return o != null && o.type == type && Objects.equals(o.getItemMeta(), getItemMeta());
	}

	@Override
	public ItemStack clone() {
		try {
			ItemStack s = (ItemStack) super.clone();
			s.meta = meta == null ? null : meta.clone();
			return s;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemStack && ((ItemStack) o).amount == amount && isSimilar((ItemStack) o);
	}

	@Override
	public int hashCode() {
		// The meta is left out of the hash here, unlike Bukkit; equal stacks still hash alike.
		return Objects.hash(type, amount);
	}

	@Override
	public String toString() {
		return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
	}
}
