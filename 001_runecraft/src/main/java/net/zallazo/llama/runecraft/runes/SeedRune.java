/*
 * Turns a World Seed rune into a self-driven builder. poke makes a guardian SeedRune, finds the
 * anchor, builds its neighborhood templates, queues STARTER jobs over the seed bounding box and
 * schedules the guardian every tick. Each tick the guardian runs a batch of queued jobs, and when
 * the queue is empty it restarts growth from a random structure block. Each job is a SeedRune copy
 * that shares the guardian's block sets, queue and neighborhoods. It paints its destination with
 * the best-matching anchor block and queues neighbors, so growth spreads outward one block per
 * job.
 */
package net.zallazo.llama.runecraft.runes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Random;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.RunePlayer;
import net.zallazo.llama.runecraft.Runecraft;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.Signature;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.util.AnchorBoundingBox;
import net.zallazo.llama.runecraft.util.BlockNeighborhood;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.material.MaterialData;

/**
 * World Seed rune (ID 179): grows a structure by copying the block
 * neighborhoods of an anchor, one scheduled job per block.
 */
public class SeedRune extends RuneInfo implements Runnable {

    /**
     * Blocks next to the rune, taken at init from origin.getNeighbors(Vector3.UP);
     * scheduleUpdateAllNeighbors never queues them.
     */
    HashSet<WorldXYZ> runeBlocks;
    /**
     * Blocks the seed has claimed as part of the structure; run adds or removes them and mode
     * filters test against them.
     */
    HashSet<WorldXYZ> structureBlocks;
    HashSet<WorldXYZ> skin;

    /**
     * Fallback paint used by getPaint when no neighborhood matches; the copy constructors do not
     * copy it, so a new job starts with this glass default.
     */
    MaterialData paint = new MaterialData(Material.GLASS, (byte) 0);

    /**
     * Shared by the guardian and all its jobs. Jobs compare and hash by destination, so one block
     * has at most one queued job.
     */
    LinkedHashSet<SeedRune> jobQueue;
    /**
     * One Strict neighborhood per anchor offset; recalculateNeighborhoods clears and refills this
     * shared list in place.
     */
    ArrayList<BlockNeighborhood> neighborhoods;
    RunePlayer owner;
    Signature signature;
    RuneInfo anchorTemplate;
    /**
     * Bukkit task id of the guardian's repeating task, used to cancel it.
     */
    public int threadID;
    Random rand;
    SeedMode mode;
    public static final HashSet<SeedRune> activeGuardians = new HashSet<SeedRune>();
    public static int maxJobQueueSize = 400;
    /**
     * Per-tick batch size; doGuardianThreadWork also uses it as the queue size below which random
     * regrowth is allowed.
     */
    public static int jobsPerTick = 20;

    public enum SeedMode {

        /**
         * STARTER and GUARDIAN mark job roles; the other values choose which neighbors
         * scheduleUpdateAllNeighbors will queue.
         */
        STARTER, GUARDIAN, NEITHER, NOT_STRUCTURE, STRUCTURE_ONLY, SKIN_ONLY, ANY_NEIGHBOR
    }

    /**
     * A tied best match from getPaint: its distance and the anchor block whose material would be
     * copied.
     */
    class SeedCandidate {

        public int distance;
        public WorldXYZ center;

        public SeedCandidate(int newDist, WorldXYZ newCenter) {
            this.distance = newDist;
            this.center = newCenter;
        }
    }

    public SeedRune(int id, String name, ActionType tt, String msg) {
        super(id, name, tt, msg);
    }

    public SeedRune(RunePlayer player, WorldXYZ spot) {
        super(179, "World Seed");
        init(player, spot);
    }

