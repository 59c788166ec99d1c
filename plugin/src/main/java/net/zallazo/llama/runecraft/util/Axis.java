package net.zallazo.llama.runecraft.util;

/**
 * The axis a mirror flips along.
 */
public enum Axis {
	/**
	 * Ordinals follow declaration order: X is 0, Y is 1, Z is 2.
	 */
	X, Y, Z
}
