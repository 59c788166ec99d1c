/*
 * Moves a sphere of blocks, entities and registered runes from faithCenter to targetCenter over
 * several repeating ticks, driven by the phase switch in run(). Preparation loads the chunks at
 * both ends and snapshots the runes within the radius, keyed by offset from the source center. It
 * also records and clears falling, grounded and container blocks, saves beacon effects, lets the
 * subclass prepare and lifts players into flight. The subclass's move() then runs once per tick,
 * using moveBlock, moveEntity and the glass-shell helpers, until it calls finishedMoving(). The
 * next tick restores soft blocks, inventories, beacon effects, the Faith origin and the runes at
 * the target, then cancels the task.
 */
package net.zallazo.llama.runecraft.tasks.faith;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.zallazo.llama.runecraft.Permissions;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RunePoint;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.RunecraftMob;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.lists.GravityBlocks;
import net.zallazo.llama.runecraft.lists.GroundedBlocks;
import net.zallazo.llama.runecraft.runes.Faith;
import net.zallazo.llama.runecraft.runes.PositionRune;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.runes.RunePad;
import net.zallazo.llama.runecraft.runes.WardRune;
import net.zallazo.llama.runecraft.serializable.RunecraftBlock;
import net.zallazo.llama.runecraft.tasks.TimedRuneTask;
import net.zallazo.llama.runecraft.util.RunecraftEntity;
import net.zallazo.llama.runecraft.util.SphereUtils;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Beacon;
import org.bukkit.block.Block;
import org.bukkit.block.BrewingStand;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.potion.PotionEffect;

/**
 * Subclasses must set faithCenter, targetCenter, faithID and faithRadius, then call
 * populateChunkSets() before the first tick, because loadChunks and getEntitiesInFaith read the
 * chunk sets.
 */
public abstract class Mover extends TimedRuneTask {
    WorldXYZ faithCenter;
    WorldXYZ targetCenter;
    RuneEntity activator;
    int faithID;
    int faithRadius;
    /**
     * Each tick handles one phase; FAILED has no case in run(), so once a tick throws before
     * finalization, later ticks do nothing.
     */
    private MovePhase movePhase = MovePhase.PREPARATION;
    private Set<Chunk> sourceChunks;
    private Set<Chunk> targetChunks;
    //this needs to be set by the movers
    Set<WorldXYZ> glassAnimationBlocks = new HashSet<>();

    /**
     * Blocks recorded here hold their location relative to faithCenter, so
     * setBlockWithRelativeLocation(targetCenter) puts them at the same offset around the target.
     */
    private Set<RunecraftBlock> containers = new HashSet<>();
    private Map<RunecraftBlock, PotionEffect[]> beacons = new HashMap<>();
    private List<RunecraftBlock> gravityBlocks = new ArrayList<>();
    private List<RunecraftBlock> groundedBlocks = new ArrayList<>();
    /**
     * Filled by savePersistentRunes and read by loadPersistentRunes; the keys are offsets from the
     * source center, so a rune keeps its offset after the move.
     */
    private Map<Vector3, RunePoint> extractedWaypoints;
    private Map<Vector3, PositionRune> extractedTeleports;
    private Map<Vector3, RunePad> extractedPadRunes;
    private Map<Vector3, PositionRune> extractedPositionRuneList;
    private Map<Vector3, PositionRune> extractedLogicDestinations;
    private Map<Vector3, WardRune> extractedWardRuneList;
    private Map<Vector3, PositionRune> extractedRealityAnchorList;
    private Map<Vector3, PositionRune> extractedPositionRune;

    private void importRune(Map<Vector3, Rune> extractedRunes, List<Rune> targetList, Vector3 relativePosition) {
        if (extractedRunes.containsKey(relativePosition)) {
            var runeArgs = extractedRunes.get(relativePosition);
            runeArgs.setOrigin(targetCenter.offset(
                    relativePosition.x(),
                    relativePosition.y(),
                    relativePosition.z()));
            runeArgs.getOrigin().setWorld(RuneWorld.getWorldById(targetCenter.getRuneWorldId()).getWorld());
            targetList.add(runeArgs);
        }
    }

