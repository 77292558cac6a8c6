// Stand-in for Bukkit's Material: the blocks with the game's numeric ids, and the items the plugin names.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), COBBLESTONE(4), BEDROCK(7), GOLD_ORE(14), IRON_ORE(15), COAL_ORE(16), LAPIS_ORE(21),
	DIAMOND_ORE(56), REDSTONE_ORE(73), GLOWING_REDSTONE_ORE(74), EMERALD_ORE(129), QUARTZ_ORE(153),
	COAL, QUARTZ, REDSTONE, INK_SACK, DIAMOND, EMERALD,
	WOOD_AXE, WOOD_SPADE, WOOD_HOE, WOOD_PICKAXE, WOOD_SWORD,
	STONE_AXE, STONE_SPADE, STONE_HOE, STONE_PICKAXE, STONE_SWORD,
	IRON_AXE, IRON_SPADE, IRON_HOE, IRON_PICKAXE, IRON_SWORD,
	GOLD_AXE, GOLD_SPADE, GOLD_HOE, GOLD_PICKAXE, GOLD_SWORD,
	DIAMOND_AXE, DIAMOND_SPADE, DIAMOND_HOE, DIAMOND_PICKAXE, DIAMOND_SWORD;

	private final int id;

	/** An item only; it has no block id here. */
	Material() {
		this(-1);
	}

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		// An unknown id throws here, where Bukkit's getMaterial(int) returns null.
		throw new IllegalArgumentException("no block with id " + id);
	}
}
