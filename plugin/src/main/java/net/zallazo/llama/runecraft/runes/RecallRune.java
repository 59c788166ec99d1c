package net.zallazo.llama.runecraft.runes;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.Permissions;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.Teleporters;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.potion.PotionEffectType;

/**
 * Recall (rune 24): an item that takes its holder back to the place where its rune was built.
 * The lore line is "Recall: x, y, z, worldID". With the option recall-weakness on, the trip
 * leaves the holder weakened for a while.
 */
public class RecallRune extends ToolRune {

	/** Ticks of weakness after a recall when recall-weakness is on (30 seconds) */
	private static final int WEAKNESS_TICKS = 600;

	/**
	 * The registered Recall rune.
	 */
	public RecallRune(int runeID, String name, ActionType triggerType, String message) {
		// The registry's Recall prototype is built with this constructor. Item copies read from
		// lore use the String constructor instead.
		super(runeID, name, triggerType, message);
	}

	/**
	 * The Recall rune read from a lore line; a line without a place, or with a world that is not
	 * loaded, leaves destination null.
	 */
	public RecallRune(String lore) {
		// This reads the prototype registered under 24, so RuneRegistry must have run
		// registerRunes before any Recall lore is parsed.
		super(RuneRegistry.registeredRunes.get(24));
		int metaStart = lore.indexOf(":");
		if (metaStart < 0) {
			return;
		}
		// Everything after the first colon is split on commas. For "Recall: 10, 64, -3, 0" the
		// parts are " 10", " 64", " -3" and " 0", trimmed below. Any fields past the fourth are
		// ignored.
		String[] parts = lore.substring(metaStart + 1).split(",");
		if (parts.length < 4) {
			return;
		}
		try {
			// All four numbers are parsed before destination is assigned, so a bad field never
			// leaves a partly set destination.
			RuneWorld world = RuneWorld.getWorldById(Integer.parseInt(parts[3].trim()), false);
			if (world != null) {
				destination = new WorldXYZ(world.unwrap(), Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
						Integer.parseInt(parts[2].trim()));
			}
		} catch (NumberFormatException e) {
			destination = null;
		}
	}

	/**
	 * The lore suffix that makes a Recall return to the location.
	 */
	public static String getLoreSuffix(WorldXYZ location) {
		// The fields are written in the order x, y, z, worldID, which is the order the lore
		// constructor reads them back.
		return location.x() + ", " + location.y() + ", " + location.z() + ", " + location.worldID();
	}

	@Override
	protected void poke(RuneEntity player, WorldXYZ location, ActionType triggerType) throws NotEnoughRunicEnergyException {
		// This is reached by a lore line that failed to parse or named a world that was not
		// loaded. It sends a message and does no teleport and no weakness.
		if (destination == null) {
			player.sendMessage(ChatColor.RED + "This Recall remembers no place to return to.");
			return;
		}
		Teleporters.regularTeleport(player, new WorldXYZ(destination), this);
		// Weakness is applied only to players, and only once the teleport call has returned
		// without an exception.
		if (Permissions.configOptionOn("recall-weakness") && player.isPlayer()) {
			player.applyPotion(PotionEffectType.WEAKNESS, WEAKNESS_TICKS, 0);
		}
	}
}
