package net.zallazo.llama.runecraft.runes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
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
import net.zallazo.llama.runecraft.util.SphereUtils;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

public class Faith {
    public static final int ANIMATION_TICK_RATE = 7;

    private static final String FAITH_FILE_EXTENSION=".faith";
    private static final String RUBRIK_FILE_EXTENSION=".rubrik";
    private static final File worldFolder=RuneWorld.defaultWorld().getWorldFolder();

    /** A list of faith rune locations. Structure: { x, y, z, radius, world id} */
    public static final List<int[]> faithRuneList=new LinkedList<>();
    /**
     * Holds positions in faithRuneList, not copies of entries. Removing an entry from
     * faithRuneList shifts every later position down by one.
     */
    public static Set<Integer> movingFaithIndexes=new HashSet<>();

    private static Map.Entry<String, WorldXYZ> permissionCheckSpherePerimeter(RuneEntity player, RuneWorld world,
                                                                              Vector3 moveDirection, WorldXYZ faithLocation,
                                                                              int radius) {
        // Only the target sphere's cardinal points and its centre are tested, not every block.
        WorldXYZ sphereCenter=faithLocation.offset(moveDirection);
        HashMap<String, WorldXYZ> perimeter= SphereUtils.getSphereCardinalPointsWithNames(sphereCenter, radius);
        perimeter.put("Center", sphereCenter);

        // Returns the first failing point. HashMap order decides which one is reported.
        for (Map.Entry<String, WorldXYZ> offset : perimeter.entrySet()) {
            if (!world.tryBlockBreak(player, offset.getValue())) {
                Logger.fine(ChatColor.RED+"Failed at tryBlockBreak");
                return offset;
            }

            if (!world.canPlaceBlock(player, offset.getValue(), new MaterialData(Material.STONE))) {
                Logger.fine(ChatColor.RED+"Failed at canPlaceBlock");
                return offset;
            }
        }

        return null;
    }

    private static String getFileNameFromSignature(Signature signature, String extension) {
        // For example, signature blockTypes 3 and metaData 4 give "3-4.faith".
        return signature.blockTypes + "-" + signature.metaData + extension;
    }

    /** Check for materials that may not be moved, and for doors cut in half by the sphere edge. */
    static boolean checkBannedItemsInSphere(RuneEntity player, WorldXYZ center, int radius) {
        Set<WorldXYZ> faithLocations=SphereUtils.getSphere(center, radius);
        Set<Material> doors=new HashSet<>();
        doors.add(Material.ACACIA_DOOR);
        doors.add(Material.DARK_OAK_DOOR);
        doors.add(Material.WOOD_DOOR);
        doors.add(Material.SPRUCE_DOOR);
        doors.add(Material.BIRCH_DOOR);
        doors.add(Material.JUNGLE_DOOR);
        doors.add(Material.IRON_DOOR);

        for (WorldXYZ location : faithLocations) {
            // A door passes only when its other half is also inside the sphere. Data 8 and above
            // is the upper half, which needs the block below; lower halves need the block above.
            if (Permissions.moveAllowed(location.getMaterial())
                    && (!doors.contains(location.getMaterial())
                        || (location.getMaterialData().getData() < 8
                                || SphereUtils.radiusCheck(center, location.offset(Vector3.DOWN), radius))
                            && (location.getMaterialData().getData() >= 8
                                || SphereUtils.radiusCheck(center, location.offset(Vector3.UP), radius)))) {
                continue;
            }

            player.sendMessage(ChatColor.RED+"The Aether has rejected your greedy request.");

            Logger.fine(ChatColor.RED+"Banned item ["+ChatColor.GOLD+location.getMaterial()+ChatColor.RED+"] is at "+ChatColor.GOLD+location.toString());
            return true;
        }

        return false;
    }

