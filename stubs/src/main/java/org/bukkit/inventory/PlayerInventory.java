// Stand-in for Bukkit's PlayerInventory: the stacks a player holds, with no slot or stack limits.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class PlayerInventory {
	private final List<ItemStack> stacks = new ArrayList<ItemStack>();

	/** Adds each item to a stack of the same type and durability, or as a new stack. */
	public void addItem(ItemStack... items) {
		// No stack size limit and nothing is returned, unlike Bukkit's addItem.
		for (ItemStack item : items) {
			ItemStack same = null;
			for (ItemStack stack : stacks) {
				if (stack.getType() == item.getType() && stack.getDurability() == item.getDurability()) {
					same = stack;
				}
			}
			if (same == null) {
				stacks.add(new ItemStack(item.getType(), item.amount, item.getDurability(), null));
			} else {
				same.amount += item.amount;
			}
		}
	}

	@Override
	public String toString() {
		return stacks.toString();
	}
}
