package net.zallazo.llama.runecraft.logging;

import java.util.UUID;
import java.util.logging.Level;

import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.Runecraft;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * The plug-in's log. console writes to the server log through the plug-in's logger. fine is the
 * debug log: it is logged at FINE and also shown in chat to the immersed players, the online
 * Listeners.
 */
public final class Logger {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private Logger() {
	}

	/**
	 * Chat colour codes are stripped for the server log.
	 */
	public static void console(String message) {
		console(Level.INFO, message);
	}

	/**
	 * Same as console(String), but at the given level.
	 */
	public static void console(Level level, String message) {
		Runecraft.self.getLogger().log(level, ChatColor.stripColor(message));
	}

	/**
	 * Shown to every immersed player online.
	 */
	public static void fine(String message) {
		// With java.util.logging, this line reaches the server log only if the plug-in logger's
		// level lets FINE through. Chat always gets the coloured text.
		Runecraft.self.getLogger().fine(ChatColor.stripColor(message));
		for (Player player : Bukkit.getOnlinePlayers()) {
			// The permission is checked per player for each message.
			if (isImmersed(player.getUniqueId())) {
				player.sendMessage(message);
			}
		}
	}

	/**
	 * Shown only to the given entity, and only if it is an immersed player.
	 */
	public static void fine(RuneEntity player, String message) {
		// The name prefix goes only into the server log, and chat gets the bare message. A null
		// entity is logged without a prefix and gets no chat.
		Runecraft.self.getLogger().fine(ChatColor.stripColor((player == null ? "" : player.getName() + ": ") + message));
		if (player != null && isImmersed(player.getUniqueId())) {
			player.sendMessage(message);
		}
	}

	/**
	 * Whether the player follows the debug log. Null, as mobs and dummies give, is never immersed.
	 */
	public static boolean isImmersed(UUID uuid) {
		return Listeners.contains(uuid);
	}
}
