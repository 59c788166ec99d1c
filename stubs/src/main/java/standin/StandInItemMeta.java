/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
/*
 * Stand-in for a Minecraft server's item meta, written from this plug-in's calls; it is not Bukkit.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemMeta implements ItemMeta {
	private String displayName;
	private List<String> lore;

	public static ItemMeta empty() {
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
	public StandInItemMeta clone() {
		try {
			StandInItemMeta m = (StandInItemMeta) super.clone();
			m.lore = lore == null ? null : new ArrayList<>(lore);
			return m;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StandInItemMeta && Objects.equals(((StandInItemMeta) o).displayName, displayName)
				&& Objects.equals(((StandInItemMeta) o).getLore(), hasLore() ? lore : null);
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName);
	}

	@Override
	public String toString() {
		return (displayName == null ? "" : "name=" + displayName + " ") + (hasLore() ? "lore=" + lore : "");
	}
}
