/*
 * Keeps a shared registry of rune pads as int arrays, plus lookups derived from it.
 * updateRunePadProximity rebuilds one player's list of indexes into runePadList for nearby pads in
 * the same world. updateMobRunePadProximity stores the mobs around each pad in a world.
 * padStillExists rechecks a rune's pattern and on a mismatch calls removeRunePad, which deletes
 * the pad, recomputes every player's index list and drops the pad's mob entry.
 */
package net.zallazo.llama.runecraft.runes.pad;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.zallazo.llama.runecraft.RunePlayer;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.runes.RuneInfo;
import net.zallazo.llama.runecraft.runes.RuneRegistry;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;

public class RunePad {

    /*
     * Each pad is an int array:
     * 1: x
     * 2: y
     * 3: z
     * 4: worldId
     * 5: distanceX
     * 6: distanceY
     * 7: distanceZ
     * 8: distanceRadius (0 means cuboid)
     */
    public static final List<int[]> runePadList = Collections.synchronizedList(new LinkedList<int[]>());
    /**
     * Maps a player name to positions in runePadList, so these entries go stale whenever the list
     * changes until updateRunePadProximity runs again.
     */
    public static final Map<String, Vector<Integer>> runePadPlayerDistance = Collections.synchronizedMap(new HashMap<String, Vector<Integer>>());
    /**
     * Mobs found around each pad, keyed by the pad's coordinates and world id, which is the same
     * key removeRunePad uses to delete them.
     */
    public static final Map<WorldXYZ, RunePlayer[]> rplm = Collections.synchronizedMap(new HashMap<WorldXYZ, RunePlayer[]>());

    public static boolean padStillExists(final RunePlayer player, final int runeID, final WorldXYZ location) {
        RuneInfo rune = RuneRegistry.registeredRunes.get(runeID);
        // A pattern that no longer matches at the location counts as the pad being destroyed.
        if (!rune.patternMatch(location)) {
            player.sendMessage(ChatColor.RED + rune.name + " destroyed.");
            removeRunePad(location);
            Logger.console(player.getName() + " destroyed a " + rune.name + ".");
            return false;
        } else {
            return true;
        }
    }

    public static boolean insidePadRuneField(final int[] padRune, final RunePlayer mob) {
        boolean xbounds, ybounds, zbounds, cuboidcheck, radcheck;
        // x and z are measured from the block centre with half a block of slack, e.g. pad x=10
        // with distanceX=2 accepts a mob x from 8 to 13, and distanceX=0 still covers the pad's
        // own block.
        xbounds = Math.abs(mob.x() - (padRune[1] + 0.5)) <= padRune[5] + 0.5;
        // y has no half-block offset and is measured from the pad's y as stored.
        ybounds = Math.abs(mob.y() - padRune[2]) <= padRune[6];
        zbounds = Math.abs(mob.z() - (padRune[3] + 0.5)) <= padRune[7] + 0.5;
        cuboidcheck = xbounds && ybounds && zbounds;
        // Circle on x and z only, measured from the block corner with a strict bound; it decides
        // the result only when the radius field is non-zero, and then y is ignored.
        radcheck = Runecraft_MAIN.squared(mob.x() - padRune[1]) + Runecraft_MAIN.squared(mob.z() - padRune[3]) < Runecraft_MAIN.squared(padRune[8]);
        return padRune[8] == 0 ?  cuboidcheck : radcheck;
    }

    public static void updateRunePadProximity(final RunePlayer p) {
        RuneWorld world = p.getWorld();
        int worldId = world.getWorldId();
        // The list is locked before the map, in the same order as removeRunePad.
        synchronized (runePadList) {
            if (runePadPlayerDistance.get(p.getName()) == null) {
                runePadPlayerDistance.put(p.getName(), new Vector<Integer>());
            }
            Vector<Integer> playerIndexes = runePadPlayerDistance.get(p.getName());
            // The vector is cleared in place, so the object stored in the map stays the same.
            playerIndexes.clear();
            synchronized (runePadPlayerDistance) {
                for (int i = 0; i < runePadList.size(); i++) {
                    int[] pad = runePadList.get(i);
                    if (pad == null || !(worldId == pad[4])) {
                        continue;
                    }
                    // 4000 is a squared distance, so pads within about 63 blocks horizontally are
                    // kept (63 squared is 3969).
                    if (Runecraft_MAIN.squared(p.x() - pad[1]) + Runecraft_MAIN.squared(p.z() - pad[3]) < 4000D) {
                        playerIndexes.add(i);
                    }
                }
            }
        }
    }

    public static void updateMobRunePadProximity(final RuneWorld world) {
        int worldId = world.getWorldId();
        synchronized (runePadList) {
            for (int[] pad:runePadList) {
                if (pad == null || !(worldId == pad[4])) {
                    continue;
                }
                // Replaces any earlier entry for the same pad, so each pad keeps only its latest
                // mob query.
                rplm.put(new WorldXYZ(pad[1], pad[2], pad[3], worldId), world.getMobs(pad[1], pad[2], pad[3], 32, 32, 32, false));
            }
        }
    }

    public static void removeRunePad(final WorldXYZ loc) {
        synchronized (runePadList) {
            Iterator<int[]> iter = runePadList.iterator();
            while (iter.hasNext()) {
                int[] pad = iter.next();
                // Matches on position and world only, so every pad at that spot is removed.
                if (pad[1] == loc.x() &&
                    pad[2] == loc.y() &&
                    pad[3] == loc.z() &&
                    pad[4] == loc.getRuneWorldId()) {
                    iter.remove();
                    Logger.fine(ChatColor.RED + "Pad found and destroyed.");
                }
            }
            // A removal shifts the later list positions, so all players' indexes are rebuilt while
            // the list lock is still held.
            for (RunePlayer p:RuneWorld.getPlayers()) updateRunePadProximity(p);
        }
        synchronized (rplm) {
            rplm.remove(loc);
        }
    }

}
