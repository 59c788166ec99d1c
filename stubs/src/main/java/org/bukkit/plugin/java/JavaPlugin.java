/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plug-in loaded from its plugin.yml. The server hands it its description, data folder and logger. */
public abstract class JavaPlugin implements Plugin, Listener {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private Logger logger;
	private FileConfiguration config;
	private boolean enabled;

	/** Called by the server that loads the plug-in, before onEnable. */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		logger = Logger.getLogger(description.getName());
		// Its records go to the server's log, as a plug-in logger's do.
		logger.setParent(server.getLogger());
	}

	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public File getDataFolder() {
		return dataFolder;
	}

	@Override
	public PluginDescriptionFile getDescription() {
		return description;
	}

	@Override
	public Server getServer() {
		return server;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	protected final ClassLoader getClassLoader() {
		return getClass().getClassLoader();
	}

	@Override
	public FileConfiguration getConfig() {
		// Only the data folder's config.yml is read; Bukkit also takes defaults from the
		// config.yml inside the plug-in jar.
		if (config == null) {
			config = new YamlConfiguration();
			File f = new File(dataFolder, "config.yml");
			if (f.exists()) {
				try {
					config.load(f);
				} catch (IOException e) {
					logger.severe("Cannot load " + f + ": " + e);
				}
			}
		}
		return config;
	}

	@Override
	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			logger.severe("Could not save config.yml: " + e);
		}
	}

	public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) {
		return null;
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}
}
