/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	BLACK(0x30), DARK_BLUE(0x31), DARK_GREEN(0x32), DARK_AQUA(0x33), DARK_RED(0x34), DARK_PURPLE(0x35), GOLD(0x36), GRAY(0x37),
	DARK_GRAY(0x38), BLUE(0x39), GREEN(0x61), AQUA(0x62), RED(0x63), LIGHT_PURPLE(0x64), YELLOW(0x65), WHITE(0x66),
	MAGIC(0x6b), BOLD(0x6c), STRIKETHROUGH(0x6d), UNDERLINE(0x6e), ITALIC(0x6f), RESET(0x72);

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
