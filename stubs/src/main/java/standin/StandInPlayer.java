/*
 * Stand-in for a Minecraft server's player, written from this plug-in's calls; it is not Bukkit.
 * What the player is told is printed.
 */
package standin;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer extends StandInLivingEntity implements Player {
	private final String name;
	private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
	private GameMode gameMode = GameMode.SURVIVAL;
	boolean online = true;
	boolean sneaking;
	private boolean flying;
	private boolean allowFlight;

	public StandInPlayer(StandInServer server, String name, Location location) {
		super(server, EntityType.PLAYER, location);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDisplayName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		server.out("[to " + name + "] " + ChatColor.stripColor(message));
	}

	@Override
	public PlayerInventory getInventory() {
		return inventory;
	}

	@Override
	public GameMode getGameMode() {
		return gameMode;
	}

	@Override
	public void setGameMode(GameMode mode) {
		gameMode = mode;
	}

	@Override
	public boolean isOnline() {
		return online;
	}

	@Override
	public boolean isSneaking() {
		return sneaking;
	}

	@Override
	public boolean isFlying() {
		return flying;
	}

	@Override
	public void setFlying(boolean value) {
		flying = value;
	}

	@Override
	public boolean getAllowFlight() {
		return allowFlight;
	}

	@Override
	public void setAllowFlight(boolean flight) {
		allowFlight = flight;
		if (!flight) {
			flying = false;
		}
	}
}
