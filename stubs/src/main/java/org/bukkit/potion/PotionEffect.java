/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.potion;

import java.util.Objects;

/**
 * Unlike Bukkit, equality here ignores the ambient, particle and icon flags, and toString uses its
 * own format.
 */
public class PotionEffect {
	private final PotionEffectType type;
	private final int duration;
	private final int amplifier;

	public PotionEffect(PotionEffectType type, int duration, int amplifier) {
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	public PotionEffectType getType() {
		return type;
	}

	public int getDuration() {
		return duration;
	}

	public int getAmplifier() {
		return amplifier;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PotionEffect && ((PotionEffect) o).type == type && ((PotionEffect) o).duration == duration
				&& ((PotionEffect) o).amplifier == amplifier;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, duration, amplifier);
	}

	@Override
	public String toString() {
		return type.getKey().getKey() + (amplifier > 0 ? " " + (amplifier + 1) : "") + " for " + duration + " ticks";
	}
}
