/*
 * Stand-in for a Minecraft server's enchanted book meta, written from this plug-in's calls; it is not Bukkit.
 */
package standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class StandInEnchantmentStorageMeta extends StandInItemMeta implements EnchantmentStorageMeta {
	private LinkedHashMap<Enchantment, Integer> stored = new LinkedHashMap<>();

	@Override
	public Map<Enchantment, Integer> getStoredEnchants() {
		return Collections.unmodifiableMap(new LinkedHashMap<>(stored));
	}

	@Override
	public boolean addStoredEnchant(Enchantment enchant, int level, boolean ignoreLevelRestriction) {
		if (!ignoreLevelRestriction && (level < 1 || level > enchant.getMaxLevel())) {
			return false;
		}
		Integer old = stored.put(enchant, level);
		return old == null || old != level;
	}

	@Override
	public StandInEnchantmentStorageMeta clone() {
		StandInEnchantmentStorageMeta m = (StandInEnchantmentStorageMeta) super.clone();
		m.stored = new LinkedHashMap<>(stored);
		return m;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && ((StandInEnchantmentStorageMeta) o).stored.equals(stored);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), stored);
	}

	@Override
	public String toString() {
		return (super.toString() + (stored.isEmpty() ? "" : " stored=" + stored)).trim();
	}
}
