/*
 * Reads an item stack into plain fields and rebuilds a fresh stack from them in toItemStack.
 * Enchantments are keyed by SerializableEnchant, so only the key is saved and it is looked up
 * again on rebuild.
 */
package net.zallazo.llama.runecraft.serializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A serializable copy of an item stack: material, amount, damage, display name, lore (which
 * carries the runes engraved on it), unbreakability and enchantments, including those stored in
 * enchanted books. Other item meta is not kept.
 */
public class SerializableStack implements Serializable {

	/**
	 * Java serialization compares this id when reading, so changing it makes saved stacks
	 * unreadable.
	 */
	private static final long serialVersionUID = -2482262372905385312L;

	private final Material material;
	private final int amount;
	private int damage = 0;
	private String displayName = null;
	private List<String> lore = null;
	private boolean unbreakable = false;
	/**
	 * Insertion order is kept, so enchantments are re-added in the order they were read.
	 */
	private final Map<SerializableEnchant, Integer> enchantments = new LinkedHashMap<>();
	private final Map<SerializableEnchant, Integer> storedEnchantments = new LinkedHashMap<>();

	public SerializableStack(ItemStack stack) {
		material = stack.getType();
		amount = stack.getAmount();

		// Enchantments applied to the item itself; those stored in an enchanted book are read from
		// the meta below into storedEnchantments.
		for (Map.Entry<Enchantment, Integer> enchantment : stack.getEnchantments().entrySet())
			enchantments.put(new SerializableEnchant(enchantment.getKey()), enchantment.getValue());

		if (stack.hasItemMeta()) {
			ItemMeta meta = stack.getItemMeta();
			// Only damageable meta holds damage; for other items it stays 0.
			if (meta instanceof Damageable)
				damage = ((Damageable) meta).getDamage();
			if (meta.hasDisplayName())
				displayName = meta.getDisplayName();
			if (meta.hasLore())
				lore = new ArrayList<>(meta.getLore());
			unbreakable = meta.isUnbreakable();
			if (meta instanceof EnchantmentStorageMeta)
				for (Map.Entry<Enchantment, Integer> enchantment : ((EnchantmentStorageMeta) meta).getStoredEnchants().entrySet())
					storedEnchantments.put(new SerializableEnchant(enchantment.getKey()), enchantment.getValue());
		}
	}

	/**
	 * A new stack on every call. An enchantment no longer registered under its key is left out.
	 */
	public ItemStack toItemStack() {
		// The new stack's own meta type decides which saved parts apply; for example, stored
		// enchantments are restored only when the material yields EnchantmentStorageMeta.
		ItemStack stack = new ItemStack(material, amount);

		ItemMeta meta = stack.getItemMeta();
		if (meta != null) {
			if (meta instanceof Damageable)
				((Damageable) meta).setDamage(damage);
			if (displayName != null)
				meta.setDisplayName(displayName);
			if (lore != null)
				meta.setLore(lore);
			meta.setUnbreakable(unbreakable);
			for (Map.Entry<SerializableEnchant, Integer> enchantment : enchantments.entrySet()) {
				Enchantment enchant = enchantment.getKey().toEnchant();
				if (enchant != null)
					meta.addEnchant(enchant, enchantment.getValue(), true);
			}
			if (meta instanceof EnchantmentStorageMeta)
				for (Map.Entry<SerializableEnchant, Integer> enchantment : storedEnchantments.entrySet()) {
					Enchantment enchant = enchantment.getKey().toEnchant();
					if (enchant != null)
						((EnchantmentStorageMeta) meta).addStoredEnchant(enchant, enchantment.getValue(), true);
				}
			// The meta is a copy taken from the stack, so the edits above take effect only once it
			// is set back here.
			stack.setItemMeta(meta);
		}
		return stack;
	}
}
