package net.zallazo.llama.runecraft.util;

/**
 * Numbers and times as players read them in chat.
 */
public class Numbers {

	/** A whole number with thousands separators, or one decimal place below 100. */
	public static String beautify(float f) {
		// 12.34 gives "12.3", 5.0 gives "5" and 1234.5 gives "1,235".
		if (Math.abs(f) < 100 && f != Math.round(f)) {
			return String.format("%,.1f", f);
		}
		return String.format("%,d", Math.round((double) f));
	}

	/** Seconds as minutes and seconds, followed by a space, e.g. "2m 5s ". */
	public static String timeString(int seconds) {
		int m = seconds / 60;
		int s = seconds % 60;
		// 0 gives "0s ", 60 gives "1m " and 125 gives "2m 5s ".
		return (m > 0 ? m + "m " : "") + (s > 0 || m == 0 ? s + "s " : "");
	}
}
