/*
 * Stand-in for a Minecraft server's entity, written from this plug-in's calls; it is not Bukkit.
 */
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Vector;

public class StandInEntity implements Entity {
	final StandInServer server;
	private final EntityType type;
	private final UUID uid = UUID.randomUUID();
	Location location;
	private Vector velocity = new Vector(0, 0, 0);
	private boolean dead;
	private float fallDistance;
	private int fireTicks;
	private boolean glowing;
	private boolean op;

	public StandInEntity(StandInServer server, EntityType type, Location location) {
		this.server = server;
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

	@Override
	public boolean teleport(Location to) {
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

	@Override
	public void remove() {
		dead = true;
		((StandInWorld) location.getWorld()).entities.remove(this);
	}

	@Override
	public float getFallDistance() {
		return fallDistance;
	}

	@Override
	public void setFallDistance(float d) {
		fallDistance = d;
	}

	@Override
	public int getFireTicks() {
		return fireTicks;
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
		return false;
	}

	void setDead(boolean dead) {
		this.dead = dead;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + getName() + "}";
	}
}
