/*
 * Keeps the registry of floating islands and runs the rune handlers that create, move, store and
 * rebuild them. Each island is a Faith record holding a centre and a radius in faithRuneList, and
 * its position in that list is the ID used by movingFaithIndexes and by the Pegasus and FTP tasks.
 * Salvation and rubrik call exportFaithToFile, which copies the sphere's blocks and takes its
 * runes out of the Runecraft_MAIN and RunePad registries before clearing the world. Redemption,
 * absolution and a rubrik rebuild call importFaithFromFile, which reads the same file layout back
 * in the same order, places the blocks and re-registers the runes. Faith, pegasus and FTP move
 * islands, doubt drops one from the registry, and writeExternal and readExternal store an island
 * record inside those files.
 */
package net.zallazo.llama.runecraft.runes;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import net.zallazo.llama.runecraft.Anchorpoint;
import net.zallazo.llama.runecraft.Permissions;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RunePoint;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.Runecraft;
import net.zallazo.llama.runecraft.RunecraftParser;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.Signature;
import net.zallazo.llama.runecraft.Teleporters;
import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.EnergyReservoir;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.energy.Tiers;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.serializable.RunecraftBlock;
import net.zallazo.llama.runecraft.tasks.faith.FTP;
import net.zallazo.llama.runecraft.tasks.faith.Pegasus;
import net.zallazo.llama.runecraft.util.Numbers;
import net.zallazo.llama.runecraft.util.RuneDimension;
import net.zallazo.llama.runecraft.util.RuneMaterial;
import net.zallazo.llama.runecraft.util.SphereUtils;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One island record: the origin inherited from Rune is the sphere's centre and radius is its size.
 * Externalizable lets these records be written into .faith and .rubrik files next to the block
 * maps.
 */
public class Faith extends Rune implements Externalizable {
    /**
     * Faith files are named "<signature>-.faith"; once redeemed the same name gets "ed" appended.
     */
    private static final String FAITH_FILE_EXTENSION = ".faith";
    /**
     * Rubrik files carry the same signature part, prefixed by a tier and a cost once they have
     * been written.
     */
    private static final String RUBRIK_FILE_EXTENSION = ".rubrik";
    public static final int ANIMATION_TICK_RATE = 10;

    /**
     * Resolved once when the class loads; every faith and rubrik file is read from and written to
     * this folder, whichever world the island is in.
     */
    private static final File worldFolder = RuneWorld.defaultWorld().getWorldFolder();

    /**
     * The index of an island in this list is its ID. Removing an entry shifts every later ID down
     * by one, which is why export removes from the highest index first and doubt checks the moving
     * indexes.
     */
    public static final List<Faith> faithRuneList = new LinkedList<>();
    private static final long serialVersionUID = -5515067829379008663L;

    /**
     * Indexes into faithRuneList of islands that a task is moving right now; the handlers refuse
     * to act on these.
     */
    public static Set<Integer> movingFaithIndexes = new HashSet<>();

    /**
     * Also serves as the ordering key of the radius-sorted sets that export and import build.
     */
    private int radius = 0;

    public Faith(WorldXYZ origin, int radius) {
        // Rune ID 142 is the same ID that getTierFromRadius and getUses use to look up radius
        // tiers.
        super(142, Material.AIR, origin, 0, 0, Material.AIR);
        this.radius = radius;
    }

    /**
     * Externalizable needs a public no-argument constructor; readExternal then fills in every
     * field.
     */
    public Faith() {
    }

    public int getRadius() {
        return radius;
    }

    /**
     * Checks only the target sphere's named cardinal points and its centre, not every block. Each
     * point must pass both tryBlockBreak and canPlaceBlock with stone. Returns the first failing
     * named point so the caller can log it, or null when all pass. HashMap iteration order is
     * unspecified, so when several points fail, which one is reported can vary.
     */
    private static Map.Entry<String, WorldXYZ> permissionCheckSpherePerimeter(RuneEntity player, RuneWorld world, Vector3 moveDirection, WorldXYZ faithLocation, int radius) {
        WorldXYZ sphereCenter = faithLocation.offset(moveDirection);
        HashMap<String, WorldXYZ> perimeter = SphereUtils.getSphereCardinalPointsWithNames(sphereCenter, radius);
        perimeter.put("Center", sphereCenter);
        for (Map.Entry<String, WorldXYZ> offset : perimeter.entrySet()) {

            if (!world.tryBlockBreak(player, offset.getValue())) {
                Logger.fine(ChatColor.RED + "Failed at tryBlockBreak");
                return offset;
            }
            if (!world.canPlaceBlock(player, offset.getValue(), Material.STONE)) {
                Logger.fine(ChatColor.RED + "Failed at canPlaceBlock");
                return offset;
            }
        }
        return null;
    }

    /**
     * Builds the plain file name: a signature whose int value is 1234 with ".faith" gives
     * "1234-.faith". The dash before the extension is what the suffix match in getRubrikFile and
     * the rebuilt name in getRubrikFileFromEnchantName both rely on.
     */
    private static String getFileNameFromSignature(Signature signature, String extension) {
        return signature.getIntValue() + "-" + extension;
    }

    /**
     * Returns true, and tells the player, when any block in the sphere may not be moved. A door is
     * also refused when its paired block (below for the top half, above otherwise) lies
     * outside the radius, because the move would split it.
     */
    static boolean checkBannedItemsInSphere(RuneEntity player, WorldXYZ center, int radius) {
        Set<WorldXYZ> faithLocations = SphereUtils.getSphere(center, radius);

        Set<Material> doors = new HashSet<>();
        doors.add(Material.ACACIA_DOOR);
        doors.add(Material.DARK_OAK_DOOR);
        doors.add(Material.OAK_DOOR);
        doors.add(Material.SPRUCE_DOOR);
        doors.add(Material.BIRCH_DOOR);
        doors.add(Material.JUNGLE_DOOR);
        doors.add(Material.IRON_DOOR);

        for (WorldXYZ location : faithLocations)
            if (!Permissions.moveAllowed(location.getMaterial())
                    || (doors.contains(location.getMaterial())
                    && ((isUpperHalf(location) && !SphereUtils.radiusCheck(center, location.offset(Vector3.DOWN), radius))
                    || (!isUpperHalf(location) && !SphereUtils.radiusCheck(center, location.offset(Vector3.UP), radius))))) {
                player.sendMessage(ChatColor.RED +"The Aether has rejected your greedy request.");
                Logger.fine(ChatColor.RED + "Banned item [" + ChatColor.GOLD + location.getMaterial() + ChatColor.RED + "] is at " + ChatColor.GOLD + location.toString());
                return true;
            }
        return false;
    }

    /**
     * True for the top half of a two-block block such as a door.
     */
    private static boolean isUpperHalf(WorldXYZ location) {
        BlockData data = location.getBlock().getBlockData();
        return data instanceof Bisected && ((Bisected) data).getHalf() == Bisected.Half.TOP;
    }

    /**
     * Returns true, after messaging the player, when any block in the sphere is a spawner.
     */
    private static boolean checkSpawners(RuneEntity player, WorldXYZ center, int radius) {
        Set<WorldXYZ> faithLocations = SphereUtils.getSphere(center, radius);

        Set<Material> spawners = new HashSet<>();
        spawners.add(Material.SPAWNER);

        for (WorldXYZ location : faithLocations)
            if (spawners.contains(location.getMaterial())) {
                player.sendMessage(ChatColor.RED + "The Aether will not allow you to move Spawners to the Nether.");
                    return true;
            }
        return false;
    }

    /**
     * Treats an island as clashing with a moving one when their centres lie within the sum of both
     * radii plus one. For example, radii 5 and 3 clash within distance 9. A world ID of -1 on
     * either side matches any world.
     */
    private static boolean checkForOverlappingMovingIsland(Faith faithIsland) {
        for (Integer index : movingFaithIndexes) {
            Faith faithArgs = faithRuneList.get(index);
            if ((faithArgs.getRuneWorld().getWorldId() == -1 || faithIsland.getRuneWorld().getWorldId() == -1 || faithArgs.getRuneWorld().getWorldId() == faithIsland.getRuneWorld().getWorldId())
                    && Runecraft_MAIN.radiusCheck(faithIsland.x(), faithIsland.y(), faithIsland.z(), faithArgs.x(), faithArgs.y(), faithArgs.z(), (double) faithArgs.getRadius() + (double) faithIsland.getRadius() + 1))
                return true;
        }
        return false;
    }

    /**
     * Finds the smallest island in the location's world whose sphere holds the location and
     * returns its index, or -1. The sentinel with an Integer.MAX_VALUE radius lets the first
     * containing island win. The strict < keeps the earlier index when two containing islands
     * share a radius.
     */
    public static int findFaithID(WorldXYZ location) {
        int faithID = -1;
        Faith smallest = new Faith(new WorldXYZ(0, 0, 0, location.getRuneWorld().getWorldId()), Integer.MAX_VALUE);
        for (int i = 0; i < faithRuneList.size(); i++) {
            Faith faith = faithRuneList.get(i);
            int faithWorldID = faith.getRuneWorld().getWorldId();
            // Using <= means a position exactly radius away from the centre still counts as inside
            // the island.
            if (faithWorldID == location.getRuneWorldId() &&
                    location.getDistance(faith.getOrigin()) <= faith.getRadius()) {
                if (faith.getRadius() < smallest.getRadius()) {
                    smallest = faith;
                    faithID = i;
                }
            }
        }
        if (smallest != null && faithID > -1) {
            Logger.fine(ChatColor.GREEN + "Connected island " + ChatColor.GOLD + faithID + ChatColor.GREEN + " is at [" + ChatColor.GOLD +
                    smallest.x() + "," + smallest.y() + "," + smallest.z() + ChatColor.GREEN +
                    "], radius [" + ChatColor.GOLD + smallest.getRadius() + ChatColor.GREEN + "]");
        }
        return faithID;
    }

