// Stand-in for Bukkit's ItemStack: a number of one item, with its durability (wear, or its variant).
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
	private final Material type;
	int amount;
	private short durability;

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	/** data, where given, is the item's variant (4 makes an INK_SACK lapis) and is kept as its durability. */
	public ItemStack(Material type, int amount, short damage, Byte data) {
		this(type, amount);
		durability = data == null ? damage : data;
	}

	public Material getType() {
		return type;
	}

	public short getDurability() {
		return durability;
	}

	public void setDurability(short durability) {
		this.durability = durability;
	}

	@Override
	public String toString() {
		// A short form of its own, where Bukkit's ItemStack prints as ItemStack{TYPE x amount}.
		return amount + " " + type + (durability == 0 ? "" : " durability " + durability);
	}
}
