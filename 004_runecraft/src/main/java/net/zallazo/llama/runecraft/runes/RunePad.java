package net.zallazo.llama.runecraft.runes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;

/**
 * Used for a few runes, this class minimizes the range of the RuneInfo loop by caching recent interactions
 * and players near by.
 *
 */
public class RunePad {

  public static final List<int[]> runePadList = Collections.synchronizedList(
      new LinkedList<int[]>());
  /*
      pad records: [1..3] x, y, z, [4] world id, [5..7] x, y, z extents of the field,
      [8] radius of the field (0 for a cuboid field)
   */
  public static final Map<String, Vector<Integer>> runePadPlayerDistance = Collections
      .synchronizedMap(
          new HashMap<String, Vector<Integer>>());
  // player name to the indices of nearby pads in runePadList

  public static final Map<WorldXYZ, RuneEntity[]> rplm = Collections
      .synchronizedMap(
          new HashMap<WorldXYZ, RuneEntity[]>());
  // a map linking the mobs near a pad with the pad's location.

  /**
   * Tests if a rune pad is still intact
   *
   * @param player
   * @param runeID
   * @param loc
   * @return
   */
  public static boolean padStillExists(RuneEntity player, int runeID, WorldXYZ loc) {
    // A broken pattern unregisters the pad and tells the player. The player must be non-null.
    Rune rune = RuneRegistry.registeredRunes.get(runeID);
    if (!rune.patternMatch(loc)) {
      player.sendMessage(ChatColor.RED + rune.name + " destroyed.");
      RunePad.removeRunePad(loc);
      Logger.console(player.getName() + " destroyed a " + rune.name + ".");
      return false;
    }
    return true;
  }

  /**
   * Checks if a mob falls inside of a given rune field
   *
   * @param padRune
   * @param mob
   * @return
   */
  public static boolean insidePadRuneField(int[] padRune, RuneEntity mob) {

    boolean xbounds, zBounds, yBounds, cuboidCheck, inRadius;

    // X and z are measured from the block centre, with the extent widened by half a block.
    // Example: a pad at x 10 with extent 2 accepts x from 8 to 13.
    xbounds = (Math.abs(mob.x() - (padRune[1] + 0.5)) <= (padRune[5] + 0.5));
    yBounds = (Math.abs(mob.y() - (padRune[2])) <= padRune[6]);
    zBounds = (Math.abs(mob.z() - (padRune[3] + 0.5)) <= (padRune[7] + 0.5));

    cuboidCheck = xbounds && yBounds && zBounds;

    // The radius is measured from the block corner and excludes the edge. Example: radius 5
    // requires a squared distance below 25.
    inRadius = ((Runecraft_MAIN.squared(mob.x() - padRune[1]) + Runecraft_MAIN.squared(mob.z() - padRune[3])) < Runecraft_MAIN.squared(padRune[8]));

    return padRune[8] == 0 ? cuboidCheck : inRadius;
  }

  /**
   * Updates prox list, which is used in the runeCheckTimer
   *
   * @param p
   */
  public static void updateRunePadProximity(RuneEntity p) {
    RuneWorld world = p.getWorld();
    int worldId = world.getWorldId();
    synchronized (runePadPlayerDistance) {
      runePadPlayerDistance.computeIfAbsent(p.getName(), k -> new Vector<>());
      Vector<Integer> indices = runePadPlayerDistance.get(p.getName());
      indices.clear();
      synchronized (runePadList) {
        for (int i = 0; i < runePadList.size(); i++) {
          int[] pad = runePadList.get(i);
          /* skip if null or the worlds don't match */
          if (!(pad == null)) {
            if (worldId == pad[4]) {
              // 4000 squared blocks is about 63 blocks horizontally. Height is ignored.
              if ((Runecraft_MAIN.squared(p.x() - pad[1]) + Runecraft_MAIN.squared(p.z() - pad[3])) < 4000D)
              {
                indices.add(i);
              }
            }
          }
        }
      }
    }

  }

  /**
   * Updates the map of mobs near each pad in the given world
   *
   * @param world
   */
  public static void updateMobRunePadProximity(RuneWorld world) {
    int worldId = world.getWorldId();
    synchronized (runePadList) {
      for (int[] pad : runePadList) {
        if (!(pad == null)) {
          if (worldId == pad[4]) {
            rplm.put(new WorldXYZ(pad[1], pad[2], pad[3], worldId), world.getMobs(pad[1], pad[2], pad[3], 32, 32, 32, false));
            // 32 squares around a pad is the radius
          }
        }
      }
    }

  }

  /**
   * Removes the pad at the given location and refreshes the players' proximity lists.
   *
   * @param loc
   */
  public static void removeRunePad(WorldXYZ loc) {
    // Every record at the location is removed, including duplicates. The proximity map is locked
    // before the list, in the same order as updateRunePadProximity, so the two never wait on each
    // other.
    synchronized (runePadPlayerDistance) {
      synchronized (runePadList) {
        Iterator<int[]> iter = runePadList.iterator();
        while (iter.hasNext()) {
          int[] pad = iter.next();
          if (pad[1] == loc.x() && pad[2] == loc.y() && pad[3] == loc.z() && pad[4] == loc.getRuneWorldId()) {
            iter.remove();
            Logger.fine(ChatColor.RED + "Pad found and destroyed.");
          }
        }
        // Done inside the list lock so no player's indices are rebuilt against a list that is
        // still changing.
        for (RuneEntity p : RuneWorld.getPlayers()) {
          updateRunePadProximity(p);
        }
      }
    }
    synchronized (rplm) {
      rplm.remove(loc);
    }
  }

  /**
   * Returns whether a pad exists at the given location.
   *
   * @return
   */
  public static boolean contains(WorldXYZ loc) {
    // Iterating a Collections.synchronizedList requires holding its lock by hand.
    synchronized (runePadList) {
      Iterator<int[]> iter = runePadList.iterator();
      while (iter.hasNext()) {
        int[] pad = iter.next();
        if (pad[1] == loc.x() && pad[2] == loc.y() && pad[3] == loc.z() && pad[4] == loc.getRuneWorldId()) {
          return true;
        }
      }
      return false;
    }

  }


}
