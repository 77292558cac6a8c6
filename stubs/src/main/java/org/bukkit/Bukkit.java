// Stand-in for the Bukkit API (the server is not rebuilt): the static calls the plugin makes.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	/**
	 * Each stub Server sets this anew, where Bukkit refuses to replace its server once set.
	 */
	static Server server;

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}
}
