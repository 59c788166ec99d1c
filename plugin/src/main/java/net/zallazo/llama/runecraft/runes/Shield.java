/*
 * Raises a force field for a player when poked and keeps it while the player's hand stays raised.
 * One repeating task runs the ForceField, and a second checks the hand after five ticks, then
 * every 20, lowering the shield once it is down. activeShields maps each player to their running
 * field; lowerShield removes and cancels it.
 */
package net.zallazo.llama.runecraft.runes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.tasks.ForceField;
import net.zallazo.llama.runecraft.tasks.TimedRuneTask;
import net.zallazo.llama.runecraft.util.WorldXYZ;

public class Shield extends ToolRune {

	public static Map<RuneEntity, ForceField> activeShields =  Collections.synchronizedMap(new HashMap<RuneEntity, ForceField>());

	public Shield(int runeID, String name, ActionType triggerType, String message) {
		super(runeID, name, triggerType, message);
		coolDownMillis = 10;
	}

	private void lowerShield(RuneEntity player) {
		ForceField forceField = activeShields.remove(player);
		if (forceField != null) {
			forceField.cancelSync();
		}
	}

	@Override
	public void poke(final RuneEntity player, WorldXYZ location, ActionType triggerType)
			throws NotEnoughRunicEnergyException {
		int tickDuration = 5; // 5 ticks
		int radius = 5;
		int pushesPerSecond = 10;  // No more than 20
		int energyCostToPush = 5;

		// Poking while a shield is up does nothing.
		if (activeShields.get(player) == null) {
			ForceField forceField = new ForceField(player, radius, energyCostToPush);
			// The period argument is 20/pushesPerSecond, which is 2 here; integer division gives 0
			// for any rate above 20.
			TimedRuneTask.scheduleSyncRepeatingTask(forceField, 0, 20/pushesPerSecond);
			// TimedRuneTask has a player field of its own, which would hide the parameter inside
			// the task below.
			final RuneEntity holder = player;
			TimedRuneTask.scheduleSyncTask(new TimedRuneTask () {
				@Override
				public void run() {
					if (holder.getPlayer().isHandRaised())
						TimedRuneTask.scheduleSyncTask(this, 20);
					else
						Shield.this.lowerShield(holder);
				}
			}, tickDuration);
			activeShields.put(player, forceField);
		}


	}


}