    /**
     * Prices an export as a sum. Each listed island adds 5.43656365691809^tier × 5 plus one gold
     * block's energy, which before the gold part is 5 at tier 0 and about 27.18 at tier 1. A
     * radius missing from the uses table gives tier -1 and the flat 5. Each captured block adds
     * its Tiers energy only when creation is allowed for its material, and each container adds its
     * content worth.
     */
    private static float calculateFaithCost(Set<Integer> faithIDList, List<WorldXYZ> hardBlockLocations, List<WorldXYZ> softBlockLocations, List<InventoryHolder> containers) {
        float energyCost = 0;
        for (Integer faithID : faithIDList) {
            int radius = faithRuneList.get(faithID).getRadius();
            int tierOfFaith = getTierFromRadius(radius);
            if (tierOfFaith != -1)
                energyCost += Math.pow(5.43656365691809, tierOfFaith) * 5 + Tiers.getEnergy(Material.GOLD_BLOCK);
            else energyCost += 5 + Tiers.getEnergy(Material.GOLD_BLOCK);
        }
        // Hard and soft blocks are joined so both are priced by the same material rule.
        List<WorldXYZ> blockLocations = new ArrayList<>(hardBlockLocations);
        blockLocations.addAll(softBlockLocations);
        for (WorldXYZ blockLocation : blockLocations) {
            Material materialData = blockLocation.getMaterial();
            if (Permissions.creationAllowed(materialData)) {
                energyCost += Tiers.getEnergy(materialData);
            }
        }
        for (InventoryHolder container : containers) {
            energyCost += Energy.getNoEntropyContainerWorth(container);
        }
        return energyCost;
    }

    /**
     * Moves map entries whose key is a sphere position into a new map keyed by offset from the
     * centre, and removes them from runeMap. It walks the sphere rather than the map, so it finds
     * only keys equal to a position that getSphere yields.
     */
    public static Map<Vector3, PositionRune> extractRuneInfo(Map<WorldXYZ, PositionRune> runeMap, WorldXYZ faithCenter, int radius) {
        Map<Vector3, PositionRune> extractedRunes = new HashMap<>();
        for (WorldXYZ currentLocation : SphereUtils.getSphere(faithCenter, radius)) {
            if (runeMap.containsKey(currentLocation)) {
                PositionRune extractedRune = runeMap.get(currentLocation);
                Vector3 relativePosition = new Vector3(faithCenter, currentLocation);
                extractedRunes.put(relativePosition, extractedRune);
                runeMap.remove(currentLocation);
            }
        }
        return extractedRunes;
    }

    /**
     * Same extract-by-offset pattern as the methods below, for a plain Rune list: the rune must be
     * in the same world with its origin within radius. Each matched rune is removed from the given
     * list, so putting it back is up to the caller.
     */
    public static Map<Vector3, Rune> extractRunes(List<Rune> runeList, WorldXYZ faithCenter, int radius) {
        Map<Vector3, Rune> runesInFaith = new HashMap<>();
        int runeWorldID = faithCenter.worldID();
        Iterator<Rune> iterator = runeList.iterator();
        while (iterator.hasNext()) {
            Rune runeArguments = iterator.next();
            if (runeArguments.getOrigin().worldID() == runeWorldID) {
                WorldXYZ runeLocation = runeArguments.getOrigin().clone();
                if (faithCenter.distance(runeLocation) <= radius) {
                    Vector3 relativePosition = new Vector3(faithCenter, runeLocation);
                    runesInFaith.put(relativePosition, runeArguments);
                    iterator.remove();
                }
            }
        }
        return runesInFaith;
    }

    /**
     * Same pattern for waypoints, which keep their place in getCords rather than an origin, so the
     * world is compared through getRuneWorld.
     */
    public static Map<Vector3, RunePoint> extractRunesRunePoint(List<RunePoint> runeList, WorldXYZ faithCenter, int radius) {
        Map<Vector3, RunePoint> runesInFaith = new HashMap<>();
        int runeWorldID = faithCenter.worldID();
        Iterator<RunePoint> iterator = runeList.iterator();
        while (iterator.hasNext()) {
            RunePoint runeArguments = iterator.next();
            if (runeArguments.getCords().getRuneWorld().getWorldId() == runeWorldID) {
                WorldXYZ runeLocation = runeArguments.getCords().clone();
                if (faithCenter.distance(runeLocation) <= radius) {
                    Vector3 relativePosition = new Vector3(faithCenter, runeLocation);
                    runesInFaith.put(relativePosition, runeArguments);
                    iterator.remove();
                }
            }
        }
        return runesInFaith;
    }

    /**
     * Works on the shared RunePad.runePadList rather than a passed list. Matches are gathered
     * first and removed only after the loop, through removeRunePad, so the for-each over
     * runePadList is not disturbed by changes made while it runs.
     */
    public static synchronized Map<Vector3, RunePad> extractPadRunes(WorldXYZ faithCenter, int radius) {
        ArrayList<WorldXYZ> pads = new ArrayList<>();
        Map<Vector3, RunePad> runesInFaith = new HashMap<>();
        int runeWorldID = faithCenter.worldID();
        for (RunePad runeArguments : RunePad.runePadList) {
            if (runeArguments.getOrigin().worldID() == runeWorldID) {
                WorldXYZ padLocation = runeArguments.getOrigin().clone();
                if (faithCenter.distance(padLocation) <= radius) {
                    Vector3 relativePosition = new Vector3(faithCenter, padLocation);
                    runesInFaith.put(relativePosition, runeArguments);
                    pads.add(padLocation);
                }
            }
        }
        for (WorldXYZ p : pads) {
            // Each pad's location, as cloned above, identifies the pad to remove.
            RunePad.removeRunePad(p);
        }
        return runesInFaith;
    }

    /**
     * Used for both the teleport and the logic-destination lists in exportFaithToFile; matches are
     * removed from the list given.
     */
    public static Map<Vector3, PositionRune> extractPositionRunes(List<PositionRune> runeList, WorldXYZ faithCenter, int radius) {
        Map<Vector3, PositionRune> runesInFaith = new HashMap<>();
        int runeWorldID = faithCenter.worldID();
        Iterator<PositionRune> iterator = runeList.iterator();
        while (iterator.hasNext()) {
            PositionRune runeArguments = iterator.next();
            if (runeArguments.getOrigin().worldID() == runeWorldID) {
                WorldXYZ runeLocation = runeArguments.getOrigin().clone();
                if (faithCenter.distance(runeLocation) <= radius) {
                    Vector3 relativePosition = new Vector3(faithCenter, runeLocation);
                    runesInFaith.put(relativePosition, runeArguments);
                    iterator.remove();
                }
            }
        }
        return runesInFaith;
    }

    /**
     * Same same-world, within-radius removal as extractPositionRunes, for ward runes.
     */
    public static Map<Vector3, WardRune> extractWardRunes(List<WardRune> runeList, WorldXYZ faithCenter, int radius) {
        Map<Vector3, WardRune> runesInFaith = new HashMap<>();
        int runeWorldID = faithCenter.worldID();
        Iterator<WardRune> iterator = runeList.iterator();
        while (iterator.hasNext()) {
            WardRune runeArguments = iterator.next();
            if (runeArguments.getOrigin().worldID() == runeWorldID) {
                WorldXYZ runeLocation = runeArguments.getOrigin().clone();
                if (faithCenter.distance(runeLocation) <= radius) {
                    Vector3 relativePosition = new Vector3(faithCenter, runeLocation);
                    runesInFaith.put(relativePosition, runeArguments);
                    iterator.remove();
                }
            }
        }
        return runesInFaith;
    }

