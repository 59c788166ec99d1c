/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

import java.util.Objects;

public final class NamespacedKey {
	private final String namespace;
	private final String key;

	public NamespacedKey(String namespace, String key) {
		// Unchecked here; Bukkit rejects an invalid namespace or key.
		this.namespace = namespace;
		this.key = key;
	}

	public static NamespacedKey minecraft(String key) {
		return new NamespacedKey("minecraft", key);
	}

	/** Reads "namespace:key", or a bare key in the minecraft namespace. */
	public static NamespacedKey fromString(String s) {
		int i = s.indexOf(':');
		return i < 0 ? minecraft(s) : new NamespacedKey(s.substring(0, i), s.substring(i + 1));
	}

	public String getKey() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NamespacedKey && ((NamespacedKey) o).namespace.equals(namespace) && ((NamespacedKey) o).key.equals(key);
	}

	@Override
	public int hashCode() {
		return Objects.hash(namespace, key);
	}

	@Override
	public String toString() {
		return namespace + ":" + key;
	}
}
