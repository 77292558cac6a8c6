// Stand-in for Bukkit's BlockBreakEvent: a player breaks a block; cancelled, it stays.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockBreakEvent extends BlockEvent {
	/**
	 * Starts at 0 here; the game sets the block's usual exp before listeners see the event.
	 */
	private int expToDrop;

	public BlockBreakEvent(Block block, Player player) {
		super(block, player);
	}

	public int getExpToDrop() {
		return expToDrop;
	}

	public void setExpToDrop(int exp) {
		expToDrop = exp;
	}
}
