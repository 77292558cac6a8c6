// Stand-in for a Minecraft server (not rebuilt): holds the worlds, the players and the plugin with its
// commands, and prints every message a player or the console is sent.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private JavaPlugin plugin;
	private Set<String> commands;
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			out.println("[to console] " + message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}

		public boolean isOp() {
			return true;
		}
	};

	public Server(PrintStream out) {
		this.out = out;
		Bukkit.server = this;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsole() {
		return console;
	}

	/** The world of that name, made when first named. */
	public World getWorld(String name) {
		// A name not seen before makes a new world here, where Bukkit's getWorld returns null.
		if (!worlds.containsKey(name)) {
			worlds.put(name, new World(name, out));
		}
		return worlds.get(name);
	}

	public Player join(String name, String world, boolean op) {
		Player player = new Player(name, getWorld(world), op, out);
		players.put(name, player);
		return player;
	}

	/** The player of that name, or null. */
	public Player getPlayer(String name) {
		return players.get(name);
	}

	public void broadcastMessage(String message) {
		for (Player player : players.values()) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}

	/**
	 * Loads the plugin that loader's plugin.yml names, with its data folder named after it in
	 * pluginsFolder and the commands it declares, and enables it.
	 */
	public JavaPlugin loadPlugin(ClassLoader loader, File pluginsFolder) throws Exception {
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		commands = ((Map<String, Object>) description.get("commands")).keySet();
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
		plugin.onEnable();
		return plugin;
	}

	/** Runs a typed command line, with or without its leading slash. */
	public void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.replaceFirst("^/", "").split(" +");
		if (commands.contains(words[0].toLowerCase())) {
			plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length));
		} else {
			sender.sendMessage("Unknown command: " + words[0]);
		}
	}

	/** The player breaks the block at x y z of their world: unless the plugin cancels it, it turns to AIR. */
	public BlockBreakEvent breakBlock(Player player, int x, int y, int z) {
		Block block = new Location(player.getWorld(), x, y, z).getBlock();
		BlockBreakEvent event = new BlockBreakEvent(block, player);
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			// No items or exp are dropped here, where the game drops the block's items and the
			// event's exp.
			block.setType(Material.AIR);
		}
		return event;
	}

	/** The player places a block at x y z of their world: if the plugin cancels it, what was there is back. */
	public BlockPlaceEvent placeBlock(Player player, int x, int y, int z, Material type) {
		Block block = new Location(player.getWorld(), x, y, z).getBlock();
		Material before = block.getType();
		block.setType(type);
		BlockPlaceEvent event = new BlockPlaceEvent(block, player);
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			block.setType(before);
		}
		return event;
	}

	/** Disables the plugin: listeners hear of it and its pending tasks are dropped. */
	public void stop() {
		// The plugin's onDisable is never called here, where Bukkit's disable calls it before
		// firing this event.
		pluginManager.callEvent(new PluginDisableEvent(plugin));
		scheduler.cancelTasks(plugin);
	}
}
