package net.zallazo.llama.runecraft.lists;

/**
 * The role of a grounded block in redstone: none, a power source, or a powered target.
 */
public enum RedstoneFunction {
	NONE(0), SOURCE(1), TARGET(2);

	/**
	 * This equals the ordinal for all three constants; TARGET, for example, is 2.
	 */
	public final int value;

	RedstoneFunction(int value) {
		this.value = value;
	}
}
