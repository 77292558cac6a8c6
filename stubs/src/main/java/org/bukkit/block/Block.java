// Stand-in for Bukkit's Block: a view on its world, so a change shows through every Block of that spot.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class Block {
	private final Location location;

	public Block(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public Material getType() {
		return location.getWorld().getType(location);
	}

	public void setType(Material type) {
		location.getWorld().setType(location, type);
	}

	public int getTypeId() {
		return getType().getId();
	}

	public void setTypeId(int id) {
		setType(Material.getMaterial(id));
	}
}
