/*
 * Grants flight to a player at a levitation pad, then keeps checking through a nested task, which
 * reschedules itself, whether they may keep flying. Flight is turned off when a flight ward covers
 * the player, or when they leave the pad's field and no other pad with the same rune ID in their
 * world contains them. Moving into another pad retargets the field's location, radius and pad. A
 * destroyed pad is removed from the pad list and the player is told. Players who are offline,
 * creative, spectators, not players, or already allowed to fly get nothing.
 */
package net.zallazo.llama.runecraft.tasks;

import java.util.ArrayList;

import net.zallazo.llama.runecraft.Permissions;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.runes.RunePad;
import net.zallazo.llama.runecraft.runes.WardRune;
import net.zallazo.llama.runecraft.tasks.faith.Mover;
import net.zallazo.llama.runecraft.util.SphereUtils;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Particle;

public class LevitationField extends TimedRuneTask {
	
	private WorldXYZ location;
	private int radius;
	private RuneEntity player;

    private RunePad padRune;

    /**
     * scheduleSync(1) is called before padRune is assigned; run itself never reads padRune, and
     * only the later check does.
     */
    public LevitationField(RuneEntity player, RunePad runeBlock) {
		this.location = runeBlock.getOrigin();
		this.radius = runeBlock.getRadius();
		this.player = player;
		scheduleSync(1);
		this.padRune = runeBlock;
	}

	@Override
	public void run() {
		if (player != null && player.isOnline()) {
			// Players already allowed to fly are skipped, so an existing flight permission is
			// never taken over and later switched off here.
			if (player.isCreative() || player.isSpectator() || !player.isPlayer() || player.getPlayer().getAllowFlight())
				return;
		}
		else return;

		if (blockedByWard(player)){ //Check if flight is prevented by ward before enabling it
			return;
		}
		player.flightOn();

		// Captured for the anonymous task, where this refers to the inner task.
		LevitationField field = this;
		RuneEntity flyer = player;
		
		final TimedRuneTask canceller = new TimedRuneTask(){
			@Override
			public void run(){
				if (flyer.isOnline()){
                    if(LevitationField.this.blockedByWard(flyer)){
                        flyer.flightOff();
                    }
                    else {
                        if (flightRadiusCheck(flyer, field))
                        {
                            if (flyer.getPlayer().getGameMode() != GameMode.CREATIVE)
                                flyer.getPlayer().getWorld().spawnParticle(Particle.PORTAL, flyer.getPlayer().getLocation(), 7);
                            // Still inside the field, so the check runs again after a delay of 5.
                            scheduleSyncTask(this, 5);
                        }
                        else {
                            if (inNewField(flyer, field)){
                                scheduleSyncTask(this, 5);
                            }
                            else {
                                flyer.flightOff();
                            }
                        }
                    }
                }
                else {
					// The task stays alive for an offline player and tests them again once they
					// are back online.
					scheduleSyncTask(this, 500);	// player is offline, don't waste cycles
				}
			}
		};
		
		scheduleSyncTask(canceller, 5);
	}

	/**
	 * Scans every registered pad in the flyer's world with rune ID 17 and, on the first one that
	 * contains the flyer, points the field at it; the pad list is locked while it is walked.
	 */
	private static boolean inNewField(RuneEntity flyer, LevitationField field) {
		synchronized (RunePad.runePadList){
			for(RunePad rune : RunePad.runePadList)
			{
				if(rune.getOrigin().worldID() == flyer.getWorld().getWorldId() && rune.runeID == 17)
				{
					WorldXYZ loc = rune.getOrigin().clone();

					if(RunePad.insidePadRuneField(rune, flyer))
					{
						field.location = loc;
						field.radius = rune.getRadius();
						field.padRune = rune;

						return true;
					}
				}
			}
		}

		return false;
	}
	
	private static boolean flightRadiusCheck(final RuneEntity player, final LevitationField instance) {
		// Players on Mover.flyingList pass without any pad check.
		if(Mover.flyingList.contains(player.getUniqueId()))
			return true; // let them fly without rune around
		
		WorldXYZ loc = instance.location;
		// A player in a different world from the pad fails the check.
		if (player.isOnline() && player.getPos().getRuneWorldId() == loc.getRuneWorldId()){
			boolean insideRadius = RunePad.insidePadRuneField(instance.padRune, player);

			// A broken pad is removed here and the check fails, so flight continues only if
			// inNewField finds another pad.
			boolean intact = Rune.isIntact(17, loc, player);

			if(!intact)
			{
				player.sendMessage("Your Levitation Obelisk has been destroyed.");
				RunePad.removeRunePad(loc);
			}

			return (insideRadius && intact);
		}
		else {
			return false;
		}
	}

    private boolean blockedByWard(RuneEntity player){
        synchronized (Permissions.wardRuneList) {
            // Iterates a copy, so removing a dead ward inside the loop does not disturb the
            // iteration, while the lock holds the list for the whole scan.
            for (WardRune wardArgs : new ArrayList<>(Permissions.wardRuneList)) {
                if (wardArgs.getType() == Rune.WardType.Flight) {
                    try {
                        WorldXYZ wardLocation = wardArgs.getOrigin();
                        if (     wardArgs.getEnabled())
                        {  // is ward on?
                            if (SphereUtils.radiusCheck(wardLocation, player.getPos(), wardArgs.getRadius())) {
                                // A ward whose origin has no rune is dropped from the list and
                                // does not block flight.
                                Rune rb = Runecraft_MAIN.getInstance().getPositionRune(wardLocation);
                                if (rb == null) // something broke
                                {
                                    Permissions.wardRuneList.remove(wardArgs);
                                    Logger.fine(ChatColor.RED + "Ward field without RCM! Dispel witchery. Tidied.");
                                    continue;
                                }
                            } else continue; // not inside ward field, check next ward
                        } else continue;  // ward not enabled, check next
                    } catch (NullPointerException e){
                        continue; // skip wards with missing data
                    }

                    return true; // is enabled and inside radius. That's a block
                }
            }
            return false;
        }
    }
}
