/*
 * Stand-in for a Minecraft server's living entity, written from this plug-in's calls; it is not Bukkit.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInLivingEntity extends StandInEntity implements LivingEntity {
	private double health = 20;
	private int air = 300;
	private int noDamageTicks;
	final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

	public StandInLivingEntity(StandInServer server, EntityType type, Location location) {
		super(server, type, location);
	}

	StandInLivingEntity(StandInServer server, EntityType type, Location location, java.util.UUID uid) {
		super(server, type, location, uid);
	}

	@Override
	public double getHealth() {
		return health;
	}

	@Override
	public void setHealth(double h) {
		// Clamped to 0–20 for every kind, e.g. 25 gives 20; the server throws outside 0 to the
		// entity's max health.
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

	/** The height of the eyes above the feet. */
	double eyeHeight() {
		return 1.5;
	}

	@Override
	public Location getEyeLocation() {
		Location l = getLocation();
		l.setY(l.getY() + eyeHeight());
		return l;
	}

	@Override
	public int getNoDamageTicks() {
		return noDamageTicks;
	}

	@Override
	public void setNoDamageTicks(int ticks) {
		noDamageTicks = ticks;
	}

	/** Takes the effect, in place of one of the same type. */
	@Override
	public boolean addPotionEffect(PotionEffect effect) {
		effects.put(effect.getType(), effect);
		return true;
	}

	/** Effects run out, and the time without damage passes. */
	@Override
	void tick() {
		super.tick();
		if (noDamageTicks > 0) {
			noDamageTicks--;
		}
		for (PotionEffect e : effects.values().toArray(new PotionEffect[0])) {
			if (e.getDuration() <= 1) {
				effects.remove(e.getType());
			} else {
				effects.put(e.getType(), new PotionEffect(e.getType(), e.getDuration() - 1, e.getAmplifier()));
			}
		}
	}
}
