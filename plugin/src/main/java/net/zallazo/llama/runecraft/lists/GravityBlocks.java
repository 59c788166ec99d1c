/*
 * Lists the block materials this enum treats as gravity blocks, and answers by scanning its
 * constants for a stored Material equal to the one given.
 */
package net.zallazo.llama.runecraft.lists;

import org.bukkit.Material;

/**
 * Blocks that fall when nothing holds them up. Lookups go by Material.
 */
public enum GravityBlocks {
	SAND(Material.SAND),
	RED_SAND(Material.RED_SAND),
	GRAVEL(Material.GRAVEL),
	ANVIL(Material.ANVIL),
	CHIPPED_ANVIL(Material.CHIPPED_ANVIL),
	DAMAGED_ANVIL(Material.DAMAGED_ANVIL),
	DRAGON_EGG(Material.DRAGON_EGG),
	POINTED_DRIPSTONE(Material.POINTED_DRIPSTONE),
	SCAFFOLDING(Material.SCAFFOLDING),
	WHITE_CONCRETE_POWDER(Material.WHITE_CONCRETE_POWDER),
	RED_CONCRETE_POWDER(Material.RED_CONCRETE_POWDER),
	BLACK_CONCRETE_POWDER(Material.BLACK_CONCRETE_POWDER);

	private final Material type;

	GravityBlocks(Material m) {
		type = m;
	}

	/**
	 * Compares by identity against each of the twelve constants in turn; a null or unlisted
	 * Material gives false.
	 */
	public static boolean contains(Material m) {
		for (GravityBlocks b : values()) {
			if (b.type == m) {
				return true;
			}
		}
		return false;
	}
}
