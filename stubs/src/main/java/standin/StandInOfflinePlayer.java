/*
 * Stand-in for a Minecraft server's record of a player who is not on the server, written from this
 * plug-in's calls; it is not Bukkit.
 */
package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class StandInOfflinePlayer implements OfflinePlayer {
	private final String name;
	private final UUID uid;

	StandInOfflinePlayer(String name, UUID uid) {
		this.name = name;
		this.uid = uid;
	}

	@Override
	public boolean isOnline() {
		// Always false; Bukkit reports whether the player is on.
		return false;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return uid;
	}

	@Override
	public Player getPlayer() {
		return null;
	}
}