    /**
     * Rebases the pad's origin to targetCenter plus the offset, takes its world from the target's
     * RuneWorld id and appends it to the given list.
     */
    private void importPadRune(Map<Vector3, RunePad> extractedRunes, List<RunePad> targetList, Vector3 relativePosition) {
        if (extractedRunes.containsKey(relativePosition)) {
            var runeArgs = extractedRunes.get(relativePosition);
            runeArgs.setOrigin(targetCenter.offset(
                    relativePosition.x(),
                    relativePosition.y(),
                    relativePosition.z()));
            runeArgs.getOrigin().setWorld(RuneWorld.getWorldById(targetCenter.getRuneWorldId()).getWorld());
            targetList.add(runeArgs);
        }
    }

    private void importPositionRune(Map<Vector3, PositionRune> extractedRunes, List<PositionRune> targetList, Vector3 relativePosition) {
        if (extractedRunes.containsKey(relativePosition)) {
            var runeArgs = extractedRunes.get(relativePosition);
            runeArgs.setOrigin(targetCenter.offset(
                    relativePosition.x(),
                    relativePosition.y(),
                    relativePosition.z()));
            runeArgs.getOrigin().setWorld(RuneWorld.getWorldById(targetCenter.getRuneWorldId()).getWorld());
            targetList.add(runeArgs);
        }
    }

    private void importRunePoint(Map<Vector3, RunePoint> extractedRunes, List<RunePoint> targetList, Vector3 relativePosition) {
        if (extractedRunes.containsKey(relativePosition)) {
            RunePoint runePoint = extractedRunes.get(relativePosition);
            // The face is read before setCords swaps in the target coordinates, and is then copied
            // onto them, so the rune point keeps its facing.
            int face = runePoint.getCords().face;

            WorldXYZ target = targetCenter.offset(relativePosition);
            target.setWorld(targetCenter.getWorld());

            //set RunePoint's cords
            runePoint.setCords(target);
            //set RunePoint's face
            runePoint.getCords().face = face;
            targetList.add(runePoint);
        }
    }

    private void importWardRune(Map<Vector3, WardRune> extractedRunes, List<WardRune> targetList, Vector3 relativePosition) {
        if (extractedRunes.containsKey(relativePosition)) {
            WardRune ward = extractedRunes.get(relativePosition);

            WorldXYZ target = targetCenter.offset(relativePosition);
            target.setWorld(targetCenter.getWorld());

            ward.setOrigin(target);
            targetList.add(ward);
        }
    }

    /**
     * Both the rune's origin and its map key are the target position, each computed by its own
     * offset call.
     */
    private void importRuneInfo(Map<Vector3, PositionRune> extractedRunes, Map<WorldXYZ, PositionRune> targetList, Vector3 relativePosition) {
        if (extractedRunes.containsKey(relativePosition)) {
            var runeinfo = extractedRunes.get(relativePosition);
            runeinfo.origin = targetCenter.offset(relativePosition);
            targetList.put(targetCenter.offset(relativePosition), runeinfo);
        }
    }

    /**
     * Called once for each sphere offset by loadRunes; each map is looked up by that offset, so a
     * rune is restored only if its offset is one of getSphereVectors(faithRadius). The extracted
     * maps must already be set: a null map throws on containsKey.
     */
    private synchronized void loadPersistentRunes(Vector3 relativePosition) {
        importRunePoint(extractedWaypoints, Runecraft_MAIN.waypointList, relativePosition);
        importPositionRune(extractedTeleports, Runecraft_MAIN.teleportRuneList, relativePosition);
        importPadRune(extractedPadRunes, RunePad.runePadList, relativePosition);
        importPositionRune(extractedPositionRuneList, Runecraft_MAIN.positionRuneList, relativePosition);
        importPositionRune(extractedLogicDestinations, Runecraft_MAIN.logicDestinationRuneList, relativePosition);
        importWardRune(extractedWardRuneList, Permissions.wardRuneList, relativePosition);
        importPositionRune(extractedRealityAnchorList, Runecraft_MAIN.realityAnchorList, relativePosition);
        importRuneInfo(extractedPositionRune, Runecraft_MAIN.positionRune, relativePosition);
    }