    /**
     * Captures the listed islands into file and, only after the write succeeds, removes them and
     * their blocks from the world. Returns "tier-cost" for the smallest island, for example
     * "2-12346" for tier 2 and cost 12345.6, or null when the cost is over the cap or the write
     * fails. With isRubrik set, blocks whose material fails creationAllowed are neither stored nor
     * cleared.
     */
    private static String exportFaithToFile(File file, Set<Integer> faithIDList, RuneEntity player, boolean isRubrik) {
        WorldXYZ playerLocation = player.getPos();
        int faithWritingVersion = 1;

        // Sorting by radius makes first() the smallest island. A TreeSet with this comparator
        // keeps one island per radius, so islands sharing a radius collapse into a single entry
        // here and in the count written below.
        TreeSet<Faith> faithList = new TreeSet<>(Comparator.comparingInt(Faith::getRadius));
        for (Integer integer : faithIDList) faithList.add(Faith.faithRuneList.get(integer));

        // Only the smallest island's sphere is scanned, and its centre is the reference point for
        // every stored offset. Larger islands in the set are saved as records only.
        Faith faith = faithList.first();
        WorldXYZ faithCenter = faith.getOrigin();
        int radius = faith.getRadius();

        // Concatenating with "" makes the tier the first part of the returned info; the rounded
        // cost is appended once the file is open.
        String exportInfo = getTierFromRadius(radius) + "";

        HashMap<Vector3, RunecraftBlock> blocks = new HashMap<>();
        List<WorldXYZ> hardBlockLocations = new ArrayList<>();
        HashMap<Vector3, RunecraftBlock> softBlocks = new HashMap<>();
        List<WorldXYZ> softBlockLocations = new ArrayList<>();
        List<InventoryHolder> containers = new ArrayList<>();

        // World Objects
        Set<WorldXYZ> faithLocations = SphereUtils.getSphere(faithCenter, radius);

        for (WorldXYZ currentLocation : faithLocations) {
            Vector3 relativeLocation = new Vector3(faithCenter, currentLocation);
            Block block = currentLocation.getBlock();


            // Empty blocks are skipped, so air is neither stored nor cleared.
            if (!block.isEmpty()) {
                if (!isRubrik || Permissions.creationAllowed(block.getType())) {
                    // Blocks that Runecraft_MAIN.isAttachedBlock accepts go to the soft map, which
                    // import places in a later pass; every other kept block is a hard block.
                    if (Runecraft_MAIN.isAttachedBlock(block.getType())) {

                        softBlocks.put(relativeLocation, new RunecraftBlock(block, faithCenter));
                        softBlockLocations.add(currentLocation);
                    } else {
                        // Containers are kept both for pricing and so that their inventories can
                        // be emptied once the file is written.
                        if (block.getState() instanceof InventoryHolder)
                            containers.add((InventoryHolder) block.getState());
                        blocks.put(relativeLocation, new RunecraftBlock(block, faithCenter));
                        hardBlockLocations.add(currentLocation);

                    }
                }
            }
        }

        float faithCost = calculateFaithCost(faithIDList, hardBlockLocations, softBlockLocations, containers);
        // 5,000,000 is the same cap that import charges at most. Above it the export is refused
        // before any rune is taken out of its registry.
        if (faithCost > 5000000f) {
            player.sendMessage(ChatColor.RED + "This faith would cost more than the energy cap to place.");
            return null;
        }

        // Runes inside the sphere
        Map<Vector3, PositionRune> extractedPositionRunes = Faith.extractRuneInfo(Runecraft_MAIN.positionRune, faithCenter, radius);
        // Together with the position-rune extraction just above, these calls take every rune
        // inside the sphere out of its registry. From here until the write succeeds those runes
        // exist only in these maps, and the catch block puts them back.
        Map<Vector3, RunePoint> extractedWaypoints = extractRunesRunePoint(Runecraft_MAIN.waypointList, faithCenter, radius);
        Map<Vector3, PositionRune> extractedTeleports = extractPositionRunes(Runecraft_MAIN.teleportRuneList, faithCenter, radius);
        Map<Vector3, RunePad> extractedPadRunes = extractPadRunes(faithCenter, radius);
        Map<Vector3, PositionRune> extractedLogicDestinations = extractPositionRunes(Runecraft_MAIN.logicDestinationRuneList, faithCenter, radius);

        // The write order is the file format: version, cost, island count, island records, player
        // offset, hard blocks, soft blocks, then the five rune maps. importFaithFromFile reads in
        // exactly this order, so any change must be made in both places.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file); ObjectOutputStream out = new ObjectOutputStream(fileOutputStream)) {
            out.writeInt(faithWritingVersion);
            exportInfo += "-" + Math.round(faithCost);
            out.writeFloat(faithCost);

            out.writeInt(faithList.size());
            for (Faith part : faithList) {
                out.writeObject(part);
            }

            // The player's offset from the old centre lets import teleport them to the same
            // relative spot on the rebuilt island.
            out.writeObject(new Vector3(faithCenter, playerLocation));
            out.writeObject(blocks);
            out.writeObject(softBlocks);
            out.writeObject(extractedPositionRunes);
            out.writeObject(extractedWaypoints);
            out.writeObject(extractedTeleports);
            out.writeObject(extractedPadRunes);
            out.writeObject(extractedLogicDestinations);


        } catch (IOException exception) {
            // A failed write can leave a partial file, which is deleted here. The island, its
            // blocks and faithRuneList have not been touched yet at this point.
            exception.printStackTrace();
            Logger.fine(ChatColor.RED + "IOException on exportFaith");
            try {
                if (file.exists()) {
                    boolean deleted = file.delete();
                    Logger.fine(ChatColor.RED + "File " + deleted + " was deleted;");
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                Logger.fine(ChatColor.RED + "No permissions to delete file after IOException!.");
            }
            // The island stays, so its runes go back to the registries they were taken from.
            for (Map.Entry<Vector3, PositionRune> entry : extractedPositionRunes.entrySet()) Runecraft_MAIN.positionRune.put(faithCenter.offset(entry.getKey()), entry.getValue());
            Runecraft_MAIN.waypointList.addAll(extractedWaypoints.values());
            Runecraft_MAIN.teleportRuneList.addAll(extractedTeleports.values());
            RunePad.runePadList.addAll(extractedPadRunes.values());
            Runecraft_MAIN.logicDestinationRuneList.addAll(extractedLogicDestinations.values());
            return null;
        }

        // Remove highest indexes first so the remaining indexes stay valid
        List<Integer> sortedFaithIDs = new ArrayList<>(faithIDList);
        sortedFaithIDs.sort(Comparator.reverseOrder());
        // The (int) cast selects List.remove(int index) rather than remove(Object), which would
        // search for an equal Integer element.
        for (Integer faithID : sortedFaithIDs) faithRuneList.remove((int) faithID);
        // Contents are cleared before the container blocks and soft blocks before hard ones, the
        // reverse of the order in which import places them.
        for (InventoryHolder container : containers) container.getInventory().clear();
        for (WorldXYZ softBlockLocation : softBlockLocations) softBlockLocation.clear(false);
        for (WorldXYZ hardBlockLocation : hardBlockLocations) hardBlockLocation.clear(false);
        // This info string becomes the prefix of a renamed rubrik file and the source of its lore
        // text.
        return exportInfo; // No Errors
    }


