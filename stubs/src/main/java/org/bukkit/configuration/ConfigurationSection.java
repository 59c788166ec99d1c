/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.configuration;

import java.util.Map;

public interface ConfigurationSection {
	Map<String, Object> getValues(boolean deep);

	ConfigurationSection getConfigurationSection(String path);

	Object get(String path);

	void set(String path, Object value);

	boolean getBoolean(String path, boolean def);

	void addDefault(String path, Object value);
}
