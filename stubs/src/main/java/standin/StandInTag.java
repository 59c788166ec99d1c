/*
 * Stand-in for a Minecraft server's tags, written from this plug-in's calls; it is not Bukkit.
 * A material tag holds every material whose name ends in one of its suffixes.
 */
package standin;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;

public final class StandInTag implements Tag<Material> {
	private final NamespacedKey key;
	private final Set<Material> values = EnumSet.noneOf(Material.class);

	private StandInTag(String name, String... suffixes) {
		key = NamespacedKey.minecraft(name);
		for (Material m : Material.values()) {
			for (String s : suffixes) {
				if (m.isBlock() && m.name().endsWith(s)) {
					values.add(m);
				}
			}
		}
	}

	public static Tag<Material> materials(String name, String... suffixes) {
		return new StandInTag(name, suffixes);
	}

	@Override
	public NamespacedKey getKey() {
		return key;
	}

	@Override
	public boolean isTagged(Material item) {
		return values.contains(item);
	}

	@Override
	public Set<Material> getValues() {
		return Collections.unmodifiableSet(values);
	}
}
