/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {
	UUID getUniqueId();

	EntityType getType();

	Location getLocation();

	World getWorld();

	boolean teleport(Location location);

	Vector getVelocity();

	void setVelocity(Vector velocity);

	boolean isDead();

	boolean isOnGround();

	void remove();

	void setFallDistance(float distance);

	void setFireTicks(int ticks);

	boolean isGlowing();

	void setGlowing(boolean glowing);

	List<Entity> getNearbyEntities(double x, double y, double z);

	BlockFace getFacing();

	String getCustomName();

	boolean isEmpty();

	Entity getPassenger();

	boolean setPassenger(Entity passenger);

	List<Entity> getPassengers();

	boolean eject();
}
