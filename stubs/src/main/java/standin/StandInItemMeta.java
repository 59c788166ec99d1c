/*
 * Stand-in for a Minecraft server's item meta, written from this plug-in's calls; it is not Bukkit.
 * As on a real server every meta is Damageable; heads, enchanted books and containers get the meta
 * of their kind.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemMeta implements Damageable {
	private String displayName;
	private List<String> lore;
	private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();
	private int damage;
	private boolean unbreakable;
	/** Attributes that carry modifiers. */
	private EnumSet<Attribute> modified = EnumSet.noneOf(Attribute.class);

	/** The empty meta of an item of this material. */
	public static ItemMeta of(Material type) {
		if (type == Material.PLAYER_HEAD) {
			return new StandInSkullMeta();
		}
		if (type == Material.ENCHANTED_BOOK) {
			return new StandInEnchantmentStorageMeta();
		}
		if (StandInContainer.size(type) > 0) {
			return new StandInBlockStateMeta(type);
		}
		// A meta is built for every material here, AIR included, and potions, leather armour,
		// books and the like get this plain meta; Bukkit's item factory gives null for AIR and its
		// own meta type for each of those.
		return new StandInItemMeta();
	}

	@Override
	public boolean hasDisplayName() {
		return displayName != null;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public void setDisplayName(String name) {
		displayName = name;
	}

	@Override
	public boolean hasLore() {
		return lore != null && !lore.isEmpty();
	}

	@Override
	public List<String> getLore() {
		return lore == null ? null : new ArrayList<>(lore);
	}

	@Override
	public void setLore(List<String> lore) {
		this.lore = lore == null ? null : new ArrayList<>(lore);
	}

	@Override
	public boolean hasEnchant(Enchantment ench) {
		return enchants.containsKey(ench);
	}

	@Override
	public int getEnchantLevel(Enchantment ench) {
		return enchants.getOrDefault(ench, 0);
	}

	@Override
	public Map<Enchantment, Integer> getEnchants() {
		return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
	}

	/** Adds or replaces an enchantment; true when the meta changed. */
	@Override
	public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
		if (!ignoreLevelRestriction && (level < 1 || level > ench.getMaxLevel())) {
			return false;
		}
		Integer old = enchants.put(ench, level);
		return old == null || old != level;
	}

	@Override
	public int getDamage() {
		return damage;
	}

	@Override
	public void setDamage(int damage) {
		this.damage = damage;
	}

	@Override
	public boolean isUnbreakable() {
		return unbreakable;
	}

	@Override
	public void setUnbreakable(boolean unbreakable) {
		this.unbreakable = unbreakable;
	}

	/**
	 * Nothing in this class adds to modified, so this always returns false, whereas Bukkit returns
	 * true when it removed modifiers of the attribute.
	 */
	@Override
	public boolean removeAttributeModifier(Attribute attribute) {
		return modified.remove(attribute);
	}

	@Override
	public StandInItemMeta clone() {
		try {
			StandInItemMeta m = (StandInItemMeta) super.clone();
			m.lore = lore == null ? null : new ArrayList<>(lore);
			m.enchants = new LinkedHashMap<>(enchants);
			m.modified = EnumSet.copyOf(modified);
			return m;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		StandInItemMeta m = (StandInItemMeta) o;
		return Objects.equals(m.displayName, displayName) && Objects.equals(m.getLore(), hasLore() ? lore : null)
				&& m.enchants.equals(enchants) && m.damage == damage && m.unbreakable == unbreakable && m.modified.equals(modified);
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, enchants, damage);
	}

	@Override
	public String toString() {
		// The text is only the set fields joined by spaces, not the map-like form Bukkit prints
		// for a meta.
		List<String> parts = new ArrayList<>();
		if (displayName != null) {
			parts.add("name=" + displayName);
		}
		if (hasLore()) {
			parts.add("lore=" + lore);
		}
		if (!enchants.isEmpty()) {
			List<String> e = new ArrayList<>();
			enchants.forEach((k, v) -> e.add(k.getKey().getKey() + " " + v));
			parts.add("enchants=" + e);
		}
		if (damage > 0) {
			parts.add("damage=" + damage);
		}
		if (unbreakable) {
			parts.add("unbreakable");
		}
		return String.join(" ", parts);
	}
}
