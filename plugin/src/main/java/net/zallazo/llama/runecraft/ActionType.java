package net.zallazo.llama.runecraft;

/**
 * What a player did to trigger a rune. A rune fires only on the actions in its triggers set, and
 * that set is serialized with the rune, so constants are stored by name.
 */
public enum ActionType {

	/** Right-click on a block. */
	TP_RIGHTCLICK,
	/** Right-click into the air. */
	TP_RIGHTCLICKAIR,
	/** Left-click damage on a block. */
	TP_DIGGING,
	/** A block was broken. */
	TP_BROKEN,
	/** An arm swing. */
	TP_SWING,
	/** The item is selected in the hotbar. */
	TP_INV_HOLDING,
	/** Runs without an action, such as armor runes while moving. */
	TP_PASSIVE,
	/** An arrow landed. */
	TP_ARROWHIT,
	/** The player arrived from a teleport. */
	TP_TELEPORT
}