    /**
     * Resets a seed to guardian state with fresh, empty collections. Setting coolDownMillis to 1
     * means a job for the same player only passes isCoolDownDone more than 1 ms after the previous
     * one.
     */
    public void init(RunePlayer owner, WorldXYZ spot) {
        this.owner = owner;
        this.origin = spot;
        destination = new WorldXYZ(origin);
        signature = new Signature(spot, 179);
        structureBlocks = new HashSet<WorldXYZ>();
        runeBlocks = new HashSet<WorldXYZ>(origin.getNeighbors(Vector3.UP));
        skin = new HashSet<WorldXYZ>();
        jobQueue = new LinkedHashSet<SeedRune>();
        neighborhoods = new ArrayList<BlockNeighborhood>();
        rand = new Random();
        mode = SeedMode.GUARDIAN;
        coolDownMillis = 1;
    }

    public SeedRune(RuneInfo copy, RunePlayer owner) {
        super(copy);
        init(owner, copy.origin);
    }

    /**
     * Shares every collection by reference, so changes made by a job are seen by the guardian and
     * by all other jobs.
     */
    public SeedRune(SeedRune omniGuardian) {
        super(omniGuardian);
        structureBlocks = omniGuardian.structureBlocks;
        runeBlocks = omniGuardian.runeBlocks;
        skin = omniGuardian.skin;
        jobQueue = omniGuardian.jobQueue;
        neighborhoods = omniGuardian.neighborhoods;
        owner = omniGuardian.owner;
        signature = omniGuardian.signature;
        anchorTemplate = omniGuardian.anchorTemplate;
        threadID = omniGuardian.threadID;
        rand = omniGuardian.rand;
        mode = omniGuardian.mode;
    }

    public SeedRune(SeedRune omniGuardian, WorldXYZ newTarget, SeedMode newMode) {
        this(omniGuardian);
        destination = newTarget;
        mode = newMode;
    }

