/*
 * Stand-in for a Minecraft server's living entity, written from this plug-in's calls; it is not Bukkit.
 */
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public class StandInLivingEntity extends StandInEntity implements LivingEntity {
	private double health = 20;
	private int air = 300;

	public StandInLivingEntity(StandInServer server, EntityType type, Location location) {
		super(server, type, location);
	}

	@Override
	public double getHealth() {
		return health;
	}

	@Override
	public void setHealth(double h) {
		health = Math.max(0, Math.min(20, h));
	}

	@Override
	public void damage(double amount) {
		setHealth(health - amount);
	}

	@Override
	public int getRemainingAir() {
		return air;
	}

	@Override
	public void setRemainingAir(int ticks) {
		air = ticks;
	}
}