    /**
     * Runs in preparation, before any block is moved, while the runes still sit around
     * faithCenter.
     */
    private synchronized void savePersistentRunes() {
        extractedWaypoints = Faith.extractRunesRunePoint(Runecraft_MAIN.waypointList, faithCenter, faithRadius);
        extractedTeleports = Faith.extractPositionRunes(Runecraft_MAIN.teleportRuneList, faithCenter, faithRadius);
        extractedPadRunes = Faith.extractPadRunes(faithCenter, faithRadius);
        extractedPositionRuneList = Faith.extractPositionRunes(Runecraft_MAIN.positionRuneList, faithCenter, faithRadius);
        extractedLogicDestinations = Faith.extractPositionRunes(Runecraft_MAIN.logicDestinationRuneList, faithCenter, faithRadius);
        extractedWardRuneList = Faith.extractWardRunes(Permissions.wardRuneList, faithCenter, faithRadius);
        extractedRealityAnchorList = Faith.extractPositionRunes(Runecraft_MAIN.realityAnchorList, faithCenter, faithRadius);
        extractedPositionRune = Faith.extractRuneInfo(Runecraft_MAIN.positionRune, faithCenter, faithRadius);
    }

    /**
     * Loads both chunk sets so that block and entity reads and writes in the later phases work on
     * loaded chunks.
     */
    private void loadChunks() {
        for (Chunk sourceChunk : sourceChunks) {
            if (!sourceChunk.isLoaded()) {
                sourceChunk.load();
            }
        }
        for (Chunk targetChunk : targetChunks) {
            if (!targetChunk.isLoaded()) {
                targetChunk.load();
            }
        }
    }

    /**
     * Uses faithCenter, targetCenter and faithRadius, so they must be set first.
     */
    void populateChunkSets() {
        sourceChunks = new HashSet<>();
        targetChunks = new HashSet<>();

        populateChunkSet(sourceChunks, faithCenter);
        populateChunkSet(targetChunks, targetCenter);
    }

    private void populateChunkSet(Set<Chunk> chunkSet, WorldXYZ center) {
        // A chunk spans the full height of the world, so the horizontal disc of the sphere's
        // radius reaches every chunk the sphere touches.
        for (WorldXYZ discLocation : SphereUtils.getDisc(center, faithRadius, Vector3.UP)) {
            chunkSet.add(discLocation.getWorld().getChunkAt(discLocation));
        }
    }

    /**
     * Only entities in the source chunks are checked; the bound is faithRadius + 1, so for radius
     * 5 an entity whose block position lies 6 from the center is still included.
     */
    Set<Entity> getEntitiesInFaith() {
        var entities = new HashSet<Entity>();
        for (Chunk sourceChunk : sourceChunks) {
            for (Entity entity : sourceChunk.getEntities()) {
                RunecraftEntity runecraftEntity = new RunecraftEntity(entity);
                var distance = runecraftEntity.getBlockPosition().getDistance(faithCenter);
                if (distance <= faithRadius + 1) {
                    entities.add(entity);
                }
            }
        }
        return entities;
    }

    /**
     * From here on faithCenter is the target, so endMoveMessage, which runs later, addresses
     * entities at the new position.
     */
    private void moveFaithMagic() {
        Faith faith = Faith.faithRuneList.get(faithID);
        faith.setOrigin(targetCenter);
        faithCenter = targetCenter;
    }

