// Stand-in for Bukkit's Sound: the one the plugin plays.
package org.bukkit;

public enum Sound {
	/**
	 * Only this one constant, where Bukkit's Sound has many.
	 */
	ITEM_PICKUP
}
