package net.zallazo.llama.runecraft.logging;

import java.util.UUID;

import net.zallazo.llama.runecraft.RunecraftPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The players who listen to the plug-in's debug log. They are the online players granted the
 * permission runecraft.debug, either explicitly or through the config's permissions section.
 * Listeners also see the energy bar without being initiated.
 */
public final class Listeners {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private Listeners() {
	}

	/**
	 * False for offline or unknown players.
	 */
	public static boolean contains(UUID uuid) {
		if (uuid == null) {
			return false;
		}
		// Bukkit.getPlayer(UUID) returns null for a player who is not online, so offline players
		// never count as listeners.
		Player player = Bukkit.getPlayer(uuid);
		// The permission is checked again on every call, so a granted or revoked permission takes
		// effect at once.
		return player != null && RunecraftPlayer.wrap(player).check_permission("debug", null);
	}
}
