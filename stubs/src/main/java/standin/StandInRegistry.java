/*
 * Stand-in for a Minecraft server's registries, written from this plug-in's calls; it is not Bukkit.
 */
package standin;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;

public final class StandInRegistry<T extends Keyed> implements Registry<T> {
	private final Map<NamespacedKey, T> byKey = new LinkedHashMap<>();

	@SafeVarargs
	public static <T extends Keyed> Registry<T> of(T... values) {
		StandInRegistry<T> r = new StandInRegistry<>();
		for (T v : values) {
			r.byKey.put(v.getKey(), v);
		}
		return r;
	}

	@Override
	public T get(NamespacedKey key) {
		return byKey.get(key);
	}

	@Override
	public Iterator<T> iterator() {
		return byKey.values().iterator();
	}
}
