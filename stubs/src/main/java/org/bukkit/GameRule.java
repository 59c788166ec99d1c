/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

public final class GameRule<T> {
	public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>(false);

	private final T defaultValue;

	private GameRule(T defaultValue) {
		this.defaultValue = defaultValue;
	}

	/** The value a new world starts with (the stand-in's own use). */
	public T getDefaultValue() {
		return defaultValue;
	}
}