    @Override
    public void poke(RunePlayer whom, WorldXYZ spot, ActionType trig) throws NotEnoughRunicEnergyException {
        // The rune being poked only creates the guardian; all later work runs on the guardian and
        // its jobs.
        SeedRune guardian = new SeedRune(whom, spot);
        guardian.destination = spot.offset(0, 2, 0);
        guardian.anchorTemplate = Runecraft_MAIN.getAnchor(new Signature(guardian));
        if (guardian.anchorTemplate == null) {
            whom.sendMessage(ChatColor.RED + "Such an anchor does not exist.");
            return;
        } else guardian.recalculateNeighborhoods(guardian.anchorTemplate);
        whom.sendMessage(ChatColor.RED + "Found an anchor.");
        SeedRune.activeGuardians.add(guardian);
        // The starter offsets come from the same seed bounding box that recalculateNeighborhoods
        // uses, shifted by Vector3.UP from the spot.
        AnchorBoundingBox anchorBoundingBox = new AnchorBoundingBox(whom, guardian.anchorTemplate).invoke();
        for (Vector3 diff : anchorBoundingBox.getSeedBoundingBox()) {
            WorldXYZ box = spot.offset((Vector3) diff.add(Vector3.UP));
            SeedRune task = new SeedRune(guardian, box, SeedMode.STARTER);
            synchronized (guardian.jobQueue) {
                guardian.jobQueue.add(task);
            }
        }
        // Delay 1 and period 1 run the guardian on the server thread every tick until the task is
        // cancelled.
        guardian.threadID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Runecraft.self, guardian, 1, 1);
    }

    @Override
    public void run() {
        // Every job rechecks the rune at the shared origin, so a broken seed stops growth on its
        // next run.
        if (isIntact(179, origin, owner)) {
            RuneInfo newAnchor = Runecraft_MAIN.getAnchor(new Signature(this));
            if (mode == SeedMode.GUARDIAN) {
                doGuardianThreadWork(newAnchor);
                return;
            } else {
                // If there is no anchor or the cooldown blocks the job, it is not removed from the
                // queue and is retried on a later tick.
                if (newAnchor != null && isCoolDownDone(owner)) {
                    if (!anchorTemplate.equals(newAnchor)) recalculateNeighborhoods(newAnchor);
                    anchorTemplate = newAnchor;
                    MaterialData goPaint = getPaint();
                    destination.getWorld().playEffect(destination, Effect.MOBSPAWNER_FLAMES, 12);
                    try {
                        // A non-air paint claims the block. A first claim spreads to unclaimed
                        // neighbors, while repainting an already claimed block only revisits
                        // claimed neighbors.
                        if (goPaint.getItemType() != Material.AIR) {
                            if (!destination.getMaterialData().equals(goPaint)) {
                                owner.placeBlock(destination, this, goPaint, true);
                                skin.remove(destination);
                                if (structureBlocks.add(destination)) {
                                    scheduleUpdateAllNeighbors(SeedMode.NOT_STRUCTURE);
                                } else {
                                    scheduleUpdateAllNeighbors(SeedMode.STRUCTURE_ONLY);
                                }
                            } else if (structureBlocks.add(destination)) {
                                scheduleUpdateAllNeighbors(SeedMode.NOT_STRUCTURE);
                            }
                        } else {
                            // Air paint carves the block out; only when it had been claimed are
                            // the claimed neighbors rechecked.
                            owner.placeBlock(destination, this, goPaint, true);
                            if (structureBlocks.remove(destination)) {
                                destination.getWorld().playEffect(destination, Effect.ENDER_SIGNAL, 4);
                                scheduleUpdateAllNeighbors(SeedMode.STRUCTURE_ONLY);
                                mode = SeedMode.STRUCTURE_ONLY;
                            }
                        }
                    } catch (NotEnoughRunicEnergyException e) {
                        owner.sendMessage("Your Seed has stopped growing");
                        jobQueue.clear();
                        Bukkit.getScheduler().cancelTask(threadID);
                    }
                    synchronized (jobQueue) {
                        // Removes by destination equality, so this ends the queued job for this
                        // block even if it is a different object.
                        jobQueue.remove(this);
                    }
                }
            }
        } else {
            owner.sendMessage("Seed Broke");
            jobQueue.clear();
            Bukkit.getScheduler().cancelTask(threadID);
        }
    }

    public boolean doGuardianThreadWork(RuneInfo newAnchor) {
        // Rebuilding from the guardian's own anchor each tick resets the shared neighborhoods that
        // jobs may have changed.
        recalculateNeighborhoods(anchorTemplate);
        if (jobQueue.isEmpty()) {
            if (scheduleRandomStructureBlocks(newAnchor)) return false;
        } else {
            int workDone = 0;
            // iterate over a copy, since jobs modify the queue while running
            for (Object wo : (LinkedHashSet<?>) jobQueue.clone()) {
                SeedRune work = (SeedRune) wo;
                // Starter jobs are made before the guardian is scheduled, so they get its task id here.
                work.threadID = threadID;
                work.run();
                workDone++;
                // The check comes after the increment, so with jobsPerTick 20 the loop stops after
                // the 21st job.
                if (workDone > jobsPerTick) return true;
            }
        }
        // Returns false only when growth has ended; run ignores the result.
        return true;
    }

    /**
     * Returns true only when there are no structure blocks, after cancelling the task.
     */
    public boolean scheduleRandomStructureBlocks(RuneInfo newAnchor) {
        Iterator<WorldXYZ> iter = structureBlocks.iterator();
        if (!iter.hasNext()) {
            owner.sendMessage("The Growth of your Seed Rune has ended.");
            Bukkit.getScheduler().cancelTask(threadID);
            return true;
        } else if (jobQueue.size() < jobsPerTick && newAnchor != null) {
            // Don't assume sphere, select from list.
            for (int i = 0; i < rand.nextInt(structureBlocks.size()); i++) {
                iter.next();
            }
            SeedRune randomStructure = new SeedRune(this, iter.next(), SeedMode.STRUCTURE_ONLY);
            synchronized (jobQueue) {
                jobQueue.add(randomStructure);
            }
            // ANY_NEIGHBOR queues every non-rune neighbor of the chosen block, so growth can
            // restart from it in any direction.
            randomStructure.scheduleUpdateAllNeighbors(SeedMode.ANY_NEIGHBOR);
        }
        return false;
    }

    protected void recalculateNeighborhoods(RuneInfo newAnchor) {
        AnchorBoundingBox anchorBoundingBox = new AnchorBoundingBox(owner, newAnchor).invoke();
        // When the box is invalid, the old neighborhoods and paint are kept.
        if (anchorBoundingBox.isNotValid()) return;
        anchorBoundingBox.getUpperBound();
        WorldXYZ lowerBound = anchorBoundingBox.getLowerBound();
        // The material at the lower bound becomes the fallback paint.
        paint = lowerBound.getMaterialData();
        neighborhoods.clear();
        for (Vector3 diff : anchorBoundingBox.getSeedBoundingBox()) {
            neighborhoods.add(new BlockNeighborhood(lowerBound.offset(diff), BlockNeighborhood.NeighborhoodType.Strict));
        }
    }

    private MaterialData getPaint() {
        BlockNeighborhood sig = new BlockNeighborhood(destination, BlockNeighborhood.NeighborhoodType.Strict);
        ArrayList<SeedCandidate> candidates = new ArrayList<SeedCandidate>();
        // Neighborhoods farther than 27 are never picked. One at exactly 27 ties the starting
        // value and is accepted.
        int best_distance = 27;
        for (BlockNeighborhood candidate : neighborhoods) {
            // IF best_distance & center equal then candidate is still valid, regardless if repainted as such. 
            int distance = candidate.distance(sig);
            // A strictly better distance clears earlier ties first. For distances 5, 3, 3 the list
            // becomes [a], then [b], then [b, c], and one of b or c is picked at random.
            if (distance < best_distance && !candidate.isEmpty() && (mode != SeedMode.STARTER || !candidate.placesAir())) {
                candidates.clear();
                best_distance = distance;
            }
            if (distance == best_distance && !candidate.isEmpty() && (mode != SeedMode.STARTER || !candidate.placesAir())) {
                candidates.add(new SeedCandidate(distance, candidate.center));
            }
        }
        if (candidates.size() > 0) {
            WorldXYZ templateChoice = candidates.get(rand.nextInt(candidates.size())).center;
            templateChoice.getWorld().playEffect(templateChoice, Effect.SMOKE, rand.nextInt(16));
            paint = templateChoice.getMaterialData();
            return paint;
        } else {
            // With no candidate, the last paint is reused, either from recalculateNeighborhoods or
            // from an earlier choice.
            return paint;
        }
    }

    public void scheduleUpdateAllNeighbors(SeedMode newMode) {
        // The size is checked once per call, so the queue can go past maxJobQueueSize by up to one
        // full neighbor list.
        if (jobQueue.size() < SeedRune.maxJobQueueSize) {
            ArrayList<WorldXYZ> locations = this.destination.getNeighbors();
            // Shuffling varies which neighbors are queued first, which changes the order growth
            // spreads in.
            Collections.shuffle(locations);
            for (WorldXYZ neighbor : locations) {
                if (runeBlocks.contains(neighbor)) continue;
                if (newMode == SeedMode.STARTER || (newMode == SeedMode.ANY_NEIGHBOR)
                        || (newMode == SeedMode.NEITHER && !structureBlocks.contains(neighbor) && !skin.contains(neighbor))
                        || (newMode == SeedMode.NOT_STRUCTURE && !structureBlocks.contains(neighbor))
                        || (newMode == SeedMode.STRUCTURE_ONLY && structureBlocks.contains(neighbor))
                        || (newMode == SeedMode.SKIN_ONLY && skin.contains(neighbor))) {
                    SeedRune task = new SeedRune(this, neighbor, newMode);
                    synchronized (jobQueue) {
                        // A neighbor whose destination is already queued is not added again,
                        // because the set compares by destination.
                        jobQueue.add(task);
                    }
                }
            }
        } else {
            owner.sendMessage("Work Queue Full");
        }
    }

    /**
     * Hashes on the destination, so queued jobs for the same block collapse.
     *
     * @return the value to hash with
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31).append(
                destination).toHashCode();
    }

    /**
     * Two seed runes are equal when they target the same destination.
     *
     * @param obj the object to test, specifically, a SeedRune
     * @return true if the objects are equivalent
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SeedRune)) return false;
        if (obj == this) return true;

        SeedRune other = (SeedRune) obj;
        return new EqualsBuilder().
                append(this.destination, other.destination).
                isEquals();
    }
}
