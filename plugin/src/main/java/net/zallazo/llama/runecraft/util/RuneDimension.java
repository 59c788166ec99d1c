package net.zallazo.llama.runecraft.util;

/**
 * The length or width of a rune template, or of a layer after NEW_LAYER_DIMENSION. Stored negated,
 * as the old int templates did.
 */
public enum RuneDimension {
	D1(-1), D2(-2), D3(-3), D4(-4), D5(-5), D6(-6), D7(-7), D8(-8), D9(-9), D10(-10), D11(-11), D12(-12), D13(-13), D14(-14), D15(-15);

	private final int dim;

	RuneDimension(int dim) {
		this.dim = dim;
	}

	public int getDim() {
		return dim;
	}

	public static RuneDimension getRuneDimension(String name) {
		// Throws IllegalArgumentException for a name that is not a constant, such as "d1".
		return valueOf(name);
	}
}
