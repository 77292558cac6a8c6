// Stand-in for Bukkit's JavaPlugin: the plugin's side of the server, with its config.yml in its data
// folder and the config.yml inside its jar as defaults.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	private Server server;
	private File configFile;
	private FileConfiguration config;

	/** Called by the server that loads the plugin. */
	public void init(Server server, File dataFolder) {
		this.server = server;
		configFile = new File(dataFolder, "config.yml");
	}

	public Server getServer() {
		return server;
	}

	public void onEnable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/** Writes the jar's config.yml to the data folder, unless a config.yml is there already. */
	public void saveDefaultConfig() {
		try {
			if (!configFile.exists()) {
				configFile.getParentFile().mkdirs();
				Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			// Throws here, where Bukkit's saveConfig logs the failure and returns.
			throw new UncheckedIOException(e);
		}
	}

	public void reloadConfig() {
		try {
			// One configuration is kept and read again, where Bukkit's reloadConfig builds a new
			// one each time.
			if (config == null) {
				config = new FileConfiguration(getClass().getResourceAsStream("/config.yml"));
			}
			config.load(configFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