    /**
     * Runs after the subclass has moved the blocks; each container is placed again at its target
     * offset, and its inventory is then written there, since the source inventory was cleared
     * during preparation.
     */
    private void fillContainers() {
        for (RunecraftBlock container : containers) {
            container.setBlockWithRelativeLocation(targetCenter);
            container.doInventory();
        }
    }

    /**
     * Reads the block state again at the target and applies the saved effects only if a beacon is
     * still there; index 0 holds the primary effect, index 1 the secondary, and a null slot is
     * left unchanged.
     */
    private void updateBeacons() {
        for (Map.Entry<RunecraftBlock, PotionEffect[]> entry : beacons.entrySet()) {
            if (targetCenter.offset(entry.getKey().getRelativeLocation()).getBlockState() instanceof Beacon) {
                PotionEffect[] effects = entry.getValue();
                Beacon beacon = (Beacon) targetCenter.offset(entry.getKey().getRelativeLocation()).getBlockState();
                if (effects[0] != null) {
                    beacon.setPrimaryEffect(effects[0].getType());
                }
                if (effects[1] != null) {
                    beacon.setSecondaryEffect(effects[1].getType());
                }
                beacon.update();
            }
        }
        beacons.clear();
    }

    /**
     * Visits every sphere offset once. Falling and grounded blocks are recorded and removed from
     * the source, so moveBlock later finds air there, and they are put back last by
     * placeSoftBlocks. Beacons keep their block and only have their effects saved.
     */
    private void saveSoftAndInventoriesBlocks() {
        for (Vector3 sphereVector : SphereUtils.getSphereVectors(faithRadius)) {
            WorldXYZ origin = faithCenter.offset(sphereVector);
            Block block = origin.getBlock();
            RunecraftBlock runecraftBlock = new RunecraftBlock(block, faithCenter);
            if (GravityBlocks.contains(origin.getMaterial())) {
                gravityBlocks.add(runecraftBlock);
                origin.clear(false);
            }
            if (origin.getBlockState() instanceof InventoryHolder
                    && !(origin.getBlockState() instanceof Beacon)
                    && !(origin.getBlockState() instanceof BrewingStand)) {
                // runecraftBlock is created before the inventory is cleared. fillContainers later
                // writes inventories at the target.
                // Some containers, such as jukeboxes and crafters, have no facing.
                if (origin.getBlock().getBlockData() instanceof Directional)
                    runecraftBlock.setFacing(((Directional) origin.getBlock().getBlockData()).getFacing());
                // Recorded containers have their source inventory cleared, so the later block copy
                // carries no items and fillContainers alone writes them at the target.
                containers.add(runecraftBlock);
                ((InventoryHolder) origin.getBlockState()).getInventory().clear();
            }
            // Brewing stands are recorded and cleared like other containers, but without a facing.
            if (origin.getBlockState() instanceof InventoryHolder
                    && !(origin.getBlockState() instanceof Beacon)
                    && origin.getBlockState() instanceof BrewingStand) {
                containers.add(runecraftBlock);
                ((InventoryHolder) origin.getBlockState()).getInventory().clear();
            }
            if (origin.getBlockState() instanceof Beacon) {
                PotionEffect[] effects = new PotionEffect[]{
                        ((Beacon) (origin.getBlockState())).getPrimaryEffect(),
                        ((Beacon) (origin.getBlockState())).getSecondaryEffect()};
                beacons.put(runecraftBlock, effects);
            }
            if (GroundedBlocks.contains(origin.getMaterial())) {
                groundedBlocks.add(runecraftBlock);
                origin.clear(false);
            }
        }
    }

    private void placeSoftBlocks() {
        // Sorts ascending by GroundedBlocks.getRedstoneFunctionValue; all falling blocks are
        // placed before any grounded block.
        gravityBlocks.sort(Comparator.comparingInt(value -> GroundedBlocks.getRedstoneFunctionValue(value.material)));
        for (RunecraftBlock gravityBlock : gravityBlocks) {
            gravityBlock.setBlockWithRelativeLocation(targetCenter);
        }
        for (RunecraftBlock groundedBlock : groundedBlocks) {
            groundedBlock.setBlockWithRelativeLocation(targetCenter);
        }
    }

