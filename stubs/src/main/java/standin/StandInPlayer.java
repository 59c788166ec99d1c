/*
 * Stand-in for a Minecraft server's player, written from this plug-in's calls; it is not Bukkit.
 * What the player is told is printed.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer extends StandInLivingEntity implements Player {
	private final String name;
	private final StandInPlayerInventory inventory = new StandInPlayerInventory();
	private GameMode gameMode = GameMode.SURVIVAL;
	boolean online = true;
	boolean sneaking;
	private boolean flying;
	private boolean allowFlight;
	boolean handRaised;
	private StandInInventoryView view;
	/** Particles shown to this player, by kind. */
	final Map<Particle, Integer> particles = new EnumMap<>(Particle.class);

	public StandInPlayer(StandInServer server, String name, Location location) {
		super(server, EntityType.PLAYER, location, offlineId(name));
		this.name = name;
	}

	/** The id an offline-mode server gives a name, the same on every start. */
	static UUID offlineId(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public Player getPlayer() {
		return online ? this : null;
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

	/** The item in the main hand. */
	@Override
	public ItemStack getItemInHand() {
		return inventory.getItemInMainHand();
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

	@Override
	double eyeHeight() {
		return sneaking ? 1.27 : 1.62;
	}

	@Override
	public boolean isHandRaised() {
		return handRaised;
	}

	/** Opens an inventory above the player's own, closing the one open before. */
	@Override
	public InventoryView openInventory(Inventory top) {
		closeInventory();
		view = new StandInInventoryView(this, top);
		server.out("[to " + name + "] (opened " + view.getTitle() + ", " + top.getSize() + " slots)");
		return view;
	}

	/** The open inventory, or null when only the player's own is shown. */
	StandInInventoryView openView() {
		return view;
	}

	@Override
	public void closeInventory() {
		if (view != null) {
			StandInInventoryView closing = view;
			server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
			view = null;
		}
	}

	/** What a client would be sent: emptied stacks turn to nothing. */
	@Override
	public void updateInventory() {
		getInventory().setContents(getInventory().getContents());
	}

	@Override
	public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
		particles.merge(particle, count, Integer::sum);
	}
}
