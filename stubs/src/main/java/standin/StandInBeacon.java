/*
 * Stand-in for a Minecraft server's beacon, written from this plug-in's calls; it is not Bukkit.
 * The world keeps the primary and secondary effect as the beacon's tile.
 */
package standin;

import org.bukkit.block.Beacon;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInBeacon extends StandInBlockState implements Beacon {
	private final PotionEffectType[] effects;

	StandInBeacon(StandInBlock block) {
		super(block);
		PotionEffectType[] kept = tile() instanceof PotionEffectType[] ? (PotionEffectType[]) tile() : null;
		effects = kept == null ? new PotionEffectType[2] : kept.clone();
	}

	/** The effect as the beacon hands it out: about 11 seconds, stronger when primary and secondary agree. */
	private PotionEffect effect(int i) {
		return effects[i] == null ? null : new PotionEffect(effects[i], 220, i == 0 && effects[0] == effects[1] ? 1 : 0);
	}

	@Override
	public PotionEffect getPrimaryEffect() {
		return effect(0);
	}

	@Override
	public void setPrimaryEffect(PotionEffectType effect) {
		effects[0] = effect;
	}

	@Override
	public PotionEffect getSecondaryEffect() {
		return effect(1);
	}

	@Override
	public void setSecondaryEffect(PotionEffectType effect) {
		effects[1] = effect;
	}

	@Override
	Object tileCopy() {
		return effects.clone();
	}
}
