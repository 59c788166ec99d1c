package net.zallazo.llama.runecraft.util;

/**
 * The wildcards and instructions of a rune template. An id of zero or more is a cell that matches
 * a kind of block; a negative id is an instruction that moves the cursor or sets a rule.
 */
public enum RuneMaterial {
	ANY(0), AIR_OR_SNOW(1), NON_SOLID(2), TIER_ZERO(3), GENESIS_BLOCK(4), REDSTONE_TORCH_ON(5), REDSTONE_TORCH_OFF(6),
	LOG(7), WOOL(8), FENCE(9), WOOD_STAIRS(10), STAIRS(11), ANY_SHULKER_BOX(12), INK(13), SIGNATURE(14), ITEM(15), BLOCK(16),
	MOVE_UP(-1), MOVE_DOWN(-2), RETURN_TO_START(-3), NEW_LAYER_DIMENSION(-4), START_REPETITION(-5), SPECIFICTOOL(-6),
	FORBID_ITEM(-7), ITEM_ACTIVATION(-8), BEGINTEMPLATE(-9);

	private final int id;

	RuneMaterial(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static RuneMaterial getRuneMaterial(String name) {
		// The name must match a constant exactly, case included. Otherwise valueOf throws
		// IllegalArgumentException.
		return valueOf(name);
	}
}
