/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationOptions;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
	protected FileConfiguration() {
		super(new MemorySection(null, new ConfigurationOptions()) {
		}, new ConfigurationOptions());
	}

	public ConfigurationOptions options() {
		return options;
	}

	public abstract void load(File file) throws IOException;

	public abstract void save(File file) throws IOException;
}