    /**
     * Rebuilds a saved island with its centre radius+1 above location: a radius-5 island placed at
     * y 64 is centred at y 70. Returns true once built, and false on a wrong version, an obstacle
     * or a read error. payingForFaithBlocks charges for each island and each block, and
     * checkingObstacles demands free space. Throws NotEnoughRunicEnergyException before anything
     * is placed when the player can't pay.
     */
    static boolean importFaithFromFile(File file, WorldXYZ location, RuneEntity player, Rune rune,
                                       boolean payingForFaithBlocks, boolean checkingObstacles) throws NotEnoughRunicEnergyException {
        try (FileInputStream inputStream = new FileInputStream(file);
             ObjectInputStream in = new ObjectInputStream(inputStream) {
                 @Override
                 protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                     // Resolves serialized classes with the plugin's class loader so that plugin
                     // types stored in the file, such as Faith and RunecraftBlock, can be found.
                     return Class.forName(desc.getName(), false, Runecraft.self.getLoader());
                 }
             }) {
            int version = in.readInt();
            // Only version 1, the version exportFaithToFile writes, is read.
            if (version != 1) {
                Logger.fine(ChatColor.RED + "Invalid .faith file version!");
                return false;
            }
            float energyCost = in.readFloat();
            int playerEnergy = EnergyReservoir.get(player).getEnergy();
            // Creative players are never charged. Up to the cap, a player holding less than the
            // stored cost is refused.
            if (payingForFaithBlocks && playerEnergy < energyCost && !player.isCreative() && energyCost <= 5_000_000) {
                player.outOfEnergy(energyCost);
                throw new NotEnoughRunicEnergyException(energyCost);
            }
            // Above the 5,000,000 cap the player pays a flat 5,000,000 up front and per-block
            // paying is switched off. A 7,000,000 island charged to a player holding 6,000,000
            // takes 5,000,000 and then places its blocks for free.
            if (payingForFaithBlocks && energyCost > 5_000_000 && !player.isCreative()) {
                if (playerEnergy < 5_000_000) {
                    player.outOfEnergy(5E06F);
                    throw new NotEnoughRunicEnergyException(5E06F);
                }
                payingForFaithBlocks = false;
                Energy.spendPlayerEnergy(player, 5E06F);
            }
            SortedSet<Faith> faithList = new TreeSet<>(Comparator.comparingInt(Faith::getRadius));
            // Reading into a radius-ordered set again makes the smallest island the reference, as
            // on export.
            for (int i = 0, setSize = in.readInt(); i < setSize; i++) faithList.add((Faith) in.readObject());
            Faith faith = faithList.first();
            // The loop further down overwrites this origin with faithCenter, which is the same
            // point: radius+1 above location.
            faith.setOrigin(location.offset(0, faith.getRadius() + 1, 0));

            RuneWorld world = RuneWorld.getWorldById(location.worldID());

            int radius = faith.getRadius();
            WorldXYZ faithCenter = new WorldXYZ(location.x(), location.y() + radius + 1, location.z(), location.worldID());

            Vector3 playerRelativeLocation = (Vector3) in.readObject();
            HashMap<Vector3, RunecraftBlock> blocks = (HashMap<Vector3, RunecraftBlock>) in.readObject();
            HashMap<Vector3, RunecraftBlock> softBlocks = (HashMap<Vector3, RunecraftBlock>) in.readObject();
            HashMap<Vector3, PositionRune> importedPositionRunes = (HashMap<Vector3, PositionRune>) in.readObject();
            HashMap<Vector3, RunePoint> importedWaypoints = (HashMap<Vector3, RunePoint>) in.readObject();
            HashMap<Vector3, PositionRune> importedTeleports = (HashMap<Vector3, PositionRune>) in.readObject();
            HashMap<Vector3, RunePad> importedPadRunes = (HashMap<Vector3, RunePad>) in.readObject();
            HashMap<Vector3, PositionRune> importedLogicDestinations = (HashMap<Vector3, PositionRune>) in.readObject();
            in.close();

            // Positions are computed around the new centre. The obstacle check below runs before
            // any record, block or rune is added, so a refusal leaves the registries and blocks as
            // they were.
            Set<WorldXYZ> faithLocations = SphereUtils.getSphere(faithCenter, radius);

            // Redemption and a rubrik book ask for the obstacle check. Absolution places blocks
            // over whatever is there.
            if (checkingObstacles && Faith.checkForObstacles(player, faithLocations)) return false;

            // Each island record read is re-centred and appended to faithRuneList, so it gets a
            // fresh index at the end. When paying, each island costs the same per-island formula
            // that calculateFaithCost uses.
            for (Faith faithArgs : faithList) {
                faithArgs.setOrigin(faithCenter.clone());
                Faith.faithRuneList.add(faithArgs);
                int tierOfFaith = getTierFromRadius(faithArgs.getRadius());
                if (payingForFaithBlocks)
                    Energy.spendPlayerEnergy(player, (float) Math.pow(5.43656365691809, tierOfFaith) * 5 + Tiers.getEnergy(Material.GOLD_BLOCK));
            }

            // The player is moved to their saved offset before any block is placed.
            player.getPlayer().teleport(faithCenter.offset(playerRelativeLocation));
            // First pass: hard blocks and all five rune kinds, each looked up by the position's
            // offset from the new centre.
            for (WorldXYZ currentLocation : faithLocations) {
                Vector3 relativeLocation = new Vector3(faithCenter, currentLocation);
                RunecraftBlock block = blocks.get(relativeLocation);
                if (block != null) {
                    if (payingForFaithBlocks) block.setPayingBlockWithRelativeLocation(player, rune, faithCenter);
                    else block.setBlockWithRelativeLocation(faithCenter);
                }

                PositionRune importedPositionRune = importedPositionRunes.get(relativeLocation);
                if (importedPositionRune != null) {
                    // The maps are keyed by the offset from the old centre, so the new centre
                    // plus that offset gives the world position.
                    importedPositionRune.setOrigin(faithCenter.offset(relativeLocation));
                    importedPositionRune.setWorldID(location.worldID());
                    // Keyed by its new world position, as extractRuneInfo found it by position.
                    Runecraft_MAIN.positionRune.put(importedPositionRune.origin, importedPositionRune);
                }

                RunePoint importedWaypoint = importedWaypoints.get(relativeLocation);
                if (importedWaypoint != null) {
                    WorldXYZ impWay = faithCenter.offset(relativeLocation);
                    // The location is bound to the target world, and the facing stored on the old
                    // waypoint is carried over.
                    impWay.setWorld(world.getWorld());
                    impWay.face = importedWaypoint.getCords().face;
                    importedWaypoint.setCords(impWay);

                    WorldXYZ waypointLocation = importedWaypoint.getCords();
                    Logger.fine(ChatColor.GREEN + "Waypoint set at "
                            + ChatColor.GOLD + waypointLocation.toString()
                            + ChatColor.GREEN + " signature: "
                            + ChatColor.GOLD + importedWaypoint.getSignature().getIntValue());
                    // A waypoint whose signature is already registered is dropped with a message
                    // instead of being added a second time.
                    if (Runecraft_MAIN.getWaypointArgumentsBySignature(importedWaypoint.getSignature(), player) == null) {
                        Runecraft_MAIN.waypointList.add(importedWaypoint);
                    } else {
                        player.sendMessage(ChatColor.RED + "Your Waypoint at " + ChatColor.GOLD + waypointLocation.toString() + ChatColor.RED + " has been discarded as the signature was already taken!");
                        Logger.fine(ChatColor.RED + "Waypoint at " + ChatColor.GOLD + waypointLocation.toString() + ChatColor.RED + " discarded!");
                    }
                }

                PositionRune importedTeleport = importedTeleports.get(relativeLocation);
                if (importedTeleport != null) {
                    WorldXYZ impTel = faithCenter.offset(relativeLocation);
                    impTel.setWorld(world.getWorld());
                    importedTeleport.setOrigin(impTel);
                    Runecraft_MAIN.teleportRuneList.add(importedTeleport);
                }

                RunePad importedPadRune = importedPadRunes.get(relativeLocation);
                if (importedPadRune != null) {
                    importedPadRune.setOrigin(faithCenter.offset(relativeLocation));
                    importedPadRune.getOrigin().setWorld(world.getWorld());
                    RunePad.runePadList.add(importedPadRune);
                }

                PositionRune importedLogicDestination = importedLogicDestinations.get(relativeLocation);
                if (importedLogicDestination != null) {
                    WorldXYZ impLog = faithCenter.offset(relativeLocation);
                    impLog.setWorld(world.getWorld());
                    importedLogicDestination.setOrigin(impLog);
                    Runecraft_MAIN.logicDestinationRuneList.add(importedLogicDestination);
                }
            }

            // Second pass: soft blocks are set only after every hard block of the island is in
            // place.
            for (WorldXYZ currentLocation : faithLocations) {
                Vector3 relativeLocation = new Vector3(faithCenter, currentLocation);
                RunecraftBlock softBlock = softBlocks.get(relativeLocation);
                if (softBlock != null) {
                    if (payingForFaithBlocks)
                        softBlock.setPayingBlockWithRelativeLocation(player, rune, faithCenter);
                    else softBlock.setBlockWithRelativeLocation(faithCenter);
                }
            }

            // Third pass: inventories are filled after all blocks exist, into the containers
            // placed in the first pass.
            for (WorldXYZ currentLocation : faithLocations) {
                Vector3 relativeLocation = new Vector3(faithCenter, currentLocation);
                RunecraftBlock block = blocks.get(relativeLocation);
                if (block != null && block.hasInventory()) {
                    if (payingForFaithBlocks)
                        block.doPaidInventory(player, faithCenter);
                    else block.doInventory();
                }
            }
            return true;
        } catch (ClassNotFoundException | IOException e) {
            Logger.fine(ChatColor.RED + "Error importing faith from file.");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The tier is the position of the radius in the uses list registered under rune 142's name; a
     * radius not in that list gives -1.
     */
    private static int getTierFromRadius(int radius) {
        return RuneRegistry.runeUsesTable.get(RuneRegistry.runeIdToRuneNameTable.get(142)).indexOf(radius);
    }

    private static void importPersistentRune(Map<WorldXYZ, PositionRune> runeList, WorldXYZ location, WorldXYZ faithCenter, PositionRune rune) {
        if (rune != null) {
            PositionRune newRune = rune.clone();
            newRune.setOrigin(newRune.origin.offset(faithCenter));
            newRune.setWorldID(location.worldID());
            runeList.put(newRune.origin, newRune);
        }
    }

    /**
     * Checks one arm of a faith point's pattern. The block one step along d1 is the reference. The
     * three blocks two steps along d1, spread by -1, 0 and +1 along d2, must all be tier 0 when
     * the reference is, and otherwise must all be the reference's exact material. For d1 (1,0,0)
     * and d2 (0,0,1) it compares x+1 against x+2 at z-1, z and z+1.
     */
    private static boolean checkSignatureSection(WorldXYZ center, int dx1, int dy1, int dz1, int dx2, int dy2, int dz2) {
        WorldXYZ reference = center.offset(dx1, dy1, dz1);
        Material block = reference.getMaterial();
        boolean referenceIsTierZero = Tiers.getTier(block) == 0;
        for (int i = -1; i <= 1; i++) {
            WorldXYZ checkThis = center.offset(2 * dx1 + i * dx2, 2 * dy1 + i * dy2, 2 * dz1 + i * dz2);
            Material checkBlock = checkThis.getMaterial();
            if (referenceIsTierZero) {
                if (Tiers.getTier(checkBlock) != 0) return false;
            } else if (!block.equals(checkBlock)) return false;
        }
        return true;
    }

    /**
     * Each supported rune checks four arms in one plane: 116 along x and z, 151 along x and y, and
     * 152 along y and z. Any other rune passes, with a log line.
     */
    public static boolean checkFaithPointSignature(Rune rune) {
        switch (rune.runeID) {
            case 116:
                return checkSignatureSection(rune.origin, 1, 0, 0, 0, 0, 1) &&
                        checkSignatureSection(rune.origin, -1, 0, 0, 0, 0, 1) &&
                        checkSignatureSection(rune.origin, 0, 0, 1, 1, 0, 0) &&
                        checkSignatureSection(rune.origin, 0, 0, -1, 1, 0, 0);
            case 151:
                return checkSignatureSection(rune.origin, 1, 0, 0, 0, 1, 0) &&
                        checkSignatureSection(rune.origin, -1, 0, 0, 0, 1, 0) &&
                        checkSignatureSection(rune.origin, 0, 1, 0, 1, 0, 0) &&
                        checkSignatureSection(rune.origin, 0, -1, 0, 1, 0, 0);
            case 152:
                return checkSignatureSection(rune.origin, 0, 1, 0, 0, 0, 1) &&
                        checkSignatureSection(rune.origin, 0, -1, 0, 0, 0, 1) &&
                        checkSignatureSection(rune.origin, 0, 0, 1, 0, 1, 0) &&
                        checkSignatureSection(rune.origin, 0, 0, -1, 0, 1, 0);
            default:
                Logger.fine(ChatColor.RED + "checkFaithPoint called on non faithpoint rune: " + ChatColor.GOLD + rune.runeID);
                return true;
        }
    }

    /**
     * Loads the .faith file for the rune's signature at the rune without charging and requires
     * free space there. On success the file is renamed to its name plus "ed", so a later
     * redemption finds it missing and reports that it was already redeemed.
     */
    public static void redemption(RuneEntity player, Rune rune) {
        Signature signature = new Signature(rune);
        String filename = getFileNameFromSignature(signature, FAITH_FILE_EXTENSION);
        Logger.fine(ChatColor.AQUA + "Trying to load faith from:" + ChatColor.GOLD + filename);
        boolean result;
        if (!(new File(worldFolder, filename)).exists()) {
            if ((new File(worldFolder, filename + "ed")).exists())
                player.sendMessage(ChatColor.RED + "This Faith has already been redeemed!");
            else player.sendMessage(ChatColor.RED + "There is no Faith here. Try another Signature!");
            return;
        }

        File redemptionFile = new File(worldFolder, getFileNameFromSignature(signature, FAITH_FILE_EXTENSION));
        try {
            result = importFaithFromFile(redemptionFile, rune.origin, player, rune, false, true);
            File Faithed = new File(worldFolder, getFileNameFromSignature(signature, FAITH_FILE_EXTENSION) + "ed");
            boolean renameSuccess = false;
            if (result && Faithed.exists()) {
                // The rename is tried only after an older "ed" file has been deleted; if that
                // delete fails, the file keeps its name and the failure is logged.
                if (Faithed.delete()) if (redemptionFile.renameTo(Faithed)) {
                    renameSuccess = true;
                }
            } else if (result && redemptionFile.renameTo(Faithed)) {
                renameSuccess = true;
            }
            if (renameSuccess) Logger.fine(ChatColor.GREEN + "File renaming successful!");
            else if (result) Logger.fine(ChatColor.RED + "File renaming failed!");
        } catch (NotEnoughRunicEnergyException e) {
            Logger.fine(ChatColor.RED + "Attempting to charge player for faith in redemption.");
            return;
        }
        if (result) player.sendMessage(ChatColor.GREEN + "Your Faith has been loaded!");
        else player.sendMessage(ChatColor.RED + "Your Faith could not be loaded.");
    }

    /**
     * Saves the island around the rune, together with every island in the same world that shares
     * its centre with a different radius, to "<signature>-.faith", then removes them from the
     * world. Refuses if any island in the rune's world is moving or if a file for this signature
     * already exists.
     */
    public static void salvation(RuneEntity player, Rune rune) {
        player.sendMessage(ChatColor.GREEN + "Starting Salvation.");
        Set<Integer> faithIDList = new HashSet<>();
        Set<Integer> faithRadii = new HashSet<>();

        int smallestFaithID = findFaithID(rune.origin);
        if (smallestFaithID == -1) {
            player.sendMessage(ChatColor.RED + "The land around you is not stable enough to be saved.");
            return;
        }
        Faith smallestFaith = faithRuneList.get(smallestFaithID);
        WorldXYZ smallestFaithLocation = smallestFaith.getOrigin();
        faithRadii.add(smallestFaith.getRadius());
        faithIDList.add(smallestFaithID);

        for (int i = 0; i < faithRuneList.size(); i++) {
            Faith faith = faithRuneList.get(i);
            if (faith.worldID() == rune.worldID()) {
                WorldXYZ faithLocation = faith.getOrigin();
                int faithRadius = faith.getRadius();
                // The moving check covers every island in the rune's world, not only those sharing
                // the centre.
                if (movingFaithIndexes.contains(i)) {
                    player.sendMessage(ChatColor.RED + "This land is moving!");
                    return;
                }
                // faithRadii keeps one island per radius, which matches the radius-keyed set that
                // exportFaithToFile builds.
                if (smallestFaithLocation.equals(faithLocation) && !faithRadii.contains(faithRadius)) {
                    faithIDList.add(i);
                    faithRadii.add(faithRadius);
                    Logger.fine(player, ChatColor.GREEN + "Connected island is [" + ChatColor.GOLD + faithLocation.toString()
                            + ChatColor.GREEN + "], radius [" + ChatColor.GOLD + faith.getRadius() + ChatColor.GREEN + "]");
                }
            }
        }
        if (faithIDList.size() == 0) {
            player.sendMessage(ChatColor.RED + "The land around you is not stable enough to be saved.");
            return;
        }
        Signature signature = new Signature(rune);
        String filename = getFileNameFromSignature(signature, FAITH_FILE_EXTENSION);
        boolean exists = (new File(worldFolder, filename)).exists();

        Logger.fine(ChatColor.GREEN + "Trying to save faith to file called: " + ChatColor.GOLD + filename);
        if (exists) {
            player.sendMessage(ChatColor.RED + "This Signature already has been used. Try another!");
            return;
        }
        File FaithOut = new File(worldFolder, getFileNameFromSignature(signature, FAITH_FILE_EXTENSION));
        if (exportFaithToFile(FaithOut, faithIDList, player, false) != null)
            player.sendMessage(ChatColor.GREEN + "Your Faith has been saved!");
        else player.sendMessage(ChatColor.RED + "There was an error saving your Faith.");
    }

    public static WorldXYZ decodeFaithLocation(int[] faith) {
        // faith[0] - x
        // faith[1] - y
        // faith[2] - z
        // faith[4] - world
        return new WorldXYZ(faith[0], faith[1], faith[2], faith[4]);
    }

    /**
     * Creates an island of the given radius at the rune. The tier of the block at the rune decides
     * the mode: above 0 the island is registered and a Pegasus task lifts it to
     * faithHeightOffset[tier]; otherwise it is only registered in place. Returns false for gold
     * ink or bedrock near the floor, true after any other refusal, and null after success.
     */
    public static synchronized Boolean faith(RuneEntity player, RuneWorld world, Rune rune, int radius, int[] faithHeightOffset) {
        if (rune.inkBlock == Material.GOLD_BLOCK) return false;
        for (Faith faithArgs : faithRuneList) {
            if (faithArgs.worldID() == rune.worldID() && Runecraft_MAIN.radiusCheck(faithArgs.x(), faithArgs.y(), faithArgs.z(), rune.x(), rune.y(), rune.z(), (double) faithArgs.getRadius() + 0.5)) {
                player.sendMessage(ChatColor.RED + "Faith already saturates this land.");
                Logger.fine(player, ChatColor.AQUA + "connected island is [" + ChatColor.GOLD + faithArgs.x() + "," + faithArgs.y() + "," + faithArgs.z() + "," + faithArgs.worldID() + ChatColor.AQUA + "], radius [" + ChatColor.GOLD + faithArgs.getRadius() + ChatColor.AQUA + "]");
                return true;
            }
        }

        int heightTier = Tiers.getTier(world.getBlockType(rune.x(), rune.y(), rune.z()));
        if (heightTier > 0) {
            int yof = faithHeightOffset[heightTier];
            // The highest opaque block in the rune's column must lie within half the radius of the
            // rune; for radius 10 that means at most 5 blocks away.
            if (Math.abs(world.getHighestOpaqueBlock(rune.x(), rune.z()) - rune.y()) > radius * 0.5) {
                player.sendMessage(ChatColor.RED + "Your Faith is not strong enough to break the ceiling.");
                return true;
            }
            // For each column, yAboveSphere gives the sphere's half-height there. The path from
            // the rune's height up to the target height, both raised by that half-height, must be
            // all air.
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    int yAbove = yAboveSphere(x, z, radius);
                    if (yAbove >= 0) {
                        for (int y = rune.y() + yAbove; y < yof + yAbove; y++) {
                            if (world.getWorld().getBlockAt(rune.x() + x, y, rune.z() + z).getType() != Material.AIR) {
                                player.sendMessage(ChatColor.RED + "Your Faith is not strong enough to pass the obstacles.");
                                return true;
                            }
                        }
                    }
                    // Inside the column, complex blocks may sit only in the rune's own area: y 0
                    // or 1 with |x| and |z| at most 2. A diamond block anywhere but the origin
                    // refuses the move. A column outside the sphere has yAbove -1, so this loop
                    // does not run.
                    for (int y = -yAbove + 1; y < yAbove; y++) {
                        WorldXYZ current = rune.origin.offset(x, y, z);
                        if (Permissions.isComplexBlock(current.getMaterial())) {
                            if ((y != 0 && y != 1) || (Math.abs(x) >= 3 || Math.abs(z) >= 3)) {
                                player.sendMessage(ChatColor.RED + "The Aether has rejected your greedy request.");
                                return true;
                            }
                        }
                        if (current.getMaterial() == Material.DIAMOND_BLOCK && !current.equals(rune.getOrigin())) {
                            player.sendMessage(ChatColor.RED + "This Faith is anchored on this position!");
                            return true;
                        }
                    }
                }
            }
            player.sendMessage(ChatColor.GREEN + "Your Faith has moved a mountain!");
            Logger.fine(player, ChatColor.GREEN + "Adding island at [" + ChatColor.GOLD + rune.x() + "," + rune.y() + "," + rune.z() + ChatColor.GREEN + "]");
            Faith faith = new Faith(rune.getOrigin(), radius);
            faithRuneList.add(faith);
            // The new island is last in the list, so its ID is size - 1, and Pegasus is given that
            // index.
            int faithID = faithRuneList.size() - 1;
            Energy.clearRune(rune, 3, 3, 2, 0, -1, 0, Material.AIR, new HashSet<>());
            player.sendMessage(ChatColor.GREEN + "The Aether suddenly tenses around you!");
            // Pegasus moves by the difference between the target height and the rune's height; for
            // example, a rune at y 64 and a target of 120 gives 56.
            int verticalDistance = yof - rune.y();
            Vector3 moveDirection = new Vector3(0, verticalDistance, 0);
            Logger.fine(ChatColor.AQUA + "Travelling a Y value of " + ChatColor.GOLD + verticalDistance);
            new Pegasus(player, faith.getOrigin(), faithID, moveDirection, radius);
        } else {
            // The bedrock scan covers the cube from -radius up to radius-1 on each axis, and only
            // bedrock at y 1 or lower refuses.
            for (int x = -radius; x < radius; x++) {
                for (int y = -radius; y < radius; y++) {
                    for (int z = -radius; z < radius; z++) {
                        WorldXYZ blockLocation = rune.getOrigin().offset(new Vector3(x, y, z));
                        if (blockLocation.getMaterial() == Material.BEDROCK && blockLocation.getY() <= 1) {
                            player.sendMessage(ChatColor.RED + "Faith can move mountains, but not the bedrock beneath them");
                            return false;
                        }
                    }
                }
            }
            player.sendMessage(ChatColor.GREEN + "Your Faith has moved a mountain!");
            Logger.fine(ChatColor.GREEN + "Adding island at [" + ChatColor.GOLD + rune.x() + "," + rune.y() + "," + rune.z() + ChatColor.GREEN + "]");
            Faith faith = new Faith(rune.getOrigin(), radius);
            faithRuneList.add(faith);
            Energy.clearRune(rune, 3, 3, 2, 0, -1, 0, Material.AIR, new HashSet<>());
        }
        // Both modes end by marking the rune data as needing to be saved.
        Runecraft_MAIN.setMagicDatNeedsSaved();
        return null;
    }


    /**
     * Shifts the origin returned by getOrigin for the smallest island around the rune by one step
     * in the given face direction; no blocks move here. Returns true in every case, refusals
     * included.
     */
    public static boolean faithWrencher(RuneEntity player, int direction, Rune rune) {
        int faithID = Faith.findFaithID(rune.origin);
        if (faithID < 0) {
            player.sendMessage(ChatColor.RED + "The Wrencher cannot find anything to move");
            return true;
        } else if (Faith.movingFaithIndexes.contains(faithID)) {
            player.sendMessage(ChatColor.RED + "This land is moving!");
            return true;
        } else {
            int[] moveDirection = Vector3.pullFaceDirection(direction);
            Faith fi = Faith.faithRuneList.get(faithID);
            fi.getOrigin().bump(moveDirection[0], moveDirection[1], moveDirection[2]);
            player.sendMessage(ChatColor.GREEN + "Faith island " + ChatColor.GOLD + faithID + ChatColor.GREEN + " with radius [" + ChatColor.GOLD + fi.getRadius() + ChatColor.GREEN + "] moved " + ChatColor.GOLD + Runecraft_MAIN.getDirectionString(direction, true) + ChatColor.GREEN + " to: [" + ChatColor.GOLD + fi.x() + "," + fi.y() + "," + fi.z() + ChatColor.GREEN + "]");
            return true;
        }
    }

    /**
     * Gives the half-height of the sphere's column at (x, z), rounded up, using radius + 0.5, or
     * -1 when the column misses the sphere. For r 3: (0,0) gives ceil(3.5) = 4, (3,0) gives
     * ceil(√3.25) = 2, and (3,3) gives -1.
     */
    private static int yAboveSphere(int x, int z, int r) {
        double a = (r + 0.5) * (r + 0.5) - x * x - z * z;
        if (a < 0) return -1;
        return (int) Math.ceil(Math.sqrt(a));
    }

    /**
     * Has two modes, chosen by whether the rune carries a signature. Without one, it takes the
     * signature stored on a teleport rune at this origin and sends the island to that waypoint
     * with an FTP task. With one, it binds that signature to the teleport rune at this origin,
     * creating the rune if needed, after checking the destination.
     */
    public static synchronized void FTP(Rune rune, RuneEntity player) {
        int faithID = Faith.findFaithID(rune.origin);
        if (faithID < 0) {
            player.sendMessage(ChatColor.RED + "The land around you is not stable enough to travel");
            return;
        }
        if (Faith.movingFaithIndexes.contains(faithID)) {
            player.sendMessage(ChatColor.RED + "This land is already moving!");
            return;
        }
        Faith faith = Faith.faithRuneList.get(faithID);
        WorldXYZ faithLocation = faith.getOrigin();
        if (Faith.checkForOverlappingMovingIsland(faith)) {
            player.sendMessage(ChatColor.RED + "The Aether nearby is too tense!");
            return;
        }
        if (!player.check_permission("teleport", null)) {
            player.sendMessage(ChatColor.RED + "You cannot invoke teleportation.");
            return;
        }
        int radius = faith.getRadius();
        Signature signature = new Signature(rune);
        if (signature.isEmpty()) {

            // A teleport rune at this exact origin, as stored by the signed branch below, supplies
            // the destination signature.
            for (PositionRune teleport : Runecraft_MAIN.teleportRuneList) {
                RuneWorld teleportWorld = teleport.getRuneWorld();
                if (teleportWorld == null) continue;
                WorldXYZ teleportLocation = teleport.getOrigin();
                if (teleportLocation.equals(rune.origin)) {
                    signature = new Signature(teleport.getSignature().getIntValue());
                    break;
                }
            }
            if (signature.isEmpty()) {
                player.sendMessage(ChatColor.RED + "You have not specified a destination.");
                return;
            }
            RunePoint faithPoint = Runecraft_MAIN.getWaypointArgumentsBySignature(signature, player);
            if (faithPoint == null) {
                player.sendMessage(ChatColor.RED + "Your way has been barred from the other side.");
                return;
            } else if (!(Permissions.multiWorldTravel || faithLocation.getRuneWorld().getWorldId() == faithPoint.getCords().getRuneWorldId())
                    || !Teleporters.checkPermissionsOnWorldTravel(rune.worldID(), faithPoint.getCords().getRuneWorldId(), rune.inkBlock, rune.name)) {
                player.sendMessage(ChatColor.RED + "The distance to the destination is too large.");
                return;
            }
            if (Permissions.isBlockedByWard(rune.origin, Rune.WardType.Teleport)) {
                player.sendMessage(ChatColor.RED + "There is a Teleportation Ward enveloping this rune. It cannot move the Faith Island");
                return;
            }
            RuneWorld runeWorld = RuneWorld.getWorldById(rune.worldID());
            RuneWorld faithPointWorld = faithPoint.getCords().getRuneWorld();
            if (runeWorld == null || faithPointWorld == null) return;
            // An Anchorpoint with this signature lets the destination skip the faith-point pattern
            // check below.
            boolean genesisAllowedPoint = false;
            for (RunePoint p : Runecraft_MAIN.waypointList) {
                if (p instanceof Anchorpoint && p.getSignature().equals(signature)) {
                    genesisAllowedPoint = true;
                    break;
                }
            }
            Logger.console(ChatColor.GOLD + player.getName() + ChatColor.GREEN + " took an island through a Teleporter to " + ChatColor.GREEN + signature + ChatColor.AQUA + ".");
            // The chunks at the four corners of the target square are force-loaded before any
            // block there is read.
            faithPointWorld.forceChunkLoad(faithPoint.getCords().x() - radius, faithPoint.getCords().z() - radius);
            faithPointWorld.forceChunkLoad(faithPoint.getCords().x() + radius, faithPoint.getCords().z() + radius);
            faithPointWorld.forceChunkLoad(faithPoint.getCords().x() + radius, faithPoint.getCords().z() - radius);
            faithPointWorld.forceChunkLoad(faithPoint.getCords().x() - radius, faithPoint.getCords().z() + radius);

            // The destination passes when any one of the three faith-point templates is detected
            // there. It is refused only when all three detect air and no anchorpoint matches.
            if (RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[116], faithPointWorld, faithPoint.getCords().x(), faithPoint.getCords().y(), faithPoint.getCords().z()) == Material.AIR
                    && RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[151], faithPointWorld, faithPoint.getCords().x(), faithPoint.getCords().y(), faithPoint.getCords().z()) == Material.AIR
                    && RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[152], faithPointWorld, faithPoint.getCords().x(), faithPoint.getCords().y(), faithPoint.getCords().z()) == Material.AIR && !genesisAllowedPoint) {
                player.sendMessage(ChatColor.RED + "The destination must be anchored more securely.");
                Logger.fine(ChatColor.RED + "Unanchored destination is at [" + ChatColor.GOLD + faithPoint.getCords().x() + "," + faithPoint.getCords().y() + "," + faithPoint.getCords().z() + ChatColor.RED + "]");
                return;
            }
            if (!(Permissions.multiWorldTravel || rune.worldID() == faithPoint.getCords().getRuneWorldId())
                    || !Teleporters.checkPermissionsOnWorldTravel(rune.worldID(), faithPoint.getCords().getRuneWorldId(), rune.inkBlock, rune.name)) {
                player.sendMessage(ChatColor.RED + "This Faith is anchored into this world.");
                return;
            }
            WorldXYZ faithPointLocation = new WorldXYZ(faithPointWorld.getWorld(), faithPoint.getCords().x(), faithPoint.getCords().y(), faithPoint.getCords().z(), faithPoint.getFacing());

            // A facing outside 0–5 falls back to face 1.
            if (faithPointLocation.face < 0 || faithPointLocation.face > 5) faithPointLocation.face = 1;
            Vector3 facingDirection = faithPointLocation.getFacingDirection();
            // The new centre starts radius+1 along the facing, and each non-air block in the
            // column just past the faith point pushes it one more step. For example, radius 4
            // facing up from y 100 gives y 105; with blocks at 101 and 102 and air at 103 it
            // becomes y 107.
            WorldXYZ newFaithCenter = faithPointLocation.offset(facingDirection.multiply(radius + 1));
            // bounce column
            WorldXYZ bounceColumn = faithPointLocation.offset(facingDirection.multiply(1));
            for (; !bounceColumn.getBlock().getType().isAir(); bounceColumn = bounceColumn.offset(facingDirection.multiply(1)))
                newFaithCenter = newFaithCenter.offset(facingDirection.multiply(1));
            newFaithCenter.setWorld(faithPointWorld.getWorld());
            Logger.fine(ChatColor.AQUA + "Faith point is at " + ChatColor.GOLD + faithPointLocation.toString() + ChatColor.AQUA + " new faith center will be " + ChatColor.GOLD + newFaithCenter.toString() + ChatColor.AQUA + ".");
            // Only the top point of the new sphere is tested against the world bounds.
            if (newFaithCenter.offset(Vector3.UP.multiply(radius)).isInWorldBounds()) {
                if (Permissions.isBlockedByWard(newFaithCenter, Rune.WardType.Teleport)) {
                    Logger.fine(player, ChatColor.RED + "There is a Teleport Ward preventing " + ChatColor.GOLD + player.getName() + ChatColor.RED + " from moving.");
                    player.sendMessage(ChatColor.RED + "There is a Teleportation Ward at your destination preventing teleportation");
                    return;
                }
                // Banned items and spawners are checked in the current island and obstacles in the
                // destination sphere; spawners matter only when the destination is the Nether.
                if (Faith.checkBannedItemsInSphere(player, faithLocation, radius)) return;
                Set<WorldXYZ> sphere = SphereUtils.getSphere(newFaithCenter, radius);
                if (Faith.checkForObstacles(player, sphere)) return;
                if (newFaithCenter.getWorld().getEnvironment() == World.Environment.NETHER && Faith.checkSpawners(player, faithLocation, radius)) return;
                new FTP(player, faithLocation, newFaithCenter, faithID, radius);
            } else player.sendMessage(ChatColor.RED + "This spell may not remove materials from the mortal plane.");
            return;
        }
        // Dummy entities stop here, before the binding branch.
        if (player.isDummy()) return;
        // When travel ink is required, the binding is refused unless disabledRunes contains "ink
        // <material>" for the rune's ink.
        if (Permissions.travelInkRequired && !Permissions.disabledRunesContains("ink " + rune.inkBlock)) {
            player.sendMessage(ChatColor.RED + "The Aether demands that this rune be made with a different material!");
            return;
        }
        RunePoint waypoint = Runecraft_MAIN.getWaypointArgumentsBySignature(signature, player);
        if (waypoint == null) {
            player.sendMessage(ChatColor.RED + "Such a destination has not been opened.");
            return;
        }
        RuneWorld remoteWorld = waypoint.getCords().getRuneWorld();
        boolean genesisAllowedPoint = false;
        for (RunePoint p : Runecraft_MAIN.waypointList) {
            if (p instanceof Anchorpoint && p.getSignature().equals(signature)) {
                genesisAllowedPoint = true;
                break;
            }
        }
        if (RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[116], remoteWorld, waypoint.getCords().x(), waypoint.getCords().y(), waypoint.getCords().z()) == Material.AIR
                && RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[151], remoteWorld, waypoint.getCords().x(), waypoint.getCords().y(), waypoint.getCords().z()) == Material.AIR
                && RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[152], remoteWorld, waypoint.getCords().x(), waypoint.getCords().y(), waypoint.getCords().z()) == Material.AIR && !genesisAllowedPoint) {
            player.sendMessage(ChatColor.RED + "The destination is too weak to support this.");
            return;
        }

        if (!(Permissions.multiWorldTravel || faithLocation.getRuneWorld().getWorldId() == waypoint.getCords().getRuneWorldId())
                || !Teleporters.checkPermissionsOnWorldTravel(rune.worldID(), waypoint.getCords().getRuneWorldId(), rune.inkBlock, rune.name)) {
            player.sendMessage(ChatColor.RED + "The distance to the destination is too large.");
            return;
        }
        if (player.isCreative() && Permissions.creativeRestricted) {
            player.sendMessage(ChatColor.RED + "You are too creative.");
            return;
        }
        // Energy is consumed before binding. An existing teleport rune at this origin has its
        // signature replaced; otherwise a new PositionRune with ID 2 is added.
        Energy.consumeFTPSignature(player, rune);
        for (int i = 0; i < Runecraft_MAIN.teleportRuneList.size(); i++) {
            PositionRune teleport = Runecraft_MAIN.teleportRuneList.get(i);
            if (teleport.getOrigin().equals(rune.getOrigin())) {
                teleport.setSignature(signature.getIntValue());
                Runecraft_MAIN.setMagicDatNeedsSaved();
                player.sendMessage(ChatColor.GREEN + "A new course through the Aether has been established.");
                Runecraft_MAIN.teleportRuneList.set(i, teleport);
                return;
            }
        }
        PositionRune teleport = new PositionRune(2, Material.AIR, rune.getOrigin(), Material.AIR, signature.getIntValue());
        teleport.setSignature(signature.getIntValue());
        Runecraft_MAIN.teleportRuneList.add(teleport);
        Runecraft_MAIN.setMagicDatNeedsSaved();
        player.sendMessage(ChatColor.GREEN + "A tunnel through the Aether has been established.");
    }

    /**
     * Returns true at the first blocked position, after messaging the player. A position is
     * blocked if it holds anything other than the three air kinds, lies outside the height range
     * above minY up to maxY, or is air the player may not break or may not place stone in.
     */
    private static boolean checkForObstacles(RuneEntity player, Set<WorldXYZ> sphereBlocks) {
        RuneWorld world = player.getWorld();
        for (WorldXYZ currentLocation : sphereBlocks) {
            if (currentLocation.getMaterial() != Material.AIR
                    && currentLocation.getMaterial() != Material.CAVE_AIR
                    && currentLocation.getMaterial() != Material.VOID_AIR) {
                player.sendMessage(ChatColor.RED + "There is an obstacle made of " + ChatColor.GOLD + currentLocation.getMaterial().name() + ChatColor.RED + " at " + ChatColor.GOLD + currentLocation.toString());
                Logger.fine(ChatColor.RED + "Obstacle is at " + ChatColor.GOLD + currentLocation.toString());
                return true;
            } else if (currentLocation.y() <= currentLocation.getRuneWorld().getMaxY() && currentLocation.y() > currentLocation.getRuneWorld().getMinY()) {
                if (!world.tryBlockBreak(player, currentLocation)) {
                    player.sendMessage(ChatColor.RED + "An unknown force is fixing the block of " + ChatColor.GOLD + currentLocation.getMaterial().name() + ChatColor.RED + " at " + ChatColor.GOLD + currentLocation.toString() + ChatColor.RED + " in its place");
                    Logger.fine(ChatColor.RED + "Failed at tryBlockBreak");
                    return true;
                }
                if (!world.canPlaceBlock(player, currentLocation, Material.STONE)) {
                    player.sendMessage(ChatColor.RED + "An unknown force is not letting you place a block of " + ChatColor.GOLD + currentLocation.getMaterial().name() + ChatColor.RED + " at " + ChatColor.GOLD + currentLocation.toString());
                    Logger.fine(ChatColor.RED + "Failed at canPlaceBlock");
                    return true;
                }
            } else {
                player.sendMessage(ChatColor.RED + "You cannot move materials beyond the realm of mortals.");
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the island around the rune into a rubrik file and marks the held book with it.
     * Alternatively, when a rubrik file for this signature already exists and no island is here,
     * it marks the book with that existing file. The held item must be a book that does not
     * already carry this rune.
     */
    public static void rubrik(RuneEntity player, Rune rune) {
        if (!player.isPlayer()) return;
        ItemStack itemInHand = player.getPlayer().getItemInHand();
        Material materialInHand = itemInHand.getType();
        if (materialInHand != Material.BOOK) {
            player.sendMessage(ChatColor.GREEN + "You need to use a book");
            return;
        }
        // A book that already carries this rune is refused.
        if (ToolRune.itemHasRune(itemInHand, rune.runeID)) {
            player.sendMessage(ChatColor.RED + "This book has no pages left to be written.");
            return;
        }

        Signature signature = new Signature(rune);
        boolean needsRename = false;
        int rubrikTier = Tiers.getTier(rune.inkBlock);
        // Looks for an existing file for this signature at the ink's tier or any lower tier. When
        // there is none, a temp file is created in the world folder and renamed once the island
        // has been written into it.
        File rubrikFile = getRubrikFile(signature, rubrikTier);
        String rubrikFileName = "temp-" + getFileNameFromSignature(signature, RUBRIK_FILE_EXTENSION);
        if (rubrikFile == null)
            try {
                rubrikFile = File.createTempFile(rubrikFileName, ".tmp", worldFolder);
                needsRename = true;
            } catch (IOException e) {
                e.printStackTrace();
                player.sendMessage(ChatColor.RED + "The Aether made a mistake while writing your Faith.");
                return;
            }
        // Gives -1 when no island surrounds the rune; the moving set never holds -1, so that case
        // moves on to the checks below.
        int FaithID = Faith.findFaithID(rune.origin);
        if (Faith.movingFaithIndexes.contains(FaithID)) {
            player.sendMessage(ChatColor.RED + "This land is moving!");
            return;
        }

        Set<Integer> faithIDList = new HashSet<>();
        faithIDList.add(FaithID);
        String rubrikInfo = "";
        // createTempFile has already created the temp file, so needsRename is what marks the write
        // path.
        if (!rubrikFile.exists() || needsRename) {
            if (FaithID == -1) {
                player.sendMessage(ChatColor.RED + "The land around you is not stable enough to be written.");
                player.sendMessage(ChatColor.RED + "Or the signature and/or tier you used to load an existing Rubrik is invalid.");
                return;
            }

            int faithRadius = Faith.faithRuneList.get(FaithID).getRadius();
            // The island's radius may not exceed the uses this ink gives rune 142.
            if (faithRadius > Runecraft_MAIN.getUses(142, rune.inkBlock, rune.metaData)) {
                player.sendMessage(ChatColor.RED + "The Aether will not accept this little offering for such big work.");
                return;
            }
            Energy.clearFlatRune(rune, 5, 5);
            rubrikInfo = exportFaithToFile(rubrikFile, faithIDList, player, true);
            if (rubrikInfo == null) {
                player.sendMessage(ChatColor.RED + "The Aether made a mistake while writing your Faith.");
                return;
            }
            player.sendMessage(ChatColor.GREEN + "Your Faith has been written into your book!");
        } else if (FaithID != -1) {
            player.sendMessage(ChatColor.RED + "This Signature has already been used. Try another one.");
            return;
        }
        // This runs before the rename, while a temp file's name still starts with "temp", so the
        // tier and cost come from rubrikInfo.
        String sigString = getEnchantNameFromRubrikFileName(rubrikFile, rubrikInfo, signature);
        if (needsRename) {
            // The name "temp-<sig>-.rubrik" loses its first four letters but keeps the dash, and
            // gains the tier-cost prefix: "2-12346" with signature 1234 gives
            // "2-12346-1234-.rubrik".
            File newName = new File(worldFolder, rubrikInfo + rubrikFileName.substring(4));
            rubrikFile.renameTo(newName);
        }
        // The rune is cleared once more only when the book actually takes the tool rune.
        if (ToolRune.addToolRune(rune.runeID, sigString, player))
            Energy.clearFlatRune(rune, 5, 5);
    }

    /**
     * The rubrik book in hand rebuilds its island so that the sphere sits just above the clicked
     * block. The player pays for the island and its blocks; the book keeps its rubrik.
     */
    static void rubrikRebuild(RuneEntity player, WorldXYZ location, Rune rune) throws NotEnoughRunicEnergyException {
        // Rebuilding needs a real player, since the book comes from their main hand.
        if (!player.isPlayer()) return;
        ItemMeta meta = player.getPlayer().getInventory().getItemInMainHand().getItemMeta();
        if (meta == null || !meta.hasLore()) return;
        for (String lore : meta.getLore()) {
            // The first lore line that mentions rune 12's name holds the rubrik reference, and the
            // part after its colon names the file.
            if (lore.toLowerCase().contains(RuneRegistry.runeIdToRuneNameTable.get(12).toLowerCase())) {
                File rubrikFile = getRubrikFileFromEnchantName(lore.split(":")[1]);
                if (rubrikFile.exists() && importFaithFromFile(rubrikFile, location, player, rune, true, true))
                    player.sendMessage(ChatColor.GREEN + "Your Faith has been rebuilt!");
                else player.sendMessage(ChatColor.RED + "Your Faith could not be rebuilt.");
                return;
            }
        }
    }

    /**
     * Builds the book's lore text from the tier and cost. A temp file's name holds neither, so
     * they come from faithInfo; otherwise they come from the first two dash-separated parts of the
     * file name. For "2-12346-1234-.rubrik" and signature 1234 it gives "Cost ", the beautified
     * 12346, then " (2-1234)", with colour codes in between.
     */
    private static String getEnchantNameFromRubrikFileName(File rubrikFile, String faithInfo, Signature signature) {
        String[] split;
        if (rubrikFile.getName().startsWith("temp"))
            split = faithInfo.split("-");
        else split = rubrikFile.getName().split("-");
        String tier = split[0];
        String cost = split[1];
        return "Cost " + ChatColor.GREEN + Numbers.beautify(Integer.parseInt(cost)) + ChatColor.GOLD + " (" + tier + "-" + signature.getIntValue() + ")";
    }

    /**
     * Returns the first file ending in "-<signature>-.rubrik" whose name starts with a tier from
     * rubrikTier down to 1, or null. Tier 0 is never searched.
     */
    private static File getRubrikFile(Signature signature, int rubrikTier) {
        File[] possibleFiles = Faith.getRubrikFromPartialName("-" + Faith.getFileNameFromSignature(signature, RUBRIK_FILE_EXTENSION));
        for (int tier = rubrikTier; tier > 0; tier--) {
            for (File possibleFile : possibleFiles) {
                if (possibleFile.getName().startsWith("" + tier)) {
                    return possibleFile;
                }
            }
        }
        return null;
    }

    static File getRubrikFileFromEnchantName(String enchant) {
        // Turns lore text back into a file name. It skips six leading characters, strips colours,
        // drops periods and commas, then rewrites "cost (tier-sig)" as "tier-cost-sig-". For
        // example, "12346 (2-1234)" becomes "2-12346-1234-", and the empty optional fourth group
        // leaves the trailing dash.
        String fileName = ChatColor.stripColor(enchant.substring(6)).replaceAll("[.,]", "").replaceAll("(\\d+) \\((\\d+)-(\\d+)[-]?(\\d+)?\\)", "$2-$1-$3-$4");
        return new File(worldFolder, fileName + RUBRIK_FILE_EXTENSION);
    }

    private static File[] getRubrikFromPartialName(String name) {
        return worldFolder.listFiles(file -> file.getName().endsWith(name));
    }

    /**
     * Deletes the rubrik file named by the first lore line that mentions rune 12's name, and logs
     * whether the delete worked. An item with no lore is left alone.
     */
    public static void deleteRubrik(ItemStack stack) {
        String rubrikFileName = null;
        ItemMeta meta = stack.getItemMeta();
        if (meta.hasLore()) {
            for (String lore : meta.getLore()) {
                if (lore.toLowerCase().contains(RuneRegistry.runeIdToRuneNameTable.get(12).toLowerCase())) {
                    rubrikFileName = Faith.getRubrikFileFromEnchantName(lore.split(":")[1]).getName();
                    break;
                }
            }
            if (rubrikFileName != null)
                if (new File(Faith.worldFolder, rubrikFileName).delete()) {
                    Logger.fine(ChatColor.GOLD + rubrikFileName + ChatColor.RED + " deleted.");
                } else Logger.fine(ChatColor.RED + "Failed to delete rubrik file named " + ChatColor.GOLD + rubrikFileName);
        }
    }

    /**
     * Removes the smallest island around the rune from the registry, leaving its blocks in place,
     * when the uses this ink gives rune 142 equal the island's radius.
     */
    public static synchronized void doubt(RuneEntity player, Rune rune) {
        int tierRadius = Runecraft_MAIN.getUses(142, rune.inkBlock, rune.metaData);
        int faithID = findFaithID(rune.origin);
        if (faithID == -1) player.sendMessage(ChatColor.RED + "Your Doubt is misplaced.");
        else {
            int radius = Faith.faithRuneList.get(faithID).getRadius();
            if (radius != tierRadius) player.sendMessage(ChatColor.RED + "Your Doubt is not of the appropriate strength.");
            // Removing the entry shifts every later index down, so no island at or after it may be moving.
            else if (movingFaithIndexes.stream().anyMatch(index -> index >= faithID)) player.sendMessage(ChatColor.RED + "This land is moving!");
            else {
                player.sendMessage(ChatColor.GREEN + "Your Doubt renders this mountain immobile.");
                Faith.faithRuneList.remove(faithID);
                Energy.clearRune(rune, 3, 3, 2, 0, -1, 0, Material.AIR, new HashSet<>());
                return;
            }
        }
    }

    /**
     * Moves the island around the rune by a vector built from fuel and ink. Rune 127 takes the
     * clicked face's direction and the tier of the held item. Other runes take the single
     * neighbouring block with a tier above 0 and move away from it. The distance is fuel tier ×
     * ink tier²: fuel tier 2 with ink tier 3 moves 18 blocks.
     */
    public static synchronized void pegasus(RuneEntity player, RuneWorld world, int faceClicked, Rune rune, int inkTier) {
        int faithID = Faith.findFaithID(rune.origin);
        if (faithID < 0) player.sendMessage(ChatColor.RED + "The land around you is not stable enough to travel.");
        else {
            if (Faith.movingFaithIndexes.contains(faithID)) {
                player.sendMessage(ChatColor.RED + "This land is already moving!");
                return;
            }
            if (Permissions.isBlockedByWard(rune.origin, Rune.WardType.Teleport)) {
                player.sendMessage(ChatColor.RED + "There is a ward enveloping this rune. It cannot move the Faith Island.");
                return;
            }
            Faith faith = Faith.faithRuneList.get(faithID);
            if (Faith.checkForOverlappingMovingIsland(faith)) {
                player.sendMessage(ChatColor.RED + "The Aether nearby is too tense!");
                return;
            }
            WorldXYZ faithCenter = faith.getOrigin();
            int radius = faith.getRadius();
            boolean fuelFound = false;
            Vector3 moveDirection = Vector3.NONE;
            if (rune.runeID == 127) {
                if(faceClicked == -1){
                    player.sendMessage(ChatColor.RED + "The Aether cannot read your mind!");
                    return;
                }
                // The held item's tier is the fuel; a tier-0 item leaves fuelFound false.
                int tier = Tiers.getTier(player.getPlayer().getInventory().getItemInMainHand().getType());
                if (tier > 0) {
                    fuelFound = true;
                    moveDirection = Vector3.around[faceClicked].multiply(tier);
                }
            } else {
                for (Vector3 vector : Vector3.around) {
                    int tier = Tiers.getTier(rune.origin.offset(vector).getBlockType());
                    if (tier > 0) {
                        // A second fuel block makes the direction ambiguous, so the rune is
                        // refused.
                        if (fuelFound) {
                            player.sendMessage(ChatColor.RED + "The Aether cannot read your mind!");
                            return;
                        } else {
                            fuelFound = true;
                            // reverse() points the move away from the side the fuel block is on.
                            moveDirection = vector.multiply(tier).reverse();
                        }
                    }
                }
            }
            // moveDirection stays NONE whenever no fuel was found, so this test comes down to
            // !fuelFound.
            if (!fuelFound && moveDirection == Vector3.NONE) {
                player.sendMessage(ChatColor.GREEN + "Activate this rune with a fuel block, or having placed fuel in a slot!");
                return;
            }
            moveDirection = moveDirection.multiply(inkTier * inkTier);
            Logger.fine(player, ChatColor.GREEN + "Distance to be travelled = " + ChatColor.GOLD + moveDirection.toString());
            WorldXYZ targetLocation = faithCenter.offset(moveDirection);
            if (Permissions.isBlockedByWard(targetLocation, Rune.WardType.Teleport)) {
                Logger.fine(player, ChatColor.RED + "Pegasus blocked by a Teleportation Ward");
                player.sendMessage(ChatColor.RED + "There is a Teleportation Ward at your destination preventing Teleportation");
            } else if ((targetLocation.getY() + radius) > world.getWorld().getMaxHeight() || (targetLocation.getY() - radius) < world.getWorld().getMinHeight())
                player.sendMessage(ChatColor.RED + "This spell may not remove materials from the mortal plane.");
            else if (!Faith.checkBannedItemsInSphere(player, faithCenter, radius)) {
                // Only the target sphere's named points are permission-checked at this stage, not
                // every block in it.
                Map.Entry<String, WorldXYZ> failPoint = Faith.permissionCheckSpherePerimeter(player, world, moveDirection, faithCenter, radius);
                if (failPoint != null) {
                    player.sendMessage(ChatColor.RED + "An unknown force is preventing you from moving to there.");
                    if (Logger.isImmersed(player.getPlayer().getUniqueId())) {
                        Logger.fine(ChatColor.RED + "Target Center " + ChatColor.GOLD + targetLocation.toString());
                        Logger.fine(ChatColor.RED + "Point " + ChatColor.GOLD + failPoint.getKey() + ChatColor.RED + " failed at " + ChatColor.GOLD + failPoint.getValue().toString());
                    }
                } else {
                    WorldXYZ targetCenter = faithCenter.offset(moveDirection);
                    // Target positions already inside the current sphere are ignored, since the
                    // island's own blocks will leave them; any other non-air block there is an
                    // obstacle.
                    Set<WorldXYZ> faithPositions = SphereUtils.getSphere(faithCenter, radius);
                    for (WorldXYZ targetPos : SphereUtils.getSphere(targetCenter, radius)) {
                        if (!faithPositions.contains(targetPos)
                                && targetPos.getMaterial() != Material.AIR
                                && targetPos.getMaterial() != Material.CAVE_AIR
                                && targetPos.getMaterial() != Material.VOID_AIR) {
                            Logger.fine(ChatColor.RED + "Obstacle is made of " + ChatColor.GOLD + targetPos.getMaterial().name() + ChatColor.RED + " and is at " + ChatColor.GOLD + targetPos.toString());
                            player.sendMessage(ChatColor.RED + "There are obstacles in your path.");
                            return;
                        }
                    }
                    new Pegasus(player, faithCenter, faithID, moveDirection, radius);
                }
            }
        }
    }

    /**
     * Loads a faith by signature like redemption does, but it also accepts an already redeemed
     * "ed" file, places the island over whatever is there, charges nothing and renames nothing.
     */
    public static synchronized void absolution(RuneEntity player, Rune rune) {
        Signature signature = new Signature(rune);
        String filename = getFileNameFromSignature(signature, FAITH_FILE_EXTENSION);
        File redemptionFile = new File(worldFolder, filename);
        Logger.fine(ChatColor.AQUA + "Trying to load faith from:" + ChatColor.GOLD + filename);
        boolean result;
        if (!redemptionFile.exists()) {
            File usedFile = new File(worldFolder, filename + "ed");
            if (usedFile.exists()) {
                redemptionFile = usedFile;
            } else {
                player.sendMessage(ChatColor.RED + "There is no Faith here. Try another Signature!");
                return;
            }
        }
        try {
            result = importFaithFromFile(redemptionFile, rune.origin, player, rune, false, false);
        } catch (NotEnoughRunicEnergyException e) {
            Logger.fine(ChatColor.RED + "Attempting to charge player for faith in absolution.");
            return;
        }
        if (result) player.sendMessage(ChatColor.GREEN + "Your Faith has been loaded!");
        else player.sendMessage(ChatColor.RED + "Your Faith could not be loaded.");
    }

    /**
     * Writes the Rune fields and then radius in a fixed order that readExternal reads back. Each
     * template enum is written as its class's simple name and constant name, for example
     * "Material|STONE".
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(runeID);
        out.writeObject(triggers);
        out.writeUTF(name);
        out.writeUTF(activationMessage);
        out.writeInt(runeTemplate.length);
        for (Enum part : runeTemplate) {
            out.writeUTF(part.getClass().getSimpleName() + "|" + part.name());
        }
        out.writeUTF(getAdminName());
        out.writeObject(origin);
        out.writeObject(destination);
        out.writeUTF(inkBlock.name());
        out.writeInt(radius);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        runeID = in.readInt();
        triggers = (HashSet) in.readObject();
        name = in.readUTF();
        activationMessage = in.readUTF();
        int runeTemplateLength = in.readInt();
        runeTemplate = new Enum[runeTemplateLength];
        for (int i = 0; i < runeTemplateLength; i++) {
            String[] parts = in.readUTF().split("\\|");
            // Only Material, RuneDimension and RuneMaterial names are rebuilt; an entry of any
            // other enum class stays null in runeTemplate.
            if (parts[0].equalsIgnoreCase("Material")) {
                runeTemplate[i] = Material.getMaterial(parts[1]);
            }
            if (parts[0].equalsIgnoreCase("RuneDimension")) {
                runeTemplate[i] = RuneDimension.getRuneDimension(parts[1]);
            }
            if (parts[0].equalsIgnoreCase("RuneMaterial")) {
                runeTemplate[i] = RuneMaterial.getRuneMaterial(parts[1]);
            }
        }
        adminName = in.readUTF();
        origin = (WorldXYZ) in.readObject();
        destination = (WorldXYZ) in.readObject();
        inkBlock = Material.getMaterial(in.readUTF());
        // Radius is read last, matching where writeExternal puts it.
        radius = in.readInt();
    }
}