    private static boolean checkSpawners(RuneEntity player, WorldXYZ center, int radius) {
        Set<WorldXYZ> faithLocations=SphereUtils.getSphere(center, radius);
        Set<Material> spawners=new HashSet<>();
        spawners.add(Material.MOB_SPAWNER);

        for (WorldXYZ location : faithLocations) {
            if (spawners.contains(location.getMaterial())) {
                if ((location.getMaterialData().getData() >= 8
                                && !SphereUtils.radiusCheck(center, location.offset(Vector3.DOWN), radius))
                        || (location.getMaterialData().getData() < 8
                                && !SphereUtils.radiusCheck(center, location.offset(Vector3.UP), radius))) {
                    player.sendMessage(
                            ChatColor.RED+"The Aether will not allow you to move Spawners to the Nether.");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @param faithIsland The faithisland to check for overlap against
     * @return true if a moving faith island overlaps with argument faithIsland
     */
    private static boolean checkForOverlappingMovingIsland(int[] faithIsland) {
        for (int faithID : movingFaithIndexes) {
            int[] faithArgs=faithRuneList.get(faithID);

            // A world id of -1 on either side matches every world.
            if (faithArgs[4] != -1 && faithIsland[4] != -1 && faithArgs[4] != faithIsland[4]) {
                continue;
            }

            // Two islands overlap when their centres are closer than r1 + r2 + 1. For example,
            // radii 5 and 7 give 13.
            if (Runecraft_MAIN.radiusCheck(faithIsland[0], faithIsland[1], faithIsland[2], faithArgs[0], faithArgs[1],
                    faithArgs[2], faithArgs[3] + faithIsland[3] + 1)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Find the smallest Faith containing the given location.
     *
     * @param location any location
     * @return returns a faithID associated with a faith region that contains the specified location, or -1 if there is none.
     */
    public static int findFaithID(WorldXYZ location) {
        int faithID=-1;
        int[] smallest={ 0, 0, 0, Integer.MAX_VALUE, 0 };

        for (int i=0; i < faithRuneList.size(); i++) {
            int[] faith=faithRuneList.get(i);
            int faithWorldID=faith[4];
            if (faithWorldID == location.getRuneWorldId()
                    && location.getDistance(new WorldXYZ(faith[0], faith[1], faith[2], faithWorldID)) <= faith[3]) {
                // The comparison is strict, so on equal radii the earliest index wins. An empty
                // list returns -1.
                if (faith[3] < smallest[3]) {
                    smallest=faith;
                    faithID=i;
                }
            }
        }

        if (smallest != null && faithID > -1) {
            Logger.fine(ChatColor.GREEN+"Connected island "+ChatColor.GOLD+faithID+ChatColor.GREEN+" is at ["+ChatColor.GOLD+smallest[0]
                    +","+smallest[1]+","+smallest[2]+ChatColor.GREEN+"]"+", radius ["+ChatColor.GOLD+smallest[3]+ChatColor.GREEN+"]");
        }

        return faithID;
    }

    /**
     * Calculate the energy cost to export to rubrik or redemption file.
     * Formula per faith is 5 * (2e) ^ (faith tier) + gold block energy, plus the sum of energy of materials
     *
     * @return Returns the Energy cost to export faith into file.
     */
    private static float calculateFaithCost(Set<Integer> faithIDList, List<WorldXYZ> hardBlockLocations,
                                            List<WorldXYZ> softBlockLocations,
                                            List<InventoryHolder> containers) {
        float energyCost=0.0f;

        for (Integer faithID : faithIDList) {
            int radius=faithRuneList.get(faithID)[3];
            int tierOfFaith=getTierFromRadius(radius);

            if (tierOfFaith != -1) {
                // 5.43656365691809 is 2e. For example, tier 2 costs about 5 * 29.56 = 147.8, plus
                // one gold block.
                energyCost+=
                        Math.pow(5.43656365691809, tierOfFaith)*5.0
                            + Tiers.getEnergy(Material.GOLD_BLOCK);
            } else {
                // A radius not listed in the uses table gives tier -1 and is charged the flat base
                // of 5.
                energyCost+=5.0f+Tiers.getEnergy(Material.GOLD_BLOCK);
            }
        }

        List<WorldXYZ> blockLocations=new ArrayList<>(hardBlockLocations);
        blockLocations.addAll(softBlockLocations);

        for (WorldXYZ blockLocation : blockLocations) {
            MaterialData materialData=blockLocation.getMaterialData();

            //Exclude materials that shouldn't be copied with faith.
            if (Permissions.creationAllowed(materialData.getItemType())) {
                // Blocks that may not be created add nothing to the cost.
                energyCost+=Tiers.getEnergy(materialData);
            }
        }

        for (InventoryHolder container : containers) {
            energyCost+=Energy.getNoEntropyContainerWorth(container);
        }

        return energyCost;
    }

    /**
     *
     * This extracts a Position/Hex Rune from a faith region in an un-assignable way.
     *
     * @param runeMap A Map of WorldXYZ -> Rune associations that is to be extracted from.
     * @param faithCenter The center of the faith point.
     * @param radius The radius of the Faith.
     * @return a Map of Vector3->Rune relative to the faith center
     */
    public static Map<Vector3, Rune> extractRuneInfo(Map<WorldXYZ, Rune> runeMap, WorldXYZ faithCenter, int radius) {
        Map<Vector3, Rune> extractedRunes=new HashMap<>();
        Set<WorldXYZ> faithLocations=SphereUtils.getSphere(faithCenter, radius);

        for (WorldXYZ currentLocation : faithLocations) {
            // Matched runes are removed from runeMap, so they stop existing at their old place.
            if (runeMap.containsKey(currentLocation)) {
                Rune extractedRune=runeMap.get(currentLocation);
                Vector3 relativePosition=new Vector3(faithCenter, currentLocation);
                extractedRunes.put(relativePosition, extractedRune);
                runeMap.remove(currentLocation);
            }
        }

        return extractedRunes;
    }

    /**
     *
     * This extracts runes stored as int[] arguments from a faith region, removing them from the list.
     *
     * @param runeList A List of int[] with rune arguments.
     * @param xIndex the index of the X value in the int[] rune arguments
     * @param yIndex the index of the Y value in the int[] rune arguments
     * @param zIndex the index of the Z value in the int[] rune arguments
     * @param worldIDIndex The index of the world ID value in the int[] rune arguments.
     * @param faithCenter The center of the faith point.
     * @param radius The radius of the Faith.
     * @return a Map of Vector3->int[] relative to the faith center
     */
    public static Map<Vector3, int[]> extractRunes(List<int[]> runeList, int xIndex, int yIndex, int zIndex, int worldIDIndex, WorldXYZ faithCenter, int radius) {
        Map<Vector3, int[]> runesInFaith = new HashMap<>();
        int runeWorldID = faithCenter.worldID();
        Iterator<int[]> iterator = runeList.iterator();

        while (iterator.hasNext()) {
            int[] runeArguments = iterator.next();

            if (runeArguments[worldIDIndex] == runeWorldID) {
                WorldXYZ runeLocation = new WorldXYZ(runeArguments[xIndex], runeArguments[yIndex], runeArguments[zIndex], runeArguments[worldIDIndex]);

                if (faithCenter.distance(runeLocation) <= radius) {
                    Vector3 relativePosition = new Vector3(faithCenter, runeLocation);
                    runesInFaith.put(relativePosition, runeArguments);
                    // Each matched entry is removed from runeList through the iterator. The same
                    // int[] is stored in the result.
                    iterator.remove();
                }
            }
        }

        return runesInFaith;
    }

    public static Map<Vector3, RunePoint> extractRunesRunePoint(List<RunePoint> runeList, WorldXYZ faithCenter, int radius) {
        Map<Vector3, RunePoint> runesInFaith = new HashMap<>();
        int runeWorldID = faithCenter.worldID();
        Iterator<RunePoint> iterator = runeList.iterator();

        while (iterator.hasNext()) {
            RunePoint runeArguments = iterator.next();

            if (runeArguments.getCords().getRuneWorld().getWorldId() == runeWorldID) {
                WorldXYZ runeLocation = new WorldXYZ(runeArguments.getCords().x(), runeArguments.getCords().y(), runeArguments.getCords().z(), runeArguments.getCords().getRuneWorld().getWorldId());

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
     * Returns all pad runes within a faith region the same way that extractRunes does, but does not delete them.
     *
     * @param faithCenter The authoritative center of the Faith.
     * @param radius The radius of the Faith.
     * @return a Map of Vector3->int[] relative to the faith center
     */
    public synchronized static Map<Vector3, int[]> extractPadRunes(WorldXYZ faithCenter, int radius) {
        int xIndex=1;
        int yIndex=2;
        int zIndex=3;
        int worldIDIndex=4;

        ArrayList<WorldXYZ> pads=new ArrayList<>();
        Map<Vector3, int[]> runesInFaith = new HashMap<>();
        int runeWorldID = faithCenter.worldID();

        for (int[] runeArguments : RunePad.runePadList) {
            if (runeArguments[worldIDIndex] == runeWorldID) {
                WorldXYZ padLocation =
                        new WorldXYZ(runeArguments[xIndex], runeArguments[yIndex], runeArguments[zIndex],
                                runeArguments[worldIDIndex]);

                if (faithCenter.distance(padLocation) <= radius) {
                    Vector3 relativePosition=new Vector3(faithCenter, padLocation);
                    runesInFaith.put(relativePosition, runeArguments);
                }
            }
        }

        for (WorldXYZ p : pads) {
            RunePad.removeRunePad(p);
        }

        return runesInFaith;
    }

    /**
     * This method writes faith point to file, then removes it from memory and clears its blocks.
     *
     * @param file The file to write to.
     * @param faithIDList list of faith registration numbers
     * @param player The player who is doing this
     * @param isRubrik whether a rubrik of faith or a serialized fiath
     * @return Returns a string with tier+"-"+cost, describing the faith, or null on failure
     */
    private static String exportFaithToFile(File file, Set<Integer> faithIDList, RuneEntity player, boolean isRubrik) {
        WorldXYZ playerLocation=player.getPos();

        int faithWritingVersion=1;
        // Faiths are ordered by radius alone, so two faiths with the same radius count as one and
        // only the first is kept. first() is the smallest faith and throws on an empty set, so
        // faithIDList must hold at least one ID.
        TreeSet<Integer[]> faithList=new TreeSet<>(Comparator.comparingInt(faith -> faith[3]));

        for (Integer faithID : faithIDList) {
            faithList.add(ArrayUtils.toObject(faithRuneList.get(faithID)));
        }

        //Get the appropriate information from the faith List.
        Integer[] faith=faithList.first();
        WorldXYZ faithCenter=decodeFaithLocation(ArrayUtils.toPrimitive(faith));
        int radius=faith[3];
        // exportInfo becomes "tier-cost", for example "2-1500". A radius missing from the uses
        // table gives tier -1.
        String exportInfo=""+getTierFromRadius(radius);

        HashMap<Vector3, RunecraftBlock> blocks=new HashMap<>();
        List<WorldXYZ> hardBlockLocations=new ArrayList<>();
        HashMap<Vector3, RunecraftBlock> softBlocks=new HashMap<>();
        List<WorldXYZ> softBlockLocations=new ArrayList<>();
        List<InventoryHolder> containers=new ArrayList<>();

        Map<Vector3, Rune> extractedPositionRunes=extractRuneInfo(Runecraft_MAIN.positionRune, faithCenter, radius);
        Map<Vector3, Rune> extractedCurseRunes=extractRuneInfo(Runecraft_MAIN.hexRune, faithCenter, radius);
        Map<Vector3, int[]> extractedWaypoints=extractRunes(Runecraft_MAIN.waypointRuneList, 2, 3, 4, 5, faithCenter, radius);
        Map<Vector3, int[]> extractedTeleports=extractRunes(Runecraft_MAIN.teleportRuneList, 0, 1, 2, 3, faithCenter, radius);
        Map<Vector3, int[]> extractedPadRunes=extractRunes(RunePad.runePadList, 1, 2, 3, 4, faithCenter, radius);
        Map<Vector3, int[]> extractedLogicDestinations =
            extractRunes(Runecraft_MAIN.logicDestinationRuneList, 0, 1, 2, 3, faithCenter, radius);

        // This loop gets and stores ALL blocks within faith into memory.
        Set<WorldXYZ> faithLocations=SphereUtils.getSphere(faithCenter, radius);

        for (WorldXYZ currentLocation : faithLocations) {
            Vector3 relativeLocation=new Vector3(faithCenter, currentLocation);
            Block block=currentLocation.getBlock();

            if (block.isEmpty()) { continue; }
            // A rubrik skips materials that may not be created. Salvation saves every non-empty
            // block.
            if (!isRubrik || Permissions.creationAllowed(block.getType())) {
                // Attached blocks are kept apart so that import can place them after the solid
                // blocks.
                if (Runecraft_MAIN.isAttachedBlock(block.getTypeId())) {
                    softBlocks.put(relativeLocation, new RunecraftBlock(block, faithCenter));
                    softBlockLocations.add(currentLocation);
                } else {
                    if (block.getState() instanceof InventoryHolder) {
                        containers.add((InventoryHolder)block.getState());
                    }

                    blocks.put(relativeLocation, new RunecraftBlock(block, faithCenter));
                    hardBlockLocations.add(currentLocation);
                }
            }
        }

        // Set up streams
        try {
            FileOutputStream fileOutputStream=new FileOutputStream(file);
            ObjectOutputStream out=new ObjectOutputStream(fileOutputStream);
            // The file layout is fixed: version int, cost float, faith count, one Integer[] per
            // faith, the player offset, then the nine maps in this order. importFaithFromFile
            // reads them back in the same order and accepts only version 1, so any change here
            // must be made on both sides and needs a new version number.
            out.writeInt(faithWritingVersion);

            //calculate costs of write & clear blocks
            float faithCost=calculateFaithCost(faithIDList, hardBlockLocations, softBlockLocations, containers);
            exportInfo+="-"+Math.round(faithCost);
            out.writeFloat(faithCost);
            out.writeInt(faithList.size());

            for (Integer[] part : faithList) {
                out.writeObject(part);
            }

            out.writeObject(new Vector3(faithCenter, playerLocation));
            out.writeObject(blocks);
            out.writeObject(softBlocks);
            out.writeObject(extractedPositionRunes);
            out.writeObject(extractedCurseRunes);
            out.writeObject(extractedWaypoints);
            out.writeObject(extractedTeleports);
            out.writeObject(extractedPadRunes);
            out.writeObject(extractedLogicDestinations);

            // Close the streams
            out.close();
            fileOutputStream .close();
        } catch (IOException ioException) {
            ioException.printStackTrace();
            Logger.fine(ChatColor.RED+"IOException on exportFaith");

            //clean up bad file
            try {
                if (file.exists()) {
                    boolean deleted=file.delete();
                    Logger.fine(ChatColor.RED+"File "+deleted+" was deleted;");
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                Logger.fine(ChatColor.RED+"No permissions to delete file after IOException!.");
            }

            return null;
        }

        //Once the export to file is successful, remove it from runtime memory.
        //Highest index first, so the remaining indexes stay valid.
        List<Integer> sortedFaithIDs=new ArrayList<>(faithIDList);
        sortedFaithIDs.sort(Comparator.reverseOrder());

        for (int faithID : sortedFaithIDs) {
            faithRuneList.remove(faithID);
        }

        // Inventories are emptied before their blocks are cleared, so the items exist only in the
        // saved file.
        for (InventoryHolder container : containers) {
            container.getInventory().clear();
        }

        // Attached blocks are cleared before the solid blocks that hold them.
        for (WorldXYZ softBlockLocation : softBlockLocations) {
            softBlockLocation.clear(false);
        }

        for (WorldXYZ hardBlockLocation : hardBlockLocations) {
            hardBlockLocation.clear(false);
        }

        return exportInfo;
    }

    /**
     * Load a faith point written by exportFaithToFile and place it above the given location.
     */
    static boolean importFaithFromFile(File file, WorldXYZ location, RuneEntity player,
                                       Rune rune, boolean payingForFaithBlocks,
                                       boolean checkingObstacles) throws NotEnoughRunicEnergyException {
        // Set up streams
        try {
            FileInputStream inputStream=new FileInputStream(file);
            // Classes are resolved through the plugin's loader, so types written by this plugin
            // can be found when the file is read back.
            ObjectInputStream in=new ObjectInputStream(inputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    return Class.forName(desc.getName(), false, Runecraft.self.getLoader());
                }
            };

            // Check whether the faith was made with the same version
            int version=in.readInt();
            // Only version 1 files are read; any other value returns false before energy is
            // checked or anything is placed.
            if (version != 1) {
                Logger.fine(ChatColor.RED+"Invalid .faith file version!");
                return false;
            }

            // Deserialize data from file
            float energyCost=in.readFloat();
            int playerEnergy=EnergyReservoir.get(player).getEnergy();

            // The check runs before any block is placed, so a player who cannot pay leaves the
            // world unchanged. Creative players and free imports skip it.
            if (payingForFaithBlocks && playerEnergy < energyCost && !player.isCreative()) {
                throw new NotEnoughRunicEnergyException(energyCost);
            }

            SortedSet<Integer[]> faithList=new TreeSet<>(Comparator.comparingInt(faith -> faith[3]));

            int setSize=in.readInt();

            for (int i=0; i < setSize; i++) {
                faithList.add((Integer[])in.readObject());
            }

            //Move the smallest faith to the new location
            Integer[] faith=faithList.first();
            faith[0]=location.x();
            // The smallest faith is re-centred so its sphere sits just above the target. For
            // example, location y 64 with radius 5 gives centre y 70, and the lowest sphere block
            // is at y 65.
            faith[1]=location.y()+faith[3]+1;
            faith[2]=location.z();
            faith[4]=location.worldID();

            RuneWorld world=RuneWorld.getWorldById(location.worldID());
            int radius=faith[3];
            WorldXYZ faithCenter=new WorldXYZ(location.x(), location.y() + radius + 1, location.z(), location.worldID());

            // These reads must follow the write order in exportFaithToFile exactly; each cast
            // assumes the object in that slot.
            Vector3 playerRelativeLocation=(Vector3)in.readObject();
            HashMap<Vector3, RunecraftBlock> blocks=(HashMap<Vector3, RunecraftBlock>)in.readObject();
            HashMap<Vector3, RunecraftBlock> softBlocks=(HashMap<Vector3, RunecraftBlock>)in.readObject();
            HashMap<Vector3, Rune> importedPositionRunes=(HashMap<Vector3, Rune>)in.readObject();
            HashMap<Vector3, Rune> importedCurseRunes=(HashMap<Vector3, Rune>)in.readObject();
            HashMap<Vector3, int[]> importedWaypoints=(HashMap<Vector3, int[]>)in.readObject();
            HashMap<Vector3, int[]> importedTeleports=(HashMap<Vector3, int[]>)in.readObject();
            HashMap<Vector3, int[]> importedPadRunes=(HashMap<Vector3, int[]>)in.readObject();
            HashMap<Vector3, int[]> importedLogicDestinations=(HashMap<Vector3, int[]>)in.readObject();

            // Close streams
            in.close();
            inputStream.close();

            // All locations within the faith.
            Set<WorldXYZ> faithLocations=SphereUtils.getSphere(faithCenter, radius);

            // First *check* for obstacles
            if (checkingObstacles && checkForObstacles(player, faithLocations)) { return false; }

            for (Integer[] faithArgs : faithList) {
                // Every faith in the file shared one centre, so each takes the new centre and world.
                faithArgs[0]=faith[0];
                faithArgs[1]=faith[1];
                faithArgs[2]=faith[2];
                faithArgs[4]=faith[4];
                faithRuneList.add(ArrayUtils.toPrimitive(faithArgs));

                //calculate costs of write & spend
                int tierOfFaith=getTierFromRadius(faithArgs[3]);

                if (payingForFaithBlocks) {
                    Energy.spendPlayerEnergy(player,
                        (float)Math.pow(5.43656365691809, tierOfFaith)*5.0F
                                  + Tiers.getEnergy(Material.GOLD_BLOCK));
                }
            }

            // The player is placed at the same offset from the centre that they had when the faith
            // was saved.
            player.getPlayer().teleport(faithCenter.offset(playerRelativeLocation));

            for (WorldXYZ currentLocation : faithLocations) {
                Vector3 relativeLocation=new Vector3(faithCenter, currentLocation);

                RunecraftBlock block=blocks.get(relativeLocation);
                if (block != null) {
                    if (payingForFaithBlocks) {
                        block.setPayingBlockWithRelativeLocation(player, rune, faithCenter);
                    } else {
                        block.setBlockWithRelativeLocation(faithCenter);
                    }
                }

                importPersistentRune(Runecraft_MAIN.positionRune, currentLocation, faithCenter,
                        importedPositionRunes.get(relativeLocation));
                importPersistentRune(Runecraft_MAIN.hexRune, currentLocation, faithCenter,
                        importedCurseRunes.get(relativeLocation));

                //waypoints
                int[] importedWaypoint=importedWaypoints.get(relativeLocation);
                if (importedWaypoint != null) {
                    importedWaypoint[2]=currentLocation.x();
                    importedWaypoint[3]=currentLocation.y();
                    importedWaypoint[4]=currentLocation.z();
                    importedWaypoint[5]=world.getWorldId();

                    WorldXYZ waypointLocation=new WorldXYZ(importedWaypoint[2], importedWaypoint[3],
                            importedWaypoint[4], importedWaypoint[5]);
                    Logger.fine(ChatColor.GREEN+"Waypoint set at "+ChatColor.GOLD+waypointLocation.toString()+ChatColor.GREEN+" signature: "+ChatColor.GOLD+importedWaypoint[0]+", "+importedWaypoint[1]);

                    // A waypoint signature may be registered only once. An imported waypoint whose
                    // signature is taken is discarded.
                    if (Runecraft_MAIN.getWaypointArgumentsBySignature(new Signature(importedWaypoint[0], importedWaypoint[1]), player) == null) {
                        Runecraft_MAIN.waypointRuneList.add(importedWaypoint);
                    } else {
                        player.sendMessage(ChatColor.RED+"Your Waypoint at "+ChatColor.GOLD+waypointLocation.toString()+ChatColor.RED+" has been discarded as the signature was already taken!");
                        Logger.fine(ChatColor.RED+"Waypoint at "+ChatColor.GOLD+waypointLocation.toString()+ChatColor.RED+" discarded!");
                    }
                }

                //teleports
                int[] importedTeleport=importedTeleports.get(relativeLocation);
                if (importedTeleport != null) {
                    importedTeleport[0]=currentLocation.x();
                    importedTeleport[1]=currentLocation.y();
                    importedTeleport[2]=currentLocation.z();
                    importedTeleport[3]=world.getWorldId();
                    Runecraft_MAIN.teleportRuneList.add(importedTeleport);
                }

                //Pad Runes
                int[] importedPadRune=importedPadRunes.get(relativeLocation);
                if (importedPadRune != null) {
                    importedPadRune[1]=currentLocation.x();
                    importedPadRune[2]=currentLocation.y();
                    importedPadRune[3]=currentLocation.z();
                    importedPadRune[4]=world.getWorldId();
                    RunePad.runePadList.add(importedPadRune);
                }

                //Logic Destinations
                int[] importedLogicDestination=importedLogicDestinations.get(relativeLocation);
                if (importedLogicDestination != null) {
                    importedLogicDestination[0]=currentLocation.x();
                    importedLogicDestination[1]=currentLocation.y();
                    importedLogicDestination[2]=currentLocation.z();
                    importedLogicDestination[3]=world.getWorldId();
                    Runecraft_MAIN.logicDestinationRuneList.add(importedLogicDestination);
                }
            }

            // Attached blocks are placed only after every solid block exists, so they have
            // something to rest on.
            for (WorldXYZ currentLocation : faithLocations) {
                Vector3 relativeLocation=new Vector3(faithCenter, currentLocation);
                RunecraftBlock softBlock=softBlocks.get(relativeLocation);

                if (softBlock == null) { continue; }
                if (payingForFaithBlocks) {
                    softBlock.setPayingBlockWithRelativeLocation(player, rune, faithCenter);
                } else {
                    softBlock.setBlockWithRelativeLocation(faithCenter);
                }
            }

            // Inventories are filled last, after every container block has been placed.
            for (WorldXYZ currentLocation : faithLocations) {
                Vector3 relativeLocation=new Vector3(faithCenter, currentLocation);
                RunecraftBlock block=blocks.get(relativeLocation);

                if (block == null || !block.hasInventory()) { continue; }
                if (payingForFaithBlocks) {
                    block.doPaidInventory(player, faithCenter);
                } else {
                    block.doInventory();
                }
            }

            return true;
        } catch (ClassNotFoundException|IOException e) {
            Logger.fine(ChatColor.RED+"Error importing faith from file.");
            e.printStackTrace();
            return false;
        }
    }

    private static int getTierFromRadius(int radius) {
        // The tier is the position of the radius in rune 142's uses list, or -1 if the radius is
        // not listed.
        return RuneRegistry.runeUsesTable.get(RuneRegistry.runeIdToRuneNameTable.get(142)).indexOf(radius);
    }

    private static void importPersistentRune(Map<WorldXYZ, Rune> runeList, WorldXYZ location, WorldXYZ faithCenter,
                                             Rune rune) {
        if (rune != null) {
            // A clone is registered at location, its place around the new centre, keeping its
            // facing and given the target world. The saved origin is absolute, so only its face is
            // reused.
            Rune newRune=rune.clone();
            newRune.setOrigin(location.copyWithNewFacing(newRune.origin.face));
            newRune.setWorldID(location.worldID());
            runeList.put(newRune.origin, newRune);
        }
    }

    /**
     * Checks a section of three blocks to determine if they match the specifications of a signature point.
     * The reference block is at <tt>center + (dx1,dy1,dz1)</tt>; the checked blocks are at
     * <tt>center + 2*(dx1,dy1,dz1) + i*(dx2,dy2,dz2)</tt> for i from -1 to 1.<br>
     * If the reference is tier zero, all checked blocks must be tier zero; otherwise they must equal the reference.
     *
     * @param center The rune origin
     * @param dx1 x offset of the reference block, relative to center.
     * @param dy1 y offset of the reference block, relative to center.
     * @param dz1 z offset of the reference block, relative to center.
     * @param dx2 x step along the checked section.
     * @param dy2 y step along the checked section.
     * @param dz2 z step along the checked section.
     * @return Whether the detected shape from the specified reference point, aligns with the shape of pattern.
     */
    private static boolean checkSignatureSection(WorldXYZ center,
            int dx1, int dy1, int dz1, int dx2, int dy2, int dz2) {
        //Set up some initial variables
        WorldXYZ reference=center.offset(dx1, dy1, dz1);
        MaterialData block=reference.getMaterialData();
        boolean referenceIsTierZero=Tiers.getTier(block) == 0;

        //Loop through the blocks from -1 to 1, and offset the signature pattern based on this value
        for (int i=-1; i <= 1; i++) {
            // For the call (1,0,0,0,0,1), the reference block is at centre + (1,0,0) and the
            // checked blocks are at (2,0,-1), (2,0,0) and (2,0,1).
            WorldXYZ checkThis=center.offset(2*dx1 + i*dx2, 2*dy1 + i*dy2, 2*dz1 + i*dz2);
            MaterialData checkBlock=checkThis.getMaterialData();

            //Reference is signature, checkBlock is not signature, return false
            if (referenceIsTierZero) {
                if (Tiers.getTier(checkBlock) != 0) {
                    return false;
                }
            } else {
                //Reference is not signature, but data found was different, return false
                if (!block.equals(checkBlock)) {
                    return false;
                }
            }

            //All is fine otherwise.
        }

        return true;
    }

    /**
     * Check whether the anchor point has a signature server side with a "guess-n-check" algorithm
     */
    public static boolean checkFaithPointSignature(Rune rune) {
        switch (rune.runeID) {
            case 116:
                // Each case checks the four sides of the rune in one plane: XZ for 116, XY for 151
                // and YZ for 152.
                return checkSignatureSection(rune.origin, 1, 0, 0, 0, 0, 1)
                        && checkSignatureSection(rune.origin, -1, 0, 0, 0, 0, 1)
                        && checkSignatureSection(rune.origin, 0, 0, 1, 1, 0, 0)
                        && checkSignatureSection(rune.origin, 0, 0, -1, 1, 0, 0);
            case 151:
                return checkSignatureSection(rune.origin, 1, 0, 0, 0, 1, 0)
                        && checkSignatureSection(rune.origin, -1, 0, 0, 0, 1, 0)
                        && checkSignatureSection(rune.origin, 0, 1, 0, 1, 0, 0)
                        && checkSignatureSection(rune.origin, 0, -1, 0, 1, 0, 0);
            case 152:
                return checkSignatureSection(rune.origin, 0, 1, 0, 0, 0, 1)
                        && checkSignatureSection(rune.origin, 0, -1, 0, 0, 0, 1)
                        && checkSignatureSection(rune.origin, 0, 0, 1, 0, 1, 0)
                        && checkSignatureSection(rune.origin, 0, 0, -1, 0, 1, 0);
            default:
                Logger.fine(ChatColor.RED+"checkFaithPoint called on non faithpoint rune: "+ChatColor.GOLD+rune.runeID);
                // Any other rune id passes without a check.
                return true;
        }
    }

    public static void redemption(RuneEntity player, Rune rune) {
        Signature signature = new Signature(rune);
        String filename=getFileNameFromSignature(signature, ".faith");

        Logger.fine(ChatColor.AQUA+"Trying to load faith from:"+ChatColor.GOLD+filename);

        if (!(new File(worldFolder, filename)).exists()) {
            // A redeemed faith file keeps its name with "ed" appended, for example "3-4.faithed".
            if ((new File(worldFolder, filename+"ed")).exists()) {
                player.sendMessage(ChatColor.RED+"This Faith has already been redeemed!");
            } else {
                player.sendMessage(ChatColor.RED+"There is no Faith here. Try another Signature!");
            }

            return;
        }

        File redemptionFile=new File(worldFolder, getFileNameFromSignature(signature, FAITH_FILE_EXTENSION));
        boolean result;

        try {
            // Redemption places blocks without charging and checks the target for obstacles first.
            result=importFaithFromFile(redemptionFile, rune.origin, player, rune, false, true);

            //Rename the file so the same Faith cannot be redeemed again.
            File Faithed=new File(worldFolder, getFileNameFromSignature(signature, FAITH_FILE_EXTENSION)+"ed");

            boolean renameSuccess=false;

            // A failed import keeps the file, so the Faith can still be redeemed later.
            if (result && Faithed.exists()) {
                if (Faithed.delete() && redemptionFile.renameTo(Faithed)) {
                    renameSuccess=true;
                }
            } else if (result) {
                if (redemptionFile.renameTo(Faithed)) {
                    renameSuccess=true;
                }
            }

            if (renameSuccess) {
                Logger.fine(ChatColor.GREEN+"File renaming successful!");
            } else if (result) {
                Logger.fine(ChatColor.RED+"File renaming failed!");
            }
        } catch (NotEnoughRunicEnergyException e) {
            Logger.fine(ChatColor.RED+"Attempting to charge player for faith in redemption.");
            return;
        }

        if (result) {
            player.sendMessage(ChatColor.GREEN+"Your Faith has been loaded!");
        } else {
            player.sendMessage(ChatColor.RED+"Your Faith could not be loaded.");
        }
    }

    public static void salvation(RuneEntity player, Rune rune) {
        player.sendMessage(ChatColor.GREEN+"Starting Salvation.");

        Set<Integer> faithIDList=new HashSet<>();
        Set<Integer> faithRadii=new HashSet<>();

        //find first faith point
        int smallestFaithID=findFaithID(rune.origin);

        if (smallestFaithID == -1) {
            player.sendMessage(ChatColor.RED+"The land around you is not stable enough to be saved.");
            return;
        }

        int[] smallestFaith=faithRuneList.get(smallestFaithID);
        WorldXYZ smallestFaithLocation=decodeFaithLocation(smallestFaith);
        faithRadii.add(smallestFaith[3]);
        faithIDList.add(smallestFaithID);

        //Find all the faith that share the center of the first faith
        for (int i=0; i < faithRuneList.size(); i++) {
            int[] faith=faithRuneList.get(i);

            if (faith[4] != rune.worldID()) { continue; }
            WorldXYZ faithLocation=decodeFaithLocation(faith);

            int faithRadius=faith[3];

            // This check runs before the centre test, so a moving island anywhere in this world
            // stops the salvation.
            if (movingFaithIndexes.contains(i)) {
                player.sendMessage(ChatColor.RED+"This land is moving!");
                return;
            }

            // Only faiths sharing the smallest faith's centre are taken, one per radius. This also
            // prevents the radius-keyed TreeSet in export from dropping any of them.
            if (!smallestFaithLocation.equals(faithLocation) || faithRadii.contains(faithRadius)) { continue; }
            int faithID=faithRuneList.indexOf(faith);
            faithIDList.add(faithID);
            faithRadii.add(faithRadius);

            Logger.fine(player, ChatColor.GREEN+"Connected island is ["+ChatColor.GOLD+faithLocation.toString()+ChatColor.GREEN+"]"
                    +", radius ["+ChatColor.GOLD+faith[3]+ChatColor.GREEN+"]");
        }

        if (faithIDList.size() == 0) {
            player.sendMessage(ChatColor.RED+"The land around you is not stable enough to be saved.");
            return;
        }

        // Write the File
        Signature signature = new Signature(rune);
        String filename=getFileNameFromSignature(signature, FAITH_FILE_EXTENSION);
        // Only a ".faith" file blocks the signature, so a signature whose faith was redeemed can
        // be saved again.
        boolean exists=(new File(worldFolder, filename)).exists();

        Logger.fine(ChatColor.GREEN+"Trying to save faith to file called: "+ChatColor.GOLD+filename);

        if (exists) {
            player.sendMessage(ChatColor.RED+"This Signature already has been used. Try another!");
            return;
        }

        File FaithOut=new File(worldFolder, getFileNameFromSignature(signature, FAITH_FILE_EXTENSION));

        if (exportFaithToFile(FaithOut, faithIDList, player, false) != null) {
            player.sendMessage(ChatColor.GREEN+"Your Faith has been saved!");
        } else {
            player.sendMessage(ChatColor.RED+"There was an error saving your Faith.");
        }
    }

    public static WorldXYZ decodeFaithLocation(int[] faith) {
        return new WorldXYZ(faith[0], faith[1], faith[2], faith[4]);
    }

    /**
     * Returns false for ink 41 or when bedrock is in range, true after any other refusal, and null
     * only after a new island has been registered.
     */
    public synchronized static Boolean faith(RuneEntity player, RuneWorld world, Rune rune, int radius, int[] faithHeightOffset) {
        if (rune.inkBlock == 41) {
            return false;
        }

        // If there are already faith where this is called, do not proceed.
        for (int[] faithArgs : faithRuneList) {
            // A new faith is refused when its rune lies within radius + 0.5 of any faith centre in
            // the same world.
            if (faithArgs[4] == rune.worldID()
                    && Runecraft_MAIN.radiusCheck(faithArgs[0], faithArgs[1], faithArgs[2], rune.x(), rune.y(),
                            rune.z(), faithArgs[3] + 0.5)) {
                // No nested faith
                player.sendMessage(ChatColor.RED+"Faith already saturates this land.");
                Logger.fine(player,
                        ChatColor.AQUA+"connected island is ["+ChatColor.GOLD+faithArgs[0]+","+faithArgs[1]+","+faithArgs[2]
                                +","+faithArgs[4]+ChatColor.AQUA+"]"+", radius ["+ChatColor.GOLD+faithArgs[3]+ChatColor.AQUA+"]");
                return true;
            }
        }

        // Determine if faithpoint block rests atop another faithpoint block,
        // indicating forced Y offset.
        int heightTier=Tiers.getTier(new MaterialData(world.getBlockID(rune.x(), rune.y(), rune.z()), (byte)world.getMeta(rune.x(), rune.y(), rune.z())));

        // A tiered block under the rune selects the target height from faithHeightOffset. That
        // array must be long enough for every tier getTier can return.
        if (heightTier > 0) {
            //Execute Mountain of Faith rune logic, calling checks to see if this is allowed, then adding entry to faithRuneList.
            int yof=faithHeightOffset[heightTier];

            // special case for faith that may be obstructed by ceiling
            if (Math.abs(world.getHighestOpaqueBlock(rune.x(), rune.z()) - rune.y()) > radius*.5) {
                // The highest opaque block is more than half the radius away from the rune. For
                // example, radius 10 allows a gap of at most 5.
                player.sendMessage(ChatColor.RED+"Your Faith is not strong enough to break the ceiling.");
                return true;
            }

            // Iterate over all blocks within a hemisphere of the faith radius 'above'
            // the faithpoint block (until offset is met)
            // NOTE: this is all in LOCAL COORDS!!!

            for (int x=-radius; x <= radius; x++) {
                for (int z=-radius; z <= radius; z++) {
                    int yAbove=yAboveSphere(x, z, radius);

                    if (yAbove >= 0) {
                        // This scans each column from the sphere's top surface up to the offset
                        // target. Any block id other than 0 (air) refuses the move.
                        for (int y=rune.y()+yAbove; y < yof + yAbove; y++) {
                            // check for obstacles
                            if (world.getBlockID(rune.x() + x, y, rune.z() + z) != 0) {
                                player.sendMessage(ChatColor.RED
                                        +"Your Faith is not strong enough to pass the obstacles.");

                                return true;
                            }
                        }
                    }

                    WorldXYZ current;

                    // Covers the column between the lower and upper surfaces. Columns outside the
                    // sphere return -1, which gives an empty range.
                    for (int y=-yAbove + 1; y < yAbove; y++) {
                        // check for protected blocks
                        current=rune.origin.offset(x, y, z);

                        // Complex blocks are refused, except in the 5x5 area at the rune's own
                        // level and the level above it.
                        if (Permissions.isComplexBlock(current.getMaterial()) && !((y == 0 || y == 1) && Math.abs(x) < 3 && Math.abs(z) < 3)) {
                            player.sendMessage(ChatColor.RED+"The Aether has rejected your greedy request.");
                            return true;
                        }
                        // Block may not have a Faith anchorpoint on it.
                        if (current.getMaterial() == Material.DIAMOND_BLOCK) {
                            player.sendMessage(ChatColor.RED+"This Faith is anchored on this position!");
                            return true;
                        }
                    }
                }
            }

            player.sendMessage(ChatColor.GREEN+"Your Faith has moved a mountain!");
            Logger.fine(player, ChatColor.GREEN+"Adding island at ["+ChatColor.GOLD+rune.x()+","+rune.y()+","+rune.z()+ChatColor.GREEN+"]");
            int[] faith={ rune.x(), rune.y(), rune.z(), radius, rune.worldID() };
            faithRuneList.add(faith);
            // The entry was just appended, so its ID is the last position.
            int faithID=faithRuneList.size() - 1;

            // clear circle of runes under it
            Energy.clearRune(rune, 3, 3, 2, 0, -1, 0, Material.AIR, new HashSet<>());
            player.sendMessage(ChatColor.GREEN+"The Aether suddenly tenses around you!");

            // move the faith up with Pegasus
            int verticalDistance = yof - rune.y();
            Vector3 moveDirection = new Vector3(0, verticalDistance, 0);
            Logger.fine(ChatColor.AQUA+"Travelling a Y value of "+ChatColor.GOLD+verticalDistance);
            new Pegasus(player, decodeFaithLocation(faith), faithID, moveDirection, radius);
        } else {
            // The bounds are half-open, so the cube covers -radius to radius-1 on each axis.
            // Bedrock below y 0 is ignored.
            for (int x=-radius; x < radius; x++) {
                for (int y=-radius; y < radius; y++) {
                    for (int z=-radius; z < radius; z++) {
                        WorldXYZ blockLocation=rune.getOrigin().offset(new Vector3(x, y, z));

                        if (blockLocation.getMaterial() == Material.BEDROCK && blockLocation.getY() >= 0) {
                            player.sendMessage(ChatColor.RED
                                    +"Faith can move mountains, but not the bedrock beneath them");
                            return false;
                        }
                    }
                }
            }

            player.sendMessage(ChatColor.GREEN+"Your Faith has moved a mountain!");
            Logger.fine(ChatColor.GREEN+"Adding island at ["+ChatColor.GOLD+rune.x()+","+rune.y()+","+rune.z()+ChatColor.GREEN+"]");
            int[] faith={ rune.x(), rune.y(), rune.z(), radius, rune.worldID() };
            faithRuneList.add(faith);

            // clear circle of runes under it
            Energy.clearRune(rune, 3, 3, 2, 0, -1, 0, Material.AIR, new HashSet<>());
        }

        Runecraft_MAIN.setMagicDatNeedsSaved();

        return null;
    }

    /**
     * Returns true whether or not the island moved.
     */
    public static boolean faithWrencher(RuneEntity player, int direction, Rune rune) {
        int faithID=findFaithID(rune.origin);

        // check whether there is a faith block found at rune
        if (faithID < 0) {
            player.sendMessage(ChatColor.RED+"The Wrencher cannot find anything to move");
            return true;
        }

        // Faith island is traveling, the rune ignores the click.
        if (movingFaithIndexes.contains(faithID)) {
            player.sendMessage(ChatColor.RED+"This land is moving!");
            return true;
        }

        // Translate to direction
        int[] moveDirection=Vector3.pullFaceDirection(direction);

        // Actually move it over.
        int[] fi=faithRuneList.get(faithID);
        // Only the stored centre is shifted by one face step. No blocks are moved here.
        fi[0]+=moveDirection[0];
        fi[1]+=moveDirection[1];
        fi[2]+=moveDirection[2];

        player.sendMessage(ChatColor.GREEN+"Faith island "+ChatColor.GOLD+faithID+ChatColor.GREEN+" with radius ["+ChatColor.GOLD+fi[3]+ChatColor.GREEN+"] moved "+ChatColor.GOLD+Runecraft_MAIN.getDirectionString(direction, true)+ChatColor.GREEN+" to: ["+ChatColor.GOLD+fi[0]+","+fi[1]+","+fi[2]+ChatColor.GREEN+"]");

        return true;
    }

    /**
     * Get the Y of the sphere surface that matches the FaithPoint radius
     * @param x x offset from the sphere center
     * @param z z offset from the sphere center
     * @param r The radius
     * @return The Y offset of the sphere surface above (x, z), or -1 if outside the sphere
     */
    private static int yAboveSphere(int x,int z, int r) {
        // Adding 0.5 to the radius counts edge columns as inside. For example, r 5, x 3, z 0 gives
        // 30.25 - 9 = 21.25, sqrt about 4.61, rounded up to 5.
        double a = (r + 0.5)*(r + 0.5) - x*x - z*z;

        //no Y value can be found
        if (a < 0) {
            return -1;
        }

        return (int)Math.ceil(Math.sqrt(a));
    }

    public synchronized static void FTP(Rune rune, RuneEntity player) {
        // So find the FaithPoint controlling this land to return our initial
        // faithCenter.
        int faithID=findFaithID(rune.origin);
        if (faithID < 0) {
            player.sendMessage(ChatColor.RED+"The land around you is not stable enough to travel");
            return;
        }

        if (movingFaithIndexes.contains(faithID)) {
            player.sendMessage(ChatColor.RED+"This land is already moving!");
            return;
        }

        int[] faith=faithRuneList.get(faithID);

        // Get the original faithCenter
        WorldXYZ faithLocation=decodeFaithLocation(faith);

        if (checkForOverlappingMovingIsland(faith)) {
            player.sendMessage(ChatColor.RED+"The Aether nearby is too tense!");
            return;
        }

        if (!player.check_permission("teleport", null)) {
            player.sendMessage(ChatColor.RED+"You cannot invoke teleportation.");
            return;
        }

        int radius=faith[3];
        Signature signature = new Signature(rune);

        // Check to see whether we have an anchor based on teleport runes
        if (signature.isEmpty()) {
            for (int[] teleport : Runecraft_MAIN.teleportRuneList) {
                RuneWorld teleportWorld=RuneWorld.getWorldById(teleport[3]);

                if (teleportWorld == null) { continue; }
                WorldXYZ teleportLocation=new WorldXYZ(teleportWorld, teleport[0], teleport[1], teleport[2]);
                if (teleportLocation.equals(rune.origin)) {
                    // A teleport entry holds x, y, z and world at 0 to 3, and the signature at 4
                    // and 5.
                    signature.blockTypes = teleport[4];
                    signature.metaData = teleport[5];
                    break;
                }
            }

            // This is not a teleport rune destination... are we a registered
            // warp destination?
            if (signature.isEmpty()) {
                player.sendMessage(ChatColor.RED+"You have not specified a destination.");
                return;
            }

            int[] faithPoint=Runecraft_MAIN.getWaypointArgumentsBySignature(signature, player);

            if (faithPoint == null) {
                player.sendMessage(ChatColor.RED+"Your way has been barred from the other side.");
                return;
            }

            if (!Permissions.multiWorldTravel && faithLocation.getRuneWorld().getWorldId() != faithPoint[5]
                    || !Teleporters.checkPermissionsOnWorldTravel(rune.worldID(), faithPoint[5], rune.inkBlock, rune.name)) {
                player.sendMessage(ChatColor.RED+"The distance to the destination is too large.");
                return;
            }

            // Prevent teleportation under wards
            if (Permissions.isBlockedByWard(rune.origin, Rune.WardType.Teleport)) {
                player.sendMessage(
                        ChatColor.RED+"There is a Teleportation Ward enveloping this rune. It cannot move the Faith Island");
                return;
            }

            RuneWorld runeWorld=RuneWorld.getWorldById(rune.worldID());
            RuneWorld faithPointWorld=RuneWorld.getWorldById(faithPoint[5]);

            if (runeWorld == null || faithPointWorld == null) { return; }

            // Check for attunement at destination
            boolean genesisAllowedPoint=false;
            for (RunePoint p : Runecraft_MAIN.waypointList) {
                if (p instanceof Anchorpoint && p.getSignature().equals(signature)) {
                    genesisAllowedPoint=true;
                    break;
                }
            }

            Logger.console(ChatColor.GOLD+player.getName()+ChatColor.GREEN+" took an island through a Teleporter to "+ChatColor.GREEN+signature+ChatColor.AQUA+".");

            // Force chunkloads around the destination
            faithPointWorld.forceChunkLoad(faithPoint[2]-radius, faithPoint[4]-radius);
            faithPointWorld.forceChunkLoad(faithPoint[2]+radius, faithPoint[4]+radius);
            faithPointWorld.forceChunkLoad(faithPoint[2]+radius, faithPoint[4]-radius);
            faithPointWorld.forceChunkLoad(faithPoint[2]-radius, faithPoint[4]+radius);

            // The destination must hold one of the three rune ids that checkFaithPointSignature
            // handles, or an Anchorpoint with this signature.
            if (RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[116], faithPointWorld, faithPoint[2],
                    faithPoint[3], faithPoint[4]) == 0
                    && RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[151], faithPointWorld, faithPoint[2],
                            faithPoint[3], faithPoint[4]) == 0
                    && RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[152], faithPointWorld, faithPoint[2],
                            faithPoint[3], faithPoint[4]) == 0 && !genesisAllowedPoint) {
                player.sendMessage(ChatColor.RED+"The destination must be anchored more securely.");
                Logger.fine(ChatColor.RED+"Unanchored destination is at ["+ChatColor.GOLD+faithPoint[2]+","
                        +faithPoint[3]+","+faithPoint[4]+ChatColor.RED+"]");
                return;
            }

            if (!Permissions.multiWorldTravel && rune.worldID() != faithPoint[5]
                    || !Teleporters.checkPermissionsOnWorldTravel(rune.worldID(), faithPoint[5], rune.inkBlock, rune.name)) {
                player.sendMessage(ChatColor.RED+"This Faith is anchored into this world.");
                return;
            }

            // Make a sphere around the place the player is trying to go, if there is a
            // teleport ward, bail out!
            WorldXYZ faithPointLocation=
                    new WorldXYZ(faithPointWorld.getWorld(), faithPoint[2], faithPoint[3], faithPoint[4],
                            faithPoint[7]);

            // Waypoint index 7 is the face. Any value outside 0 to 5 falls back to face 1.
            if (faithPointLocation.face < 0 || faithPointLocation.face > 5) {
                faithPointLocation.face=1;
            }

            Vector3 facingDirection=faithPointLocation.getFacingDirection();

            // The new centre sits radius + 1 out along the face, then moves one more step for each
            // solid block in front of the point. For example, radius 4 with two blocks in front
            // gives 7.
            WorldXYZ newFaithCenter=faithPointLocation.offset(facingDirection.multiply(radius + 1));

            //Push the center further out for each non-air block in front of the faith point
            for (
                WorldXYZ bounceColumn=faithPointLocation.offset(facingDirection.multiply(1));
                    bounceColumn.getBlock().getType() != Material.AIR;
                    bounceColumn=bounceColumn.offset(facingDirection.multiply(1))) {
                newFaithCenter=newFaithCenter.offset(facingDirection.multiply(1));
            }

            newFaithCenter.setWorld(faithPointWorld.getWorld());

            Logger.fine(ChatColor.AQUA+"Faith point is at "+ChatColor.GOLD+faithPointLocation.toString()
                        +ChatColor.AQUA+" new faith center will be "+ChatColor.GOLD+newFaithCenter.toString()+ChatColor.AQUA+".");

            if ((newFaithCenter.offset(Vector3.UP.multiply(radius))).isInWorldBounds()) {
                if (!Permissions.isBlockedByWard(newFaithCenter, Rune.WardType.Teleport)) {
                    if (!checkBannedItemsInSphere(player, faithLocation, radius)) {
                        // Check whether anything is blocking it from arriving
                        Set<WorldXYZ> sphere=SphereUtils.getSphere(newFaithCenter, radius);

                        if (!checkForObstacles(player, sphere)) {
                            // Activate FTP with center
                            new FTP(player, faithLocation, newFaithCenter, faithID, radius);

                            if (!checkSpawners(player, faithLocation, radius) || !newFaithCenter.getWorld().getBiome(0, 0).equals("Hell")) {
                                return;
                            }
                        }
                    }
                } else {
                    Logger.fine(player,
                            ChatColor.RED+"There is a Teleport Ward preventing "+ChatColor.GOLD+player.getName()+ChatColor.RED+" from moving.");
                    player.sendMessage(
                            ChatColor.RED+"There is a Teleportation Ward at your destination preventing teleportation");
                }
            } else {
                player.sendMessage(ChatColor.RED+"This spell may not remove materials from the mortal plane.");
            }
        } else { // as in, signature not blank
            if (player.isDummy()) { return; }

            if (Permissions.travelInkRequired && !Permissions.disabledRunesContains("ink " + rune.inkBlock)) {
                player.sendMessage(
                        ChatColor.RED+"The Aether demands that this rune be made with a different material!");
                return;
            }

            int[] waypoint=Runecraft_MAIN.getWaypointArgumentsBySignature(signature, player);

            if (waypoint == null) {
                player.sendMessage(ChatColor.RED+"Such a destination has not been opened.");
                return;
            }

            RuneWorld remoteWorld=RuneWorld.getWorldById(waypoint[5]);

            // Check for attunement at destination
            boolean genesisAllowedPoint=false;
            for (RunePoint p : Runecraft_MAIN.waypointList) {
                if (p instanceof Anchorpoint && p.getSignature().equals(signature)) {
                    genesisAllowedPoint=true;
                    break;
                }
            }

            if (RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[116], remoteWorld,
                    waypoint[2], waypoint[3], waypoint[4]) == 0
                    && RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[151], remoteWorld, waypoint[2],
                            waypoint[3], waypoint[4]) == 0
                    && RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[152], remoteWorld, waypoint[2],
                            waypoint[3], waypoint[4]) == 0 && !genesisAllowedPoint) {
                player.sendMessage(ChatColor.RED+"The destination is too weak to support this.");
                return;
            }

            // Creative players are always refused here.
            if (player.isCreative()
                    || !Permissions.multiWorldTravel && faithLocation.getRuneWorld().getWorldId() != waypoint[5]
                    || !Teleporters.checkPermissionsOnWorldTravel(rune.worldID(), waypoint[5], rune.inkBlock, rune.name)) {
                player.sendMessage(ChatColor.RED+"The distance to the destination is too large or you are too Creative.");
                return;
            }

            int[] teleportArgs;

            //destination has been checked, charge
            Energy.consumeFTPSignature(player, rune);

            // An existing teleport entry at this rune is relinked in place. Otherwise a new entry
            // is appended.
            for (int i=0; i < Runecraft_MAIN.teleportRuneList.size(); i++) {
                int[] teleportArguments=Runecraft_MAIN.teleportRuneList.get(i);
                if (teleportArguments[0] == rune.x() && teleportArguments[1] == rune.y()
                        && teleportArguments[2] == rune.z() && teleportArguments[3] == rune.worldID()) {
                    teleportArguments[4]=signature.blockTypes;
                    teleportArguments[5]=signature.metaData;
                    Runecraft_MAIN.setMagicDatNeedsSaved();

                    player.sendMessage(ChatColor.GREEN+"A new course through the Aether has been established.");
                    Runecraft_MAIN.teleportRuneList.set(i, teleportArguments);
                    return;
                }
            }

            teleportArgs=new int[]{ rune.x(), rune.y(), rune.z(), rune.worldID(), signature.blockTypes, signature.metaData };

            Runecraft_MAIN.teleportRuneList.add(teleportArgs);
            Runecraft_MAIN.setMagicDatNeedsSaved();

            player.sendMessage(ChatColor.GREEN+"A tunnel through the Aether has been established.");
        }
    }

    /**
     *
     * This method checks for the presence of any block other than AIR
     * at the specified list of sphere locations. It then checks to see if it may
     * break the block, and place a STONE block in its place.
     *
     * @param player The player to check permissions against.
     * @param sphereBlocks The list of block locations we are checking against
     * @return false if it is clear, true at the first location that blocks movement.
     */
    private static boolean checkForObstacles(RuneEntity player, Set<WorldXYZ> sphereBlocks) {
        RuneWorld world=player.getWorld();

        for (WorldXYZ currentLocation : sphereBlocks) {
            // Any non-air block counts as an obstacle, so the permission checks below only run on
            // air.
            if (currentLocation.getMaterial() != Material.AIR) {
                player.sendMessage(ChatColor.RED+"There is an obstacle made of "+ChatColor.GOLD+currentLocation.getMaterial().name()+ChatColor.RED+" at "+ChatColor.GOLD+currentLocation.toString());
                Logger.fine(ChatColor.RED+"Obstacle is at "+ChatColor.GOLD+currentLocation.toString());
                return true;
            }
            // Only 0 < y <= max height counts as inside the world. y 0 itself is refused.
            if (currentLocation.y() <= currentLocation.getRuneWorld().getMaxY() && currentLocation.y() > 0) {
                // Test to see if we may break the block here
                if (!world.tryBlockBreak(player, currentLocation)) {
                    player.sendMessage(ChatColor.RED+"An unknown force is fixing the block of "+ChatColor.GOLD+currentLocation.getMaterial().name()+ChatColor.RED+" at "+ChatColor.GOLD+currentLocation.toString()+ChatColor.RED+" in its place");
                    Logger.fine(ChatColor.RED+"Failed at tryBlockBreak");
                    return true;
                }

                // Test to see if we may place a block here
                if (!world.canPlaceBlock(player, currentLocation, new MaterialData(Material.STONE))) {
                    player.sendMessage(ChatColor.RED+"An unknown force is not letting you place a block of "+ChatColor.GOLD+currentLocation.getMaterial().name()+ChatColor.RED+" at "+ChatColor.GOLD+currentLocation.toString());
                    // Stone stands in as the test block for the placement permission.
                    Logger.fine(ChatColor.RED+"Failed at canPlaceBlock");
                    return true;
                }

                continue;
            }

            // Location is outside the world's height range.
            player.sendMessage(ChatColor.RED+"You cannot move materials beyond the realm of mortals.");

            return true;
        }

        return false;
    }

    // RUBRIK FUNCTIONS
    // ////////////

    /**
     * Build the enchantment name of a rubrik book from the tier and cost of the rubrik
     * and its alchemic signature.
     *
     * @param rubrikFile the rubrik file; a temp file takes its tier and cost from faithInfo
     * @param faithInfo The output of exportFaithToFile
     * @param signature the alchemic signature of the rubrik
     * @return A formatted enchantment name with the alchemic signature, cost and tier.
     */
    private static String getEnchantNameFromRubrikFileName(File rubrikFile, String faithInfo, Signature signature) {
        String[] split;
        if (rubrikFile.getName().startsWith("temp")) {
            split=faithInfo.split("-"); //the temp file was just written
        } else {
            split=rubrikFile.getName().split("-"); //the file already exists.
        }

        // Both sources have tier first and cost second. For example, "2-1500" or
        // "2-1500-3-4.rubrik" give tier 2 and cost 1500.
        String tier=split[0];
        String cost=split[1];

        return "Cost "+ChatColor.GREEN+Numbers.beautify(Integer.valueOf(cost))+ChatColor.GOLD+" ("+tier+"-"+signature.blockTypes+"-"+signature.metaData+")";
    }

    /**
     * Attempt to load a rubrik file by looking at its tier and filename.
     * If that fails, returns null.
     *
     * @param signature The alchemic signature of the rubrik (prepended to the tier in filename)
     * @param rubrikTier The maximum tier to attempt to load.
     * @return null or a file.
     */
    private static File getRubrikFile(Signature signature, int rubrikTier) {
        // Try the given tier and all lower ones until one is found.
        File[] possibleFiles=getRubrikFromPartialName(getFileNameFromSignature(signature, RUBRIK_FILE_EXTENSION));

        // Tries the ink's tier first and then each lower tier, stopping at the first file whose
        // name starts with that tier. Tier 0 is never tried.
        for (int tier=rubrikTier; tier > 0; tier--) {
            for (File possibleFile : possibleFiles) {
                if (possibleFile.getName().startsWith("" + tier)) {
                    return possibleFile;
                }
            }
        }
        return null;
    }

    // Formats an enchant name into a rubrik file name
    static File getRubrikFileFromEnchantName(String enchant) {
        String fileName= ChatColor.stripColor(enchant.substring(6));
        // Removes ',' and '.' so that a grouped cost such as 1,500 matches the plain number in the
        // file name.
        fileName=fileName.replaceAll("[.,]", "");
        // This reorders "cost (tier-sig-meta)" into "tier-cost-sig-meta". For example, "1,500
        // (2-3-4)" becomes "1500 (2-3-4)" and then "2-1500-3-4".
        fileName=fileName.replaceAll("(\\d+) \\((\\d+)-(\\d+)-(\\d+)\\)", "$2-$1-$3-$4"); // fixes
        // the order of the enchant name to proper filename format:
        // tier-cost-
        // sig-
        // meta
        return new File(worldFolder, fileName+".rubrik");
    }

    private static File[] getRubrikFromPartialName(final String name) {
        return worldFolder.listFiles(file -> file.getName().endsWith(name));
    }

    /**
     * Delete the rubrik file associated with the given item stack
     *
     * @param stack the ItemStack corresponding to the Faith tome
     */
    public static void deleteRubrik(ItemStack stack) {
        String rubrikFileName=null;
        ItemMeta meta=stack.getItemMeta();

        if (!meta.hasLore()) {
            return;
        }

        for (String lore : meta.getLore()) {
            if (lore.toLowerCase().contains(RuneRegistry.runeIdToRuneNameTable.get(12).toLowerCase())) {
                // The text after the first ':' of the matching lore line is treated as the enchant
                // name.
                String split=lore.split(":")[1];
                rubrikFileName=getRubrikFileFromEnchantName(split).getName();
                break;
            }
        }

        if (rubrikFileName == null) {
            return;
        }

        if (new File(worldFolder, rubrikFileName).delete()) {
            Logger.fine(ChatColor.GOLD+rubrikFileName+ChatColor.RED+" deleted.");
        } else {
            Logger.fine(ChatColor.RED+"Failed to delete rubrik file named "+ChatColor.GOLD+rubrikFileName);
        }
    }

    public static void rubrik(RuneEntity player, Rune rune) {
        // Only players can write a rubrik, because the book is taken from the hand.
        if (!player.isPlayer()) { return; }

        ItemStack itemInHand=player.getPlayer().getItemInHand();
        Material materialInHand=itemInHand.getType();
        if (materialInHand != Material.BOOK) {
            player.sendMessage(ChatColor.GREEN+"You need to use a book");
            return;
        }

        // A book that already carries this rune is refused.
        if (ToolRune.itemHasRune(itemInHand, rune.runeID)) {
            player.sendMessage(ChatColor.RED+"This book has no pages left to be written.");
            return;
        }

        Signature signature=new Signature(rune);
        File rubrikFile;
        boolean needsRename=false;
        int rubrikTier=Tiers.getTier(new MaterialData(rune.inkBlock));

        // Check for the existence of a rubrik file
        rubrikFile=getRubrikFile(signature, rubrikTier);

        String rubrikFileName="temp-"+getFileNameFromSignature(signature, RUBRIK_FILE_EXTENSION);

        if (rubrikFile == null) {
            // if all of our efforts failed, make a temp file with random
            // characters
            try {
                // The temp file gets random characters between the prefix and ".tmp". It is
                // renamed once the export succeeds.
                rubrikFile=File.createTempFile(rubrikFileName, ".tmp", worldFolder);
                needsRename=true;
            } catch (IOException e) {
                e.printStackTrace();
                player.sendMessage(ChatColor.RED+"The Aether made a mistake while writing your Faith.");
                return;
            }
        }

        int FaithID=findFaithID(rune.origin);

        if (movingFaithIndexes.contains(FaithID)) {
            player.sendMessage(ChatColor.RED+"This land is moving!");
            return;
        }

        Set<Integer> faithIDList=new HashSet<>();
        faithIDList.add(FaithID);

        // createTempFile has already created the file, so exists() alone cannot tell a found
        // rubrik from a new temp file. needsRename tells them apart, and only the temp path fills
        // rubrikInfo.
        String rubrikInfo="";

        // So we either have or have not found a rubrik file, but if we have not, then we need to recreate it.
        if (rubrikFile.exists() && !needsRename) {
            // If a rubrik file was found and we have a faith attempting to
            // inscribe in the same place, bail out
            if (FaithID != -1) {
                // A found rubrik is only loaded into the book when no faith stands at the rune.
                player.sendMessage(ChatColor.RED+"This Signature has already been used. Try another one.");
                return;
            }
        } else { // Rubrik file doesn't exist, find and export faith
            // If a faith cannot be found at the location of the inscription
            // rune, bail out.
            if (FaithID == -1) {
                player.sendMessage(ChatColor.RED+"The land around you is not stable enough to be written.");
                player.sendMessage(ChatColor.RED+"Or the signature and/or tier you used to load an existing Rubrik is invalid.");
                return;
            }

            // Check if the calling inscriber rune is of sufficient size to
            // capture the faith (based on uses table)
            int faithRadius=faithRuneList.get(FaithID)[3];

            // The faith radius may not exceed the uses value of rune 142 for this ink.
            if (faithRadius > Runecraft_MAIN.getUses(142, rune.inkBlock, rune.metaData)) {
                player.sendMessage(ChatColor.RED+"The Aether will not accept this little offering for such big work.");
                return;
            }

            Energy.clearFlatRune(rune, 5, 5);

            rubrikInfo=exportFaithToFile(rubrikFile, faithIDList, player, true);

            if (rubrikInfo == null) {
                player.sendMessage(ChatColor.RED+"The Aether made a mistake while writing your Faith.");
                return;
            }

            player.sendMessage(ChatColor.GREEN+"Your Faith has been written into your book!");
        }

        // With a known file, add offset to enchant name
        String signatureString=getEnchantNameFromRubrikFileName(rubrikFile, rubrikInfo, signature);

        if (needsRename) {
            // The name is rebuilt as tier-cost followed by the signature. For example, info
            // "2-1500" with temp name "temp-3-4.rubrik" gives "2-1500-3-4.rubrik".
            File newName=new File(worldFolder, rubrikInfo + rubrikFileName.substring(4));
            rubrikFile.renameTo(newName);
        }

        if (ToolRune.addToolRune(rune.runeID, signatureString, player)) {
            Energy.clearFlatRune(rune, 5, 5);
        }
    }

    public static synchronized void doubt(RuneEntity player, Rune rune) {
        // Doubt removes the registration only. Blocks stay where they are.
        int tierRadius=Runecraft_MAIN.getUses(142, rune.inkBlock, rune.metaData);
        int faithID=findFaithID(rune.origin);

        if (faithID == -1) {
            player.sendMessage(ChatColor.RED+"Your Doubt is misplaced.");
            return;
        }

        int radius=faithRuneList.get(faithID)[3];

        // The radius must match the ink's uses value exactly, not merely fit within it.
        if (radius != tierRadius) {
            player.sendMessage(ChatColor.RED+"Your Doubt is not of the appropriate strength.");
            return;
        }

        // Removing this entry shifts the ID of every later faith down by one, so no island at or
        // after it may be moving.
        if (movingFaithIndexes.stream().anyMatch(index -> index >= faithID)) {
            player.sendMessage(ChatColor.RED+"This land is moving!");
            return;
        }

        player.sendMessage(ChatColor.GREEN+"Your Doubt renders this mountain immobile.");
        faithRuneList.remove(faithID);
        Energy.clearRune(rune, 3, 3, 2, 0, -1, 0, Material.AIR, new HashSet<>());
    }

    /**
     * Faith rune activation method for pegasus or head rune variant.
     *
     * @param player
     * @param world
     * @param faceClicked Either the block face clicked, or the face direction clicked when using a head rune.
     * @param rune
     * @param inkTier the Ink Tier. used for distance calculation
     */
    public synchronized static void pegasus(RuneEntity player, RuneWorld world, int faceClicked, Rune rune, int inkTier) {
        int faithID=findFaithID(rune.origin);

        // check whether there is a faith block found at rune
        if (faithID < 0) {
            player.sendMessage(ChatColor.RED+"The land around you is not stable enough to travel.");
            return;
        }

        // Faith island is traveling, the rune ignores the click.
        if (movingFaithIndexes.contains(faithID)) {
            player.sendMessage(ChatColor.RED+"This land is already moving!");
            return;
        }

        if (Permissions.isBlockedByWard(rune.origin, Rune.WardType.Teleport)) {
            player.sendMessage(ChatColor.RED+"There is a ward enveloping this rune. It cannot move the Faith Island.");
            return;
        }

        int[] faith=faithRuneList.get(faithID);

        if (checkForOverlappingMovingIsland(faith)) {
            player.sendMessage(ChatColor.RED+"The Aether nearby is too tense!");
            return;
        }

        WorldXYZ faithCenter=decodeFaithLocation(faith);
        int radius=faith[3];

        Vector3 moveDirection=Vector3.NONE;
        boolean fuelFound=false;

        // If a head rune, the first argument will be set to the block face that
        // the player clicked on.
        if (rune.runeID == 127) {
            if (faceClicked == -1) {
                player.sendMessage(ChatColor.RED+"The Aether cannot read your mind!");
                return;
            }

            int tier=Tiers.getTier(player.getPlayer().getInventory().getItemInMainHand().getData());

            if (tier > 0) {
                fuelFound=true;
                // For the head rune, the tier of the held item sets the step length along the
                // clicked face.
                moveDirection=Vector3.around[faceClicked].multiply(tier);
            }
        } else { //a regular Pegasus rune, we need to search the spell matrix.
            for (Vector3 vector : Vector3.around) {
                int tier=Tiers.getTier(new MaterialData(rune.origin.offset(vector).getBlockID()));

                if (tier > 0) {
                    // A second fuel block next to the rune makes the direction ambiguous, so the
                    // move is refused.
                    if (fuelFound) {
                        player.sendMessage(ChatColor.RED+"The Aether cannot read your mind!");
                        return;
                    } else {
                        fuelFound=true;
                        moveDirection=vector.multiply(tier).reverse(); //we need to move in the opposite direction of the fuel block
                    }
                }
            }
        }

        //Either there was no fuel found, or it was a head rune, and the move direction was NONE
        if (!fuelFound && moveDirection == Vector3.NONE) {
                player.sendMessage(ChatColor.GREEN+"Activate this rune with a fuel block, or having placed fuel in a slot!");
                return;
        }

        // Multiply move direction
        moveDirection=moveDirection.multiply(inkTier*inkTier);

        Logger.fine(player, ChatColor.GREEN+"Distance to be travelled = "+ChatColor.GOLD+moveDirection.toString());

        // We definitely do not proceed if the proposed target center violates
        // any ward preventing teleportation.
        WorldXYZ targetLocation=faithCenter.offset(moveDirection);

        // Prevent teleport under wards.
        if (Permissions.isBlockedByWard(targetLocation, Rune.WardType.Teleport)) {
            Logger.fine(player, ChatColor.RED+"Pegasus blocked by a Teleportation Ward");
            player.sendMessage(ChatColor.RED+"There is a Teleportation Ward at your destination preventing Teleportation");
            return;
        } else if (targetLocation.getY() + radius > 256 || targetLocation.getY() - radius < 0) {
            player.sendMessage(ChatColor.RED+"This spell may not remove materials from the mortal plane.");
            return;
        }

        // Don't let the actual initialization of the move begin if
        // there are attempts to move unauthorized materials.
        if (checkBannedItemsInSphere(player, faithCenter, radius)) { return; }

        //Gets the Cardinal points of the sphere, and does a permissions
        //check to see whether it is placeable / breakable.
        Map.Entry<String, WorldXYZ> failPoint=
                permissionCheckSpherePerimeter(player, world, moveDirection, faithCenter, radius);

        if (failPoint != null) {
            player.sendMessage(ChatColor.RED+"An unknown force is preventing you from moving to there.");

            if (Logger.isImmersed(player.getPlayer().getUniqueId())) {
                Logger.fine(ChatColor.RED+"Target Center "+ChatColor.GOLD+targetLocation.toString());
                Logger.fine(ChatColor.RED+"Point "+ChatColor.GOLD+failPoint.getKey()+ChatColor.RED+" failed at "+ChatColor.GOLD+failPoint.getValue().toString());
            }
            return;
        }

        WorldXYZ targetCenter=faithCenter.offset(moveDirection);
        Set<WorldXYZ> faithPositions=SphereUtils.getSphere(faithCenter, radius);
        Set<WorldXYZ> faithPositionsTarget=SphereUtils.getSphere(targetCenter, radius);

        for (
            WorldXYZ targetPos : faithPositionsTarget) {
            // Target positions that the island already occupies are allowed, because the island
            // vacates them as it moves.
            if (!faithPositions.contains(targetPos) && targetPos.getMaterial() != Material.AIR) {
                Logger.fine(ChatColor.RED+"Obstacle is made of "+ChatColor.GOLD+targetPos.getMaterial().name()+ChatColor.RED+" and is at "+ChatColor.GOLD+targetPos.toString());
                player.sendMessage(ChatColor.RED+"There are obstacles in your path.");
                return;
            }
        }

        //The distance, radius and blocks are good, initialize a Pegasus for travel
        new Pegasus(player, faithCenter, faithID, moveDirection, radius);
    }

    public synchronized static void absolution(RuneEntity player, Rune rune)
    {
        Signature signature = new Signature(rune);
        String filename=getFileNameFromSignature(signature, FAITH_FILE_EXTENSION);
        File redemptionFile=new File(worldFolder, filename);

        Logger.fine(ChatColor.AQUA+"Trying to load faith from:"+ChatColor.GOLD+filename);

        if (!redemptionFile.exists()) {
            File usedFile=new File(worldFolder, filename+"ed");

            if (usedFile.exists()) {
                // Unlike redemption, an already-redeemed file is accepted here.
                redemptionFile=usedFile;
            } else {
                player.sendMessage(ChatColor.RED+"There is no Faith here. Try another Signature!");
                return;
            }
        }

        boolean result;

        try {
            // Absolution skips the obstacle check and leaves the file name unchanged.
            result=importFaithFromFile(redemptionFile, rune.origin, player, rune, false, false);
        } catch (NotEnoughRunicEnergyException e) {
            Logger.fine(ChatColor.RED+"Attempting to charge player for faith in absolution.");
            return;
        }

        if (result) {
            player.sendMessage(ChatColor.GREEN+"Your Faith has been loaded!");
        } else {
            player.sendMessage(ChatColor.RED+"Your Faith could not be loaded.");
        }
    }
}
