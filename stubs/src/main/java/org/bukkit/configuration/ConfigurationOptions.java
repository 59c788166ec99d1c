/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.configuration;

public class ConfigurationOptions {
	private boolean copyDefaults;

	public boolean copyDefaults() {
		return copyDefaults;
	}

	public ConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}
}
