/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;

/**
 * Bukkit's ItemMeta also offers item flags, custom model data and persistent data, which this stub
 * leaves out.
 */
public interface ItemMeta extends Cloneable {
	boolean hasDisplayName();

	String getDisplayName();

	void setDisplayName(String name);

	boolean hasLore();

	List<String> getLore();

	void setLore(List<String> lore);

	boolean hasEnchant(Enchantment ench);

	int getEnchantLevel(Enchantment ench);

	Map<Enchantment, Integer> getEnchants();

	boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

	boolean isUnbreakable();

	void setUnbreakable(boolean unbreakable);

	boolean removeAttributeModifier(Attribute attribute);

	ItemMeta clone();
}
