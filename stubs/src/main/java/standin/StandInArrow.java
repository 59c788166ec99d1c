/*
 * Stand-in for a Minecraft server's arrow, written from this plug-in's calls; it is not Bukkit.
 */
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.projectiles.ProjectileSource;

public class StandInArrow extends StandInEntity implements Arrow {
	private ProjectileSource shooter;
	private PickupStatus pickup = PickupStatus.DISALLOWED;

	StandInArrow(StandInServer server, Location location) {
		super(server, EntityType.ARROW, location);
	}

	@Override
	public ProjectileSource getShooter() {
		return shooter;
	}

	@Override
	public void setShooter(ProjectileSource source) {
		shooter = source;
	}

	@Override
	public void setPickupStatus(PickupStatus status) {
		pickup = status;
	}

	@Override
	public String toString() {
		return "Arrow{" + shooter + ", pickup " + pickup + "}";
	}
}
