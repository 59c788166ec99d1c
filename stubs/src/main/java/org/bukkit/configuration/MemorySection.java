/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A tree of values addressed by dotted paths. Values missing here are looked up in the defaults;
 * with copyDefaults on, the defaults count as set.
 */
public class MemorySection implements ConfigurationSection {
	protected final Map<String, Object> map = new LinkedHashMap<>();
	protected MemorySection defaults;
	protected final ConfigurationOptions options;

	protected MemorySection(MemorySection defaults, ConfigurationOptions options) {
		this.defaults = defaults;
		this.options = options;
	}

	@Override
	public Object get(String path) {
		int dot = path.indexOf('.');
		if (dot >= 0) {
			ConfigurationSection s = getConfigurationSection(path.substring(0, dot));
			return s == null ? null : s.get(path.substring(dot + 1));
		}
		Object v = map.get(path);
		return v == null && defaults != null ? defaults.get(path) : v;
	}

	@Override
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			// A null value is stored here as an entry that getValues and saving still list; Bukkit
			// removes the key instead.
			map.put(path, value instanceof Map ? sectionOf((Map<?, ?>) value, childDefaults(path)) : value);
			return;
		}
		String head = path.substring(0, dot);
		if (!(map.get(head) instanceof MemorySection)) {
			map.put(head, new MemorySection(childDefaults(head), options));
		}
		((MemorySection) map.get(head)).set(path.substring(dot + 1), value);
	}

	private MemorySection childDefaults(String key) {
		return defaults != null && defaults.map.get(key) instanceof MemorySection ? (MemorySection) defaults.map.get(key) : null;
	}

	private MemorySection sectionOf(Map<?, ?> values, MemorySection childDefaults) {
		MemorySection s = new MemorySection(childDefaults, options);
		values.forEach((k, v) -> s.set(String.valueOf(k), v));
		return s;
	}

	@Override
	public void addDefault(String path, Object value) {
		defaults.set(path, value);
	}

	@Override
	public ConfigurationSection getConfigurationSection(String path) {
		Object v = get(path);
		if (v instanceof MemorySection && !map.containsKey(path) && path.indexOf('.') < 0) {
			MemorySection s = new MemorySection((MemorySection) v, options);
			map.put(path, s);
			return s;
		}
		if (v instanceof MemorySection && ((MemorySection) v).defaults == null && path.indexOf('.') < 0) {
			((MemorySection) v).defaults = childDefaults(path);
		}
		return v instanceof ConfigurationSection ? (ConfigurationSection) v : null;
	}

	/** The boolean at the path; def when the value there, if any, is not a boolean. */
	@Override
	public boolean getBoolean(String path, boolean def) {
		Object v = get(path);
		return v instanceof Boolean ? (Boolean) v : def;
	}

	/** The keys set here, and, with copyDefaults on, those of the defaults too. */
	@Override
	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> out = new LinkedHashMap<>();
		if (defaults != null && options.copyDefaults()) {
			defaults.collect(out, "", deep);
		}
		collect(out, "", deep);
		return out;
	}

	private void collect(Map<String, Object> out, String prefix, boolean deep) {
		for (Map.Entry<String, Object> e : map.entrySet()) {
			// With deep on, only a section's leaves are listed, not the section's own key; Bukkit
			// lists both.
			if (deep && e.getValue() instanceof MemorySection) {
				((MemorySection) e.getValue()).collect(out, prefix + e.getKey() + ".", true);
			} else {
				out.put(prefix + e.getKey(), e.getValue());
			}
		}
	}

	/** The values as plain nested maps, for writing. */
	protected Map<String, Object> toMap() {
		Map<String, Object> out = new LinkedHashMap<>();
		if (defaults != null && options.copyDefaults()) {
			defaults.toMap().forEach(out::put);
		}
		for (Map.Entry<String, Object> e : map.entrySet()) {
			Object v = e.getValue();
			if (v instanceof MemorySection) {
				Map<String, Object> m = ((MemorySection) v).toMap();
				Object d = out.get(e.getKey());
				if (d instanceof Map) {
					Map<String, Object> merged = new LinkedHashMap<>((Map<String, Object>) d);
					merged.putAll(m);
					m = merged;
				}
				v = m;
			}
			out.put(e.getKey(), v);
		}
		return out;
	}
}
