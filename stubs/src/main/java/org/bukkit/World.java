// Stand-in for Bukkit's World: holds its blocks, AIR where nothing was set.
package org.bukkit;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class World {
	private final String name;
	private final PrintStream out;
	private final Map<Location, Material> blocks = new HashMap<Location, Material>();

	World(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		// Only prints, where Bukkit's playSound plays the sound to nearby players.
		out.println("[sound] " + sound + " at " + location);
	}

	public Material getType(Location location) {
		return blocks.getOrDefault(location, Material.AIR);
	}

	public void setType(Location location, Material type) {
		blocks.put(location, type);
	}
}
