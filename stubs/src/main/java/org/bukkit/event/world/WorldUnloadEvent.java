// Stand-in for Bukkit's WorldUnloadEvent: a world is being unloaded.
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Event;

/**
 * Not cancellable here, unlike Bukkit's WorldUnloadEvent.
 */
public class WorldUnloadEvent extends Event {
	private final World world;

	public WorldUnloadEvent(World world) {
		this.world = world;
	}

	public World getWorld() {
		return world;
	}
}
