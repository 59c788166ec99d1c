/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

import java.util.regex.Pattern;

/**
 * Only eight of Bukkit's twenty-two codes.
 */
public enum ChatColor {
	DARK_PURPLE('5'), GOLD('6'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), RESET('r');

	public static final char COLOR_CHAR = '\u00A7';
	private static final Pattern STRIP = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-OR]");
	private final String text;

	ChatColor(char code) {
		text = new String(new char[] { COLOR_CHAR, code });
	}

	public static String stripColor(String s) {
		return s == null ? null : STRIP.matcher(s).replaceAll("");
	}

	@Override
	public String toString() {
		return text;
	}
}