    private void loadRunes() {
        for (Vector3 relativePosition : SphereUtils.getSphereVectors(faithRadius)) {
            loadPersistentRunes(relativePosition);
        }
    }

    /**
     * Splits the glass into groups of 50 and clears each group in its own sync task with delay 0;
     * for example, 120 blocks give 120/50 = 2 buckets, plus 1 for the remainder of 20, so 3 groups
     * of 50, 50 and 20. Only blocks that are still glass are cleared, so anything placed there
     * since is kept.
     */
    void removeAnimationShell() {
        int buckets = glassAnimationBlocks.size() / 50;
        if (glassAnimationBlocks.size() % 50 != 0) buckets++;

        List<Set<WorldXYZ>> groups = new ArrayList<>();

        for (int i = 0; i < buckets; i++) {
            groups.add(glassAnimationBlocks.stream().skip(i * 50L).limit(50L).collect(Collectors.toSet()));
        }

        for (int i = 0; i < buckets; i++) {
            int finalI = i;
            new TimedRuneTask() {
                @Override
                public void run() {
                    for (WorldXYZ shellGlass : groups.get(finalI)) {
                        if (shellGlass.getMaterial() == Material.GLASS) {
                            shellGlass.clear(false);
                        }
                    }
                }
            }.scheduleSync(0);
        }

        // The groups are collected copies, so the scheduled tasks are unaffected when the field
        // gets a new set here.
        glassAnimationBlocks = new HashSet<>();
    }

    /**
     * Only air is replaced, and only the positions that became glass are recorded, so
     * removeAnimationShell never clears a block that was there before.
     */
    void addShellMaterial(WorldXYZ location) {
        if (location.getMaterial() == Material.AIR) {
            location.setType(Material.GLASS, false);
            glassAnimationBlocks.add(location);
        }
    }

    /**
     * Snapshots the block relative to faithCenter, places it at the same offset from targetCenter,
     * then clears the source.
     */
    void moveBlock(WorldXYZ sourceLocation) {
        Block block = sourceLocation.getBlock();
        RunecraftBlock runecraftBlock = new RunecraftBlock(block, faithCenter);
        runecraftBlock.setBlockWithRelativeLocation(targetCenter);
        sourceLocation.clear(false);
    }

    void moveEntity(Entity entity) {
        // hostile mobs and dragons are left behind
        if (!(entity instanceof Monster) && !(entity instanceof EnderDragon)) {
            RunecraftEntity runecraftEntity = new RunecraftEntity(entity);
            runecraftEntity.teleportToFaith(faithCenter, targetCenter);
        }
    }

    private void startMoveMessage() {
        notifyPlayersInArea(ChatColor.GREEN + "The Aether suddenly tenses around you!");
    }

    private void endMoveMessage() {
        notifyPlayersInArea(ChatColor.GREEN + "You feel the Aether relax around you.");
    }

    /**
     * Each entity in the sphere around the current faithCenter is sent the message twice: once
     * through RunecraftMob and once through Entity.sendMessage.
     */
    private void notifyPlayersInArea(String message) {
        for (Entity entity : SphereUtils.getEntitiesInSphere(faithCenter, faithRadius)) {
            RunecraftMob runecraftMob = new RunecraftMob(entity);
            runecraftMob.sendMessage(message);
            entity.sendMessage(message);
        }
    }

    /**
     * Only players outside creative and spectator are recorded in flyingList; they are set flying
     * and lifted 0.2 blocks.
     */
    private void enableFlightProtection() {
        for (Entity e : getEntitiesInFaith()) {
            if (e instanceof Player) {
                if (((Player) e).getGameMode() != GameMode.CREATIVE && ((Player) e).getGameMode() != GameMode.SPECTATOR) {
                    flyingList.add(e.getUniqueId());
                    ((Player) e).setAllowFlight(true);
                    ((Player) e).setFlying(true);
                    e.teleport(new WorldXYZ(e.getLocation()).bump(0, 0.2, 0));
                }
            }
        }
    }

