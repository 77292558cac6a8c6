// Stand-in for Bukkit's CommandSender: a player or the console.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	/** True for an op and for what was granted, as on a server with no permissions plugin. */
	boolean hasPermission(String permission);

	boolean isOp();
}
