package net.zallazo.llama.runecraft;

import java.util.List;

import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.EnergyReservoir;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.runes.RunePad;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Material;

public class Teleporters {

    /**
     * The teleported entity pays for its own trip.
     */
    public static boolean safelyTeleportPlayer(RuneEntity player, WorldXYZ coords) {
        return safelyTeleportPlayer(player, player, coords);
    }

    /**
     * Safely teleport the player
     *
     * @param player the entity to be teleported
     * @param patron the entity paying for the teleport
     * @param coords the destination, its face giving the search direction
     *
     * @return whether or not a safe place was found
     */
    public static boolean safelyTeleportPlayer(RuneEntity player, RuneEntity patron, WorldXYZ coords) {
        // coords.face must be a valid index into Vector3.facing. If no landing is found, the
        // search steps along this direction.
        Vector3 direction = Vector3.facing[coords.face];

        // try to place the player on ground not more than 20 blocks below
        // the destination, moving along the facing if none is found
        for (int tries = 0; tries < 100; tries++) {
            // Keep the player inside the world height
            if (coords.y() < coords.getWorld().getMaxHeight() - 1 && coords.y() > coords.getWorld().getMinHeight()) {
                // Make sure there is room for the player
                if (coords.getMaterial() == Material.AIR) {
                    // Both the target block and the one above it must be air, giving two blocks of
                    // headroom.
                    if (coords.offset(Vector3.UP).getMaterial() == Material.AIR) {
                        // Ground is looked for at most 19 blocks below the candidate.
                        for (int drop = 1; drop < 20; drop++) {
                            // Do not permit use of this teleport on a world-hole
                            if (coords.y() - drop <= coords.getWorld().getMinHeight()) {
                                break;
                            }
                            Material block = coords.offset(0, -drop, 0).getMaterial();

                            // Do not land on dangerous blocks
                            if (block != Material.AIR) {
                                // If the first non-air block below is one of these, this candidate
                                // is given up and the search moves one step along the facing.
                                if (block == Material.LAVA
                                        || block == Material.FIRE
                                        || block == Material.LIGHT_WEIGHTED_PRESSURE_PLATE
                                        || block == Material.HEAVY_WEIGHTED_PRESSURE_PLATE
                                        || block == Material.STONE_PRESSURE_PLATE
                                        || block == Material.OAK_PRESSURE_PLATE
                                        || block == Material.TRIPWIRE
                                        || block == Material.TRIPWIRE_HOOK
                                        || block == Material.CACTUS) {
                                    break;
                                }

                                // Non-air blocks that are not solid are passed over and the drop
                                // continues. The player is placed at coords, not on the ground
                                // found, and falls the rest of the way.
                                if (coords.offset(0, -drop, 0).isSolid()) {
                                    WorldXYZ playerLocation = new WorldXYZ(player);

                                    // Nether coordinates scale 8 to 1
                                    if (player.getPos().isNether() && !coords.isNether()) {
                                        // The start is converted into the destination's scale so
                                        // the distance is measured there. A nether x of 100 counts
                                        // as overworld x 800.
                                        playerLocation.setX(playerLocation.x() * 8);
                                        playerLocation.setZ(playerLocation.z() * 8);
                                    } else if (!player.getPos().isNether() && coords.isNether()) {
                                        // An overworld x of 800 counts as nether x 100.
                                        playerLocation.setX(playerLocation.x() / 8);
                                        playerLocation.setZ(playerLocation.z() / 8);
                                    }

                                    // A ward at the start or the destination stops the trip
                                    // before energy is spent. True still means a landing was
                                    // found.
                                    if (isTeleportBlockedByWard(player, coords)
                                            || isTeleportBlockedByWard(patron, coords)) {
                                        return true;
                                    }

                                    // account for energy use
                                    try {
                                        // Only teleporting players cost energy; the patron pays.
                                        if (player.isPlayer()) {
                                            EnergyReservoir playerReservoir = EnergyReservoir.get(player);
                                            // The cost is 11% of the distance, truncated. A
                                            // 100-block trip costs 11, and under 10 blocks costs
                                            // 0. The patron is charged, but the target's reservoir
                                            // is the one notified.
                                            int energySpent = Energy.spendPlayerEnergy(patron, (int) (coords.getDistance(playerLocation) * .11f));
                                            playerReservoir.notifySpentEnergy(energySpent);
                                        }
                                    } catch (NotEnoughRunicEnergyException err) {
                                        patron.sendMessage(ChatColor.RED + "You don't have enough " + ChatColor.GOLD + "Runic Energy " + ChatColor.RED + "to reach your destination.");
                                        return false;
                                    }

                                    // teleport
                                    player.teleportToWorld(coords.offset(0.5, 0, 0.5), player.yaw(), player.pitch());
                                    postTeleport(player);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            // Reached for any candidate without a landing, including ones outside the height
            // range.
            coords = coords.offset(direction);
        }
        // Reached after all 100 candidates fail.
        patron.sendMessage(ChatColor.RED + "There was no safe place to put your character.");
        return false;
    }

    /**
     * Find a location near the specified location that is safe to teleport a
     * player to.
     *
     * @param from The location to search around
     * @return A safe location to teleport to.
     */
    public static WorldXYZ getNearbySafeLocation(WorldXYZ from) {
        // Look at all locations close to a specified location, increasing our distance from it.
        for (int distance = 1; distance <= 10; distance++) {
            // Each axis takes -1, 0 and +1, so the faces, edges and corners of the cube are tried
            // at each distance. At distance 2 these are points like (2,0,0), (2,-2,0) and (2,2,2).
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        WorldXYZ safeLocation = from.offset(x * distance, y * distance, z * distance);

                        // First check that we're inside the world height
                        if (safeLocation.y() <= safeLocation.getWorld().getMaxHeight() && safeLocation.y() > safeLocation.getWorld().getMinHeight()) {
                            // Check to make sure it is safe to spawn at this location
                            if (safeLocation.getMaterial() == Material.AIR) {
                                if (safeLocation.offset(Vector3.UP).getMaterial() == Material.AIR) {
                                    // The block directly below only has to avoid lava and fire,
                                    // while the one two below must be solid.
                                    Material block = safeLocation.offset(0, -1, 0).getMaterial();
                                    if (block != Material.LAVA
                                            && block != Material.FIRE) {
                                        if (safeLocation.offset(0, -2, 0).isSolid()) {

                                            // Found a safe location to teleport to
                                            return safeLocation;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // No return, so there is no safe location
        return null;
    }

    /**
     * Handle all things to be done when a player has arrived at a Waypoint.
     *
     * @param player The RWE who is arriving somewhere.
     */
    public static void postTeleport(RuneEntity player) {
        // update nearby rune pads for the new position
        RunePad.updateRunePadProximity(player);

        // trigger any trap-hexes under the player
        activateTeleportHexes(player);
    }

    /**
     * The origin check sends its own notice through Permissions, and the destination check
     * messages here. The first block found returns true.
     */
    public static boolean isTeleportBlockedByWard(RuneEntity player, WorldXYZ destination) {
        // check if player is inside a teleport blocking ward
        if (Permissions.notifyIfBlockedByWard(player, player.getPos(), Rune.WardType.Teleport)) {
            return true;
        }

        // Check if the destination is inside a teleport blocking ward
        if (Permissions.isBlockedByWard(destination, Rune.WardType.Teleport)) {
            player.sendMessage(ChatColor.RED + "There is a Ward at your destination blocking your Teleportation.");
            return true;
        }
        return false;
    }

    /**
     * This will trigger a hex under a player without them having to necessarily
     * walk on it.
     *
     * @param player the entity standing above the hex
     */
    public static boolean activateTeleportHexes(RuneEntity player) {
        // The hex is looked up one block below the entity's position.
        WorldXYZ loc = new WorldXYZ(player).offset(Vector3.DOWN);
        Rune hex = Runecraft_MAIN.getInstance().getHexByPosition(loc);
        Logger.fine(player, ChatColor.GREEN + "Searching for Hex at " + ChatColor.GOLD + loc.toString());
        if (hex != null) {
            Logger.fine(player, ChatColor.DARK_PURPLE + "teleport trap triggered [" + ChatColor.GOLD + hex.runeID + ChatColor.DARK_PURPLE + "]");
            Runecraft_MAIN.getInstance().doPositionRune(player, ActionType.TP_TELEPORT, 0, hex, true, 0);
        }
        return hex != null;
    }

    /**
     * get the waypoint-like destination coordinates given a particular
 signature
     *
     * @param player the player that is making the request
     * @param signature the signature that must be found
     *
     * @return the destination to be teleported to
     */
    public static WorldXYZ getDestinationFromSignature(RuneEntity player, Signature signature) {

        // get destination based on requested signature
        RunePoint wp = Runecraft_MAIN.getWaypointArgumentsBySignature(signature, player);

        // if they don't exist, complain
        if (wp == null) {
            // Returns null here, so callers must handle a missing destination.
            player.sendMessage(ChatColor.RED + "No Waypoint with that Signature was found.");
            // invalid
            return null;
        }

        // build the destination from the waypoint's coordinates and facing
        WorldXYZ cords = wp.getCords();
        return new WorldXYZ(cords.x(), cords.y(), cords.z(), cords.worldID(), wp.getFacing());
    }

    public static boolean regularTeleportFromSignature(Rune rune, RuneEntity player, RuneWorld world) {
        Signature signature = new Signature(rune);

        WorldXYZ destination = getDestinationFromSignature(player, signature);

        // The built rune carries its ink, which the world travel rules read. A null destination
        // makes regularTeleport do nothing.
        return regularTeleport(player, destination, rune);
    }

    public static boolean regularTeleport(RuneEntity targetEntity, WorldXYZ destination, Rune rune) {
        return regularTeleport(targetEntity, targetEntity, destination, rune);
    }

    public static boolean regularTeleport(RuneEntity targetEntity, RuneEntity patron, WorldXYZ destination, Rune rune) {
        // do a regular permissions check
        if ((destination != null) && teleportPermissionGranted(targetEntity, patron, rune, destination.getRuneWorldId())) {
            // A teleporter's signature blocks are taken for the trip, and their energy pays for it.
            Energy.consumeSigBlocks(patron, rune);

            // teleport them safely to the other location
            safelyTeleportPlayer(targetEntity, patron, destination);
        }
        // Always true, even when permission is refused or no safe place is found.
        return true;
    }

    /**
     * Dummies never teleport. The "teleport" permission is checked on the patron, while the source
     * world comes from the target.
     */
    public static boolean teleportPermissionGranted(RuneEntity targetEntity, RuneEntity patron, Rune rune, int destinationWorldID) {
        if (targetEntity.isDummy()) {
            return false;
        }

        if (!patron.check_permission("teleport", null)) {
            patron.sendMessage(ChatColor.RED + "You cannot teleport.");
            return false;
        }
        int rune_worldID = targetEntity.getWorld().getWorldId();

        if (((Permissions.multiWorldTravel) || (rune_worldID == destinationWorldID))
                && checkPermissionsOnWorldTravel(rune_worldID, destinationWorldID, rune.inkBlock, rune.name)) {
            targetEntity.sendMessage(ChatColor.GREEN + "Teleporting.");
        } else {
            // This one message covers both a disabled multi-world setting and a world-group
            // refusal.
            targetEntity.sendMessage(ChatColor.RED + "The distance to the destination is too large.");
            Logger.fine(ChatColor.RED + "Failure to travel between worlds, source " + ChatColor.GOLD + rune_worldID + ChatColor.RED + " destination " + ChatColor.GOLD + destinationWorldID);
            return false;
        }
        return true;
    }

    /**
     * With groups [[1,2],[3]], 1→2 is true, 1→3 is false, 1→4 is false and 4→5 is true. Worlds in
     * no group travel freely between themselves.
     */
    public static boolean checkPermissionsOnWorldTravel(int sourceWorldID, int destinationWorldID, Material inkBlock, String runeName) {
        // Easy case
        if (sourceWorldID == destinationWorldID) {
            return true;
        }

        // Check for exempt block types
        if (Runecraft_MAIN.worldGroupBreakers.contains(inkBlock)) {
            return true;
        }

        // Check for exempt runes
        if (Permissions.disabledRunesContains("MultiGroupRune " + runeName)) {
            return true;
        }

        boolean eitherInGroup = false;

        // Holding the list's lock keeps the scan consistent with other code that synchronizes on
        // it.
        synchronized (Runecraft_MAIN.worldGroupList) {
            for (List<Integer> worldGroup : Runecraft_MAIN.worldGroupList) {
                boolean sourceInGroup = worldGroup.contains(sourceWorldID);
                boolean destInGroup = worldGroup.contains(destinationWorldID);
                if (sourceInGroup && destInGroup) {
                    return true;
                }

                eitherInGroup = eitherInGroup || sourceInGroup || destInGroup;
            }

            return !eitherInGroup;
        }
    }

}
