/*
 * Builds or repairs a hollow sphere of one material, centered on a Faith rune when
 * Faith.findFaithID finds one at the rune's origin, otherwise on the rune itself, with glowstone
 * lights spread over it. The material is sampled from eight blocks around the rune, and light
 * positions are chosen greedily across the sphere. Only positions not already holding the right
 * block are checked for obstacles and permissions and charged for. After energy is spent, the
 * shell and the remaining light positions go to a new ShellTask.
 */
package net.zallazo.llama.runecraft.runes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.energy.Tiers;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.tasks.ShellTask;
import net.zallazo.llama.runecraft.util.SphereUtils;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Material;

public class Shell {
    private final static Material lightMaterial = Material.GLOWSTONE;
    /**
     * getLightPositions gives each light lightValue minus its Manhattan distance, and a shell
     * position needs more than lightThreshold from some light.
     */
    private final static int lightValue = 14;
    private final static int lightThreshold = 8;

    public static void createShell(RuneEntity player, Rune rune) {
        if (!player.isPlayer())
            return;
        WorldXYZ origin;
        int shellRadius;
        int faithId = Faith.findFaithID(rune.origin);
        // With a Faith rune the shell sits one block outside that rune's radius; otherwise the
        // radius is the Faith uses-table entry for the ink block's tier, plus one.
        if (faithId != -1) {
            origin = Faith.faithRuneList.get(faithId).getOrigin();
            shellRadius = Faith.faithRuneList.get(faithId).getRadius() + 1;
        } else {
            origin = rune.origin.clone();
            shellRadius = RuneRegistry.runeUsesTable.get("Faith").get(Tiers.getTier(rune.inkBlock)) + 1;
        }
        // Sampled around rune.origin even when the shell is centered on a Faith rune; null means
        // the eight sample blocks disagree.
        Material shellMaterial = getShellMaterial(rune.origin);
        if (shellMaterial == null) {
            player.sendMessage(ChatColor.RED + "All Shell blocks need to be of the same material.");
            return;
        } else if (shellMaterial == Material.AIR) {
            player.sendMessage(ChatColor.RED + "A Shell cannot be made out of air.");
            return;
        }
        Set<WorldXYZ> fullShell = SphereUtils.getShell(origin, shellRadius);
        Set<WorldXYZ> lights = getLightPositions(origin, fullShell, shellRadius);
        // Removing lights from the shell set means each position is counted as either shell or
        // light, never both.
        if (!fullShell.removeAll(lights))
            Logger.fine("Failed to remove light positions");
        // Lights already of glowstone are neither counted nor charged for.
        lights.removeIf(position -> position.getMaterial().equals(lightMaterial));
        // Only shell positions not already holding the material count as missing.
        Set<WorldXYZ> shellLocations = fullShell.stream()
                .filter(position -> !position.getMaterial().equals(shellMaterial))
                .collect(Collectors.toSet());
        if (shellLocations.size() + lights.size() == 0) {
            player.sendMessage(ChatColor.GREEN + "This shell needs no repairs.");
            return;
        }
        // Lights are checked first, and the || skips the shell check once they fail.
        if (checkForObstacles(player, lights, lightMaterial)
                || checkForObstacles(player, shellLocations, shellMaterial))
            return;
        // For 30 missing shell blocks and 4 lights the cost is 30 × Tiers.getEnergy of the
        // material + 4 × Tiers.getTier of glowstone.
        float cost = shellLocations.size() * Tiers.getEnergy(shellMaterial)
                + lights.size() * Tiers.getTier(Material.GLOWSTONE);
        try {
            Energy.spendPlayerEnergy(player, cost);
        } catch (NotEnoughRunicEnergyException e) {
            // No block is touched when energy cannot be paid, and this method sends no message of
            // its own here.
            return;
        }
        // fullShell now excludes lights, so being larger than shellLocations means some shell
        // block was already in place; 200 positions with 30 missing give the repair message.
        if (fullShell.size() > shellLocations.size())
            player.sendMessage(ChatColor.GREEN + "This shell has been fully repaired");
        else
            player.sendMessage(ChatColor.GREEN + "Energy condenses around you forming a perfect sphere!");
        // The task gets every shell position, not only missing ones, with just the light positions
        // that still need glowstone.
        new ShellTask(fullShell, lights, shellMaterial);
    }

