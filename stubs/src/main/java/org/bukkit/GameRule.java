/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

public final class GameRule<T> {
	public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keepInventory", Boolean.class, false);

	private final String name;
	private final Class<T> type;
	private final T defaultValue;

	private GameRule(String name, Class<T> type, T defaultValue) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	public Class<T> getType() {
		return type;
	}

	/** The value a new world starts with (the stand-in's own use). */
	public T getDefaultValue() {
		return defaultValue;
	}
}
