/*
 * Stand-in for a Minecraft server's tags, written from this plug-in's calls; it is not Bukkit.
 * A material tag holds every material whose name ends in one of its suffixes.
 */
package standin;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.Tag;

public final class StandInTag implements Tag<Material> {
	private final Set<Material> values = EnumSet.noneOf(Material.class);

	private StandInTag(String... suffixes) {
		for (Material m : Material.values()) {
			for (String s : suffixes) {
				// By name alone; real tags list their members.
				if (m.isBlock() && m.name().endsWith(s)) {
					values.add(m);
				}
			}
		}
	}

	public static Tag<Material> materials(String... suffixes) {
		return new StandInTag(suffixes);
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