    /**
     * Seeds the set with the sphere's named cardinal points, then walks the shell from nearest to
     * farthest from the center; a position becomes a light when no light so far gives it more than
     * lightThreshold, and lights added earlier count for later positions.
     */
    private static Set<WorldXYZ> getLightPositions(WorldXYZ shellCenter, Set<WorldXYZ> sphereBlocks, int shellRadius) {
        Set<WorldXYZ> lights = new HashSet<>(
                SphereUtils.getSphereCardinalPointsWithNames(shellCenter, shellRadius).values());
        List<WorldXYZ> sortedShell = new ArrayList<>(sphereBlocks);
        sortedShell.sort(Comparator.comparingInt(o -> manhattanDistance(shellCenter, o)));
        sortedShell.forEach(currentPosition -> {
            int highestLight = 0;
            int blockLight;
            int distance;
            for (WorldXYZ light : lights) {
                distance = manhattanDistance(currentPosition, light);
                // With 14 and 8, a light 5 away gives 9, which is enough, while one 6 away gives
                // 8, which is not; so a new light appears where every light is at least 6 away.
                blockLight = lightValue - distance;
                if (blockLight > highestLight)
                    highestLight = blockLight;
                // Past the threshold, further lights cannot change the outcome.
                if (highestLight > lightThreshold)
                    break;
            }
            if (highestLight <= lightThreshold)
                lights.add(currentPosition);
        });
        return lights;
    }

    private static int manhattanDistance(WorldXYZ from, WorldXYZ to) {
        return Math.abs(from.x() - to.x())
                + Math.abs(from.y() - to.y())
                + Math.abs(from.z() - to.z());
    }

    /**
     * Uses the block at (1, 1, 0) as reference and requires it and seven more, each one up or down
     * and one sideways in x or z, to match; any mismatch returns null.
     */
    private static Material getShellMaterial(WorldXYZ shellCenter) {
        final Material material = shellCenter.offset(1, 1, 0).getMaterial();
        Set<Vector3> materialLocations = new HashSet<>();
        materialLocations.add(new Vector3(1, 1, 0));
        materialLocations.add(new Vector3(-1, 1, 0));
        materialLocations.add(new Vector3(0, 1, 1));
        materialLocations.add(new Vector3(0, 1, -1));
        materialLocations.add(new Vector3(1, -1, 0));
        materialLocations.add(new Vector3(-1, -1, 0));
        materialLocations.add(new Vector3(0, -1, 1));
        materialLocations.add(new Vector3(0, -1, -1));
        for (Vector3 location : materialLocations)
            if (!shellCenter.offset(location).getMaterial().equals(material))
                return null;
        return material;
    }

    /**
     * Checks the given positions for obstacles, world height limits and
     * break/place permissions, messaging the player on the first failure.
     *
     * @return true if the shell cannot be placed at these positions
     */
    private static boolean checkForObstacles(RuneEntity player, Set<WorldXYZ> sphereBlocks, Material material) {

        RuneWorld world = player.getWorld();
        Material currentMaterial;
        for (WorldXYZ currentLocation : sphereBlocks) {
            currentMaterial = currentLocation.getMaterial();
            // Only the air variants and the target material are tolerated.
            if (!currentLocation.getMaterial().equals(material)
                    && currentMaterial != Material.AIR
                    && currentMaterial != Material.CAVE_AIR
                    && currentMaterial != Material.VOID_AIR) {
                player.sendMessage(ChatColor.RED + "There is an obstacle made of " + ChatColor.GOLD + currentMaterial.name() + ChatColor.RED + " at " + ChatColor.GOLD + currentLocation.toString());
                Logger.fine(ChatColor.RED + "Obstacle is at " + ChatColor.GOLD + currentLocation.toString());
                return true;
            } else if (currentLocation.y() <= currentLocation.getRuneWorld().getMaxY()
                    && currentLocation.y() > currentLocation.getRuneWorld().getMinY()) {
                if (!world.tryBlockBreak(player, currentLocation)) {
                    player.sendMessage(
                            ChatColor.RED + "An unknown force is fixing the block of " + ChatColor.GOLD + currentMaterial.name() + ChatColor.RED + " at " + ChatColor.GOLD + currentLocation.toString());
                    Logger.fine(ChatColor.RED + "Failed at tryBlockBreak");
                    return true;
                }
                // Placement is tested with STONE whatever material is passed in.
                if (!world.canPlaceBlock(player, currentLocation, Material.STONE)) {
                    player.sendMessage(ChatColor.RED + "An unknown force is not letting you place a block of " + ChatColor.GOLD + currentMaterial.name() + ChatColor.RED + " at " + ChatColor.GOLD + currentLocation.toString());
                    Logger.fine(ChatColor.RED + "Failed at canPlaceBlock");
                    return true;
                }
            } else {
                player.sendMessage(ChatColor.RED + "You cannot move materials beyond the realm of mortals.");
                return true;
            }
        }
        // An empty set passes.
        return false;
    }


}
