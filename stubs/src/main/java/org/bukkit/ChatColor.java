/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	DARK_PURPLE(0x35), GOLD(0x36), BLUE(0x39), GREEN(0x61), AQUA(0x62), RED(0x63), YELLOW(0x65), RESET(0x72);

	public static final char COLOR_CHAR = 0xa7;
	private static final Pattern STRIP = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-OR]");
	private final String text;

	ChatColor(int code) {
		text = new String(new char[] { COLOR_CHAR, (char) code });
	}

	public static String stripColor(String s) {
		return s == null ? null : STRIP.matcher(s).replaceAll("");
	}

	@Override
	public String toString() {
		return text;
	}
}
