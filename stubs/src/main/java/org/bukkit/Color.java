/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

public final class Color {
	public static final Color WHITE = fromRGB(0xFFFFFF);

	private final int rgb;

	private Color(int rgb) {
		this.rgb = rgb;
	}

	/**
	 * Masks high bits; Bukkit throws instead.
	 */
	public static Color fromRGB(int rgb) {
		return new Color(rgb & 0xFFFFFF);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Color && ((Color) o).rgb == rgb;
	}

	@Override
	public int hashCode() {
		return rgb;
	}
}
