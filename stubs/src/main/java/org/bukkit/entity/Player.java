// Stand-in for Bukkit's Player: stands at 0 0 0 of its world and holds its permissions, items and exp.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
	private final String name;
	private final World world;
	private final boolean op;
	private final PrintStream out;
	private final Set<String> permissions = new HashSet<String>();
	private final PlayerInventory inventory = new PlayerInventory();
	private ItemStack itemInHand = new ItemStack(Material.AIR, 0);
	private int exp;

	public Player(String name, World world, boolean op, PrintStream out) {
		this.name = name;
		this.world = world;
		this.op = op;
		this.out = out;
	}

	public void sendMessage(String message) {
		out.println("[to " + name + "] " + message);
	}

	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	public boolean isOp() {
		return op;
	}

	public void addPermission(String permission) {
		permissions.add(permission);
	}

	public World getWorld() {
		return world;
	}

	public Location getLocation() {
		// Always 0 0 0 of its world, where a real player's location moves with the player.
		return new Location(world, 0, 0, 0);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item;
	}

	public void giveExp(int amount) {
		exp += amount;
	}

	public int getTotalExperience() {
		return exp;
	}

	/** Sends the inventory to the game client; there is none here. */
	public void updateInventory() {
	}
}
