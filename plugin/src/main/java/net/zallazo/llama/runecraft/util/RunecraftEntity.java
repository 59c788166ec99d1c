package net.zallazo.llama.runecraft.util;

import net.zallazo.llama.runecraft.RunecraftMob;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * A RunecraftMob that a moving faith island carries along.
 */
public class RunecraftEntity extends RunecraftMob {

	public RunecraftEntity(Entity entity) {
		super(entity);
	}

	/**
	 * The block the entity is in: its location rounded down to whole blocks.
	 */
	public WorldXYZ getBlockPosition() {
		Location location = getEntity().getLocation();
		// getBlockX rounds down, so x = -0.5 lands in block -1.
		return new WorldXYZ(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	/**
	 * Moves the entity to the same place relative to the new faith center as it had relative to
	 * the old one, keeping where it looks. The target may be in another world.
	 */
	public void teleportToFaith(WorldXYZ from, WorldXYZ to) {
		Location location = getEntity().getLocation();
		// Keeps the fractional offset, e.g. x 10.5 around center 8 becomes 22.5 around center 20.
		// The world of from is not used.
		WorldXYZ target = new WorldXYZ(to.getWorld(),
				to.getX() + location.getX() - from.getX(),
				to.getY() + location.getY() - from.getY(),
				to.getZ() + location.getZ() - from.getZ());
		teleportToWorld(target, yaw(), pitch());
	}
}