    /**
     * Checks pads in the entity's world whose runeID is 17, measuring distance in the horizontal
     * plane only by moving the Y to the pad's height. For example, with radius 4, a player 3 east
     * and 2 north of the pad gives 9 + 4 = 13 ≤ 16, which is a match.
     */
    private boolean inFlightRadius(Entity e) {
        synchronized (RunePad.runePadList) {
            for (RunePad rune : RunePad.runePadList) {
                if (rune.getOrigin().worldID() != RuneWorld.wrap(e.getWorld()).getWorldId()) continue;
                if (rune.runeID == 17) {
                    Location loc = e.getLocation().clone();
                    loc.setY(rune.getOrigin().y());
                    if (loc.distanceSquared(rune.getOrigin()) <= (rune.getRadius() * rune.getRadius())) return true;
                }
            }
            return false;
        }
    }

    /**
     * Static, so one list is shared by every Mover; whichever mover runs disableFlightProtection
     * clears it.
     */
    public static List<UUID> flyingList = new ArrayList<>();

    /**
     * Players still inside such a pad's radius keep their flight. The negative fall distance keeps
     * players whose flight was removed from taking fall damage when they land.
     */
    private void disableFlightProtection() {
        for (UUID u : flyingList) {
            // the player may have logged off during the move
            if (Bukkit.getPlayer(u) == null) continue;
            if (Bukkit.getPlayer(u).getGameMode() != GameMode.CREATIVE && Bukkit.getPlayer(u).getGameMode() != GameMode.SPECTATOR && !inFlightRadius(Bukkit.getPlayer(u))) {
                Bukkit.getPlayer(u).setAllowFlight(false);
                Bukkit.getPlayer(u).setFlying(false);
                Bukkit.getPlayer(u).setFallDistance(-300);
            }
        }
        flyingList.clear();
    }

    /**
     * Hook run once during preparation, after the soft blocks are saved and before players are
     * lifted.
     */
    protected void preparation() {
    }

    protected abstract void move();

    /**
     * Called by the subclass from move(); the next tick runs finalization instead of move().
     */
    final void finishedMoving() {
        movePhase = MovePhase.FINALIZATION;
    }

    protected void finalization() {
    }

    private enum MovePhase {
        PREPARATION, MOVING, FINALIZATION, FAILED
    }

    /**
     * Preparation loads chunks and saves runes before the soft blocks are cleared. Finalization
     * turns flight off, places soft blocks, refills containers and restores beacons before moving
     * the Faith origin and loading runes at the target.
     */
    @Override
    public void run() {
        try {
            switch (movePhase) {
                case PREPARATION -> {
                    loadChunks();
                    savePersistentRunes();
                    saveSoftAndInventoriesBlocks();
                    startMoveMessage();
                    preparation();
                    enableFlightProtection();
                    movePhase = MovePhase.MOVING;
                }
                case MOVING -> move();
                case FINALIZATION -> {
                    finalization();
                    disableFlightProtection();
                    placeSoftBlocks();
                    fillContainers();
                    updateBeacons();
                    moveFaithMagic();
                    loadRunes();
                    Faith.movingFaithIndexes.remove(faithID);
                    endMoveMessage();
                    cancelSync();
                }
            }
        } catch (Throwable throwable) {
            // A failure in finalization cancels the task; an earlier failure leaves it scheduled
            // in FAILED, where ticks do nothing. The error is rethrown either way.
            if (movePhase == MovePhase.FINALIZATION) {
                cancelSync();
            } else {
                movePhase = MovePhase.FAILED;
            }
            throw throwable;
        }
    }
}
