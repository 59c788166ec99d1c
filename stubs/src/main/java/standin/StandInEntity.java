/*
 * Stand-in for a Minecraft server's entity, written from this plug-in's calls; it is not Bukkit.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Vector;

public class StandInEntity implements Entity {
	final StandInServer server;
	private final EntityType type;
	private final UUID uid;
	Location location;
	private Vector velocity = new Vector(0, 0, 0);
	private boolean dead;
	private float fallDistance;
	private int fireTicks;
	private boolean glowing;
	private boolean op;
	String customName;
	private final List<Entity> passengers = new ArrayList<>();
	StandInEntity vehicle;

	public StandInEntity(StandInServer server, EntityType type, Location location) {
		this(server, type, location, UUID.randomUUID());
	}

	StandInEntity(StandInServer server, EntityType type, Location location, UUID uid) {
		this.server = server;
		this.uid = uid;
		this.type = type;
		this.location = location.clone();
		((StandInWorld) location.getWorld()).entities.add(this);
	}

	@Override
	public UUID getUniqueId() {
		return uid;
	}

	@Override
	public EntityType getType() {
		return type;
	}

	@Override
	public String getName() {
		// Gives the lower-case type, e.g. "armor_stand", and ignores a custom name; the server
		// gives the custom name, else the type's display name.
		return type.name().toLowerCase();
	}

	@Override
	public Location getLocation() {
		return location.clone();
	}

	@Override
	public World getWorld() {
		return location.getWorld();
	}

	/** As on a real server an entity carrying others does not teleport, and one riding gets off first. */
	@Override
	public boolean teleport(Location to) {
		if (!passengers.isEmpty() || dead) {
			return false;
		}
		if (vehicle != null) {
			vehicle.passengers.remove(this);
			vehicle = null;
		}
		if (to.getWorld() != location.getWorld()) {
			((StandInWorld) location.getWorld()).entities.remove(this);
			((StandInWorld) to.getWorld()).entities.add(this);
		}
		location = to.clone();
		return true;
	}

	@Override
	public Vector getVelocity() {
		return velocity.clone();
	}

	@Override
	public void setVelocity(Vector v) {
		velocity = v.clone();
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	/** Standing on the top of a solid block. */
	@Override
	public boolean isOnGround() {
		// Worked out from the position on each call; the server reports the flag its physics last
		// set.
		double above = location.getY() - Math.floor(location.getY());
		return above < 0.01 && getWorld().getBlockAt(location.getBlockX(), location.getBlockY() - 1, location.getBlockZ()).getType().isSolid();
	}

	@Override
	public void remove() {
		dead = true;
		((StandInWorld) location.getWorld()).entities.remove(this);
	}

	@Override
	public void setFallDistance(float d) {
		fallDistance = d;
	}

	@Override
	public void setFireTicks(int t) {
		fireTicks = t;
	}

	@Override
	public boolean isGlowing() {
		return glowing;
	}

	@Override
	public void setGlowing(boolean g) {
		glowing = g;
	}

	/** Only players read what they are told; other entities drop it, as on a real server. */
	@Override
	public void sendMessage(String message) {
	}

	@Override
	public boolean isOp() {
		return op;
	}

	@Override
	public void setOp(boolean op) {
		this.op = op;
	}

	/** A permission is held when set on the holder, else by its registered default, else by ops. */
	@Override
	public boolean hasPermission(String name) {
		org.bukkit.permissions.Permission p = server.getPluginManager().getPermission(name);
		return p != null ? p.getDefault().getValue(op) : op;
	}

	@Override
	public boolean isPermissionSet(String name) {
		// As on a server without permission plug-ins: a registered permission is set where its default applies.
		org.bukkit.permissions.Permission p = server.getPluginManager().getPermission(name);
		return p != null && p.getDefault().getValue(op);
	}

	@Override
	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> out = new ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
		out.remove(this);
		return out;
	}

	/** The horizontal face the entity looks toward: yaw 0 is south, 90 west. */
	@Override
	public BlockFace getFacing() {
		int quarter = Math.floorMod(Math.round(location.getYaw() / 90f), 4);
		return new BlockFace[] { BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST }[quarter];
	}

	@Override
	public String getCustomName() {
		return customName;
	}

	@Override
	public boolean isEmpty() {
		return passengers.isEmpty();
	}

	@Override
	public Entity getPassenger() {
		return passengers.isEmpty() ? null : passengers.get(0);
	}

	/** Puts one passenger on, after taking the others off. */
	@Override
	public boolean setPassenger(Entity passenger) {
		if (passenger == this) {
			return false;
		}
		eject();
		StandInEntity p = (StandInEntity) passenger;
		if (p.vehicle != null) {
			p.vehicle.passengers.remove(p);
		}
		p.vehicle = this;
		p.location = location.clone();
		passengers.add(p);
		return true;
	}

	@Override
	public List<Entity> getPassengers() {
		return new ArrayList<>(passengers);
	}

	@Override
	public boolean eject() {
		if (passengers.isEmpty()) {
			return false;
		}
		for (Entity p : passengers) {
			((StandInEntity) p).vehicle = null;
		}
		passengers.clear();
		return true;
	}

	/** One tick of the entity's own time. */
	void tick() {
		if (fireTicks > 0) {
			fireTicks--;
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + getName() + "}";
	}
}
