/*
 * Grows a structure outward from a seed rune by copying block patterns from an anchor template,
 * one block per job. poke() builds a guardian SeedRune, schedules it as a repeating sync task and
 * fills its queue with STARTER jobs over the anchor's bounding box. Each tick the guardian runs a
 * bounded batch of queued jobs, or, with an empty queue, queues a random structure block and its
 * neighbors for repair. Every job is a SeedRune sharing the guardian's sets, queue, neighborhoods,
 * random source and task ID; it picks a paint, places it, records the block and queues neighbors.
 */
package net.zallazo.llama.runecraft.runes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Random;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.Runecraft;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.Signature;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.util.AnchorBoundingBox;
import net.zallazo.llama.runecraft.util.BlockNeighborhood;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;

public class SeedRune extends Rune implements Runnable {

	/**
	 * Membership uses equals and hashCode, which compare only destination, so a guardian whose
	 * destination matches one already in the set is not added.
	 */
	public static final HashSet<SeedRune> activeGuardians = new HashSet<SeedRune>();
	/**
	 * Checked once per call to scheduleUpdateAllNeighbors before a batch of neighbors is queued,
	 * so the queue can pass this size by up to one batch.
	 */
	public static int maxJobQueueSize = 400;
	/**
	 * A batch stops once more than this many jobs have run, so up to jobsPerTick + 1 jobs run per
	 * tick (21 with the default 20); repair work is also only added while the queue holds fewer
	 * than this.
	 */
	public static int jobsPerTick = 20;

	/**
	 * Positions from origin.getNeighbors(Vector3.UP) at init; scheduleUpdateAllNeighbors never
	 * queues work on them.
	 */
	HashSet<WorldXYZ> runeBlocks;
	/**
	 * Positions the seed has painted with a non-air material; membership decides which neighbor
	 * mode run() schedules, and repairs are picked from it.
	 */
	HashSet<WorldXYZ> structureBlocks;
	HashSet<WorldXYZ> skin;
	/**
	 * Shared by the guardian and every job it spawns; as a LinkedHashSet it runs jobs in insertion
	 * order and, since equality is by destination, ignores a new job for a position already
	 * queued.
	 */
	LinkedHashSet<SeedRune> jobQueue;
	/**
	 * One Strict neighborhood per offset of the anchor's seed bounding box; the list is shared
	 * with all jobs, so a rebuild by any of them is seen by all.
	 */
	ArrayList<BlockNeighborhood> neighborhoods;
	RuneEntity owner;
	Signature signature;
	Rune anchorTemplate;
	/**
	 * Scheduler task ID of the guardian; jobs copy it, so any of them can cancel the whole seed.
	 */
	public int threadID;
	Random rand;

	SeedMode mode;

	/**
	 * Fallback when getPaint finds no candidate; recalculateNeighborhoods sets it from the
	 * anchor's lower-bound block. Jobs made by the copy constructor start at GLASS again, since
	 * that constructor does not copy this field.
	 */
	Material paint = Material.GLASS;

	/**
	 * Leaves the sets, queue and owner null; poke() builds a separate guardian rather than using
	 * this instance.
	 */
	public SeedRune(int runeID, String name, ActionType triggerType, String message) {
		super(runeID, name, triggerType, message);
	}

	public SeedRune(RuneEntity activator, WorldXYZ location) {
		super(179, "World Seed");
		init(activator, location);
	}

	//Make the initializations part of a method so they can be called from other methods
	//besides the constructor. This method should be suitable for either use case.
	public void init(RuneEntity activator, WorldXYZ location) {
		// Each call replaces the sets, the queue and the neighborhood list with new instances, so
		// jobs holding the old ones no longer share state with this rune.
		owner = activator;
		origin = location;
		destination = new WorldXYZ(origin);
		signature = new Signature(location, 179);
		structureBlocks = new HashSet<>();
		runeBlocks = new HashSet<>(origin.getNeighbors(Vector3.UP));
		skin = new HashSet<>();
		jobQueue = new LinkedHashSet<>();
		neighborhoods = new ArrayList<>();
		rand = new Random();
		mode = SeedMode.GUARDIAN;
		coolDownMillis = 1;
	}

	public SeedRune(Rune original, RuneEntity activator) {
		super(original);
		init(activator, original.origin);
	}

	public SeedRune(SeedRune original) {
		super(original);
		// A job shares, not copies, the parent's sets, queue, neighborhood list, random source and
		// task ID.
		structureBlocks = original.structureBlocks;
		runeBlocks = original.runeBlocks;
		skin = original.skin;
		jobQueue = original.jobQueue;
		neighborhoods = original.neighborhoods;
		owner = original.owner;
		signature = original.signature;
		anchorTemplate = original.anchorTemplate;
		threadID = original.threadID;
		rand = original.rand;
		mode = original.mode;
	}

	public SeedRune(SeedRune parent, WorldXYZ newLocation, SeedMode newMode) {
		this(parent);
		// Only destination and mode differ from the parent; equality and hashing use destination
		// alone, so destination is what identifies the job in the queue.
		destination = newLocation;
		mode = newMode;
	}

	@Override
	public void poke(RuneEntity player, WorldXYZ location, ActionType triggerType)
			throws NotEnoughRunicEnergyException {
		//Check for an anchor as you would any other rune. If it exists, create
		//the thread that tracks the guardian status of the seed.
		SeedRune guardian = new SeedRune(player, location);
		guardian.destination = location.offset(0, 2, 0);
		guardian.anchorTemplate = Runecraft_MAIN.getAnchor(new Signature(guardian));
		if (guardian.anchorTemplate == null) {
			player.sendMessage(ChatColor.RED + "Such an Anchor does not exist.");
			return;
		}
		// Fills the neighborhood list and paint that the STARTER jobs below share.
		guardian.recalculateNeighborhoods(guardian.anchorTemplate);
		player.sendMessage(ChatColor.RED + "Found an Anchor.");
		activeGuardians.add(guardian);
		// Runs every tick after a one-tick delay. The returned ID, which the jobs below take from
		// the guardian, is what run() cancels when the seed breaks or its owner runs out of energy.
		guardian.threadID = Bukkit.getScheduler().scheduleSyncRepeatingTask(Runecraft.self, guardian, 1, 1);
		AnchorBoundingBox anchorBoundingBox = new AnchorBoundingBox(player, guardian.anchorTemplate).invoke();
		for (Vector3 diff : anchorBoundingBox.getSeedBoundingBox()) {
			// One STARTER job per bounding-box offset, shifted one block up from the seed; offsets
			// landing on the same position collapse into a single queued job.
			WorldXYZ box = location.offset((Vector3) diff.add(Vector3.UP));
			SeedRune task = new SeedRune(guardian, box, SeedMode.STARTER);
			synchronized (guardian.jobQueue) {
				guardian.jobQueue.add(task);
			}
		}
	}

	@Override
	public void run() {
		// A failed intact check in the guardian or in any job clears the shared queue and cancels
		// the task held in threadID.
		if ( isIntact(179, origin, owner) ) {
			Rune newAnchor = Runecraft_MAIN.getAnchor(new Signature(this));
			if (mode == SeedMode.GUARDIAN)
				doGuardianThreadWork(newAnchor);
			else {
				// A job whose anchor lookup returns null is neither run nor removed, so it stays
				// queued for a later batch.
				if (newAnchor != null) {
					// Returning here also leaves the job queued to retry on a later batch.
					if (!isCoolDownDone(owner)) return;
					//If the anchors do not match, recompute the neighborhoods.
					if (!anchorTemplate.equals(newAnchor))
						recalculateNeighborhoods(newAnchor);
					//Use the current anchor from now on.
					anchorTemplate = newAnchor;
					Material goPaint = getPaint();
					destination.getWorld().playEffect(destination, Effect.MOBSPAWNER_FLAMES, 12);
					try {
						// For a block not yet holding the paint, a first-time record as structure
						// spreads to non-structure neighbors, while an already-recorded block only
						// revisits its structure neighbors.
						if (goPaint != Material.AIR) {
							if (destination.getMaterial() != goPaint) {
								owner.placeBlock(destination, this, goPaint, true);
								skin.remove(destination);
								if (structureBlocks.add(destination)) {
									scheduleUpdateAllNeighbors(SeedMode.NOT_STRUCTURE);
								} else {
									scheduleUpdateAllNeighbors(SeedMode.STRUCTURE_ONLY);
								}
							}
							else if (structureBlocks.add(destination)){
								scheduleUpdateAllNeighbors(SeedMode.NOT_STRUCTURE);
							}
						}
						else {
							// Air paint carves: the block becomes air, and if it had been
							// structure, its structure neighbors are queued to re-check.
							owner.placeBlock(destination, this, goPaint, true);
							if (structureBlocks.remove(destination)) {
								destination.getWorld().playEffect(destination, Effect.ENDER_SIGNAL, 4);
								scheduleUpdateAllNeighbors(SeedMode.STRUCTURE_ONLY);
								mode = SeedMode.STRUCTURE_ONLY;
							}
						}
					} catch (NotEnoughRunicEnergyException e) {
						owner.sendMessage("Your Seed has stopped growing");
						// Emptying the shared queue makes the guardian's batch loop stop at its
						// next check.
						jobQueue.clear();
						Bukkit.getScheduler().cancelTask(threadID);
					}
					// Runs after both success and energy failure, so a handled job always leaves
					// the queue; removal matches by destination.
					synchronized (jobQueue) {
						jobQueue.remove(this);
					}
				}
			}
		}
		else {
			owner.sendMessage("Seed Broke");
			jobQueue.clear();
			Bukkit.getScheduler().cancelTask(threadID);
		}
	}

	/**
	 * Returns false only when scheduleRandomStructureBlocks reports that no structure is left;
	 * run() ignores the result.
	 */
	public boolean doGuardianThreadWork(Rune newAnchor) {
		//Guardian threads need to check the anchor every loop.
		recalculateNeighborhoods(anchorTemplate);
		if (jobQueue.isEmpty()) {
			//If the jobQueue is empty, repair existing seeds.
			if (scheduleRandomStructureBlocks(newAnchor))
				return false;
		}
		else {
			int workDone = 0;
			// Iterates a copy because each job's run() removes itself and queues neighbors into
			// the live set; jobs added during this batch wait for a later tick.
			for (SeedRune work : (LinkedHashSet<SeedRune>) jobQueue.clone()) {
				// An emptied queue means the seed has stopped; the rest of the copy is dropped.
				if (jobQueue.isEmpty()) break;
				work.run();
				// With jobsPerTick 20, workDone first exceeds it after the 21st job, ending the
				// batch.
				if (++workDone > jobsPerTick) {
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * Returns true only when there are no structure blocks, after cancelling the task; otherwise
	 * it may queue one repair job and returns false.
	 */
	public boolean scheduleRandomStructureBlocks(Rune newAnchor) {
		Iterator<WorldXYZ> iter = structureBlocks.iterator();
		if (iter.hasNext()) {
			if (jobQueue.size() < jobsPerTick && newAnchor != null) {
				// The bound is drawn afresh on each check and is always below the set size, so at
				// most size − 1 blocks are skipped and the next() below always has an element;
				// with one block, nextInt(1) is 0 and that block is taken.
				for (int i = 0; i < rand.nextInt(structureBlocks.size()); i++)
					iter.next();
				SeedRune randomStructure = new SeedRune(this, iter.next(), SeedMode.STRUCTURE_ONLY);
				synchronized (jobQueue) {
					jobQueue.add(randomStructure);
				}
				// ANY_NEIGHBOR queues every neighbor of the chosen block, so the area around it is
				// repainted too.
				randomStructure.scheduleUpdateAllNeighbors(SeedMode.ANY_NEIGHBOR);
			}
		}
		else {
			owner.sendMessage("The Growth of your Seed Rune has ended.");
			Bukkit.getScheduler().cancelTask(threadID);
			return true;
		}
		return false;
	}

	/**
	 * An invalid bounding box leaves neighborhoods and paint unchanged; otherwise paint resets to
	 * the lower-bound block and the shared list is rebuilt in place.
	 */
	protected void recalculateNeighborhoods(Rune newAnchor) {
		AnchorBoundingBox anchorBoundingBox = new AnchorBoundingBox(this.owner, newAnchor).invoke();
		if (anchorBoundingBox.isNotValid()) return;
		anchorBoundingBox.getUpperBound();
		WorldXYZ lowerBound = anchorBoundingBox.getLowerBound();
		paint = lowerBound.getMaterial();
		neighborhoods.clear();
		for (Vector3 diff : anchorBoundingBox.getSeedBoundingBox())
			neighborhoods.add(new BlockNeighborhood(lowerBound.offset(diff), BlockNeighborhood.NeighborhoodType.Strict));

	}

	/**
	 * Pairs a candidate's distance with its center; getPaint reads only center.
	 */
	class SeedCandidate {
		public SeedCandidate(int d, WorldXYZ c) {
			distance = d;
			center = c;
		}

		public int distance;
		public WorldXYZ center;
	}

	/**
	 * Picks at random among the eligible template neighborhoods closest to the destination's own
	 * neighborhood and returns that one's center block material; empty neighborhoods, and in
	 * STARTER mode ones that place air, are never eligible.
	 */
	private Material getPaint() {
		BlockNeighborhood sig = new BlockNeighborhood(destination, BlockNeighborhood.NeighborhoodType.Strict);
		ArrayList<SeedCandidate> candidates = new ArrayList<SeedCandidate>();
		int distance;
		// Candidates at distance 27 or less are collected. For eligible distances 5, 3, 3, 7, best
		// becomes 5, then 3 with the list reset, then a second 3 is added and the 7 skipped,
		// leaving two tied choices.
		int best_distance = 27;
		for (BlockNeighborhood candidate : neighborhoods) {
			distance = candidate.distance(sig);
			if (distance < best_distance)
				if (!candidate.isEmpty() &&
						!(mode == SeedMode.STARTER && candidate.placesAir())) {
					candidates.clear();
					best_distance = distance;
				}
			if (distance == best_distance) {
				if (!candidate.isEmpty() &&
						!(mode == SeedMode.STARTER && candidate.placesAir()))
					candidates.add(new SeedCandidate(distance, candidate.center));
			}
		}
		// With no candidate the previous paint is returned unchanged.
		if (candidates.size() > 0) {
			WorldXYZ templateChoice = candidates.get(rand.nextInt(candidates.size())).center;
			templateChoice.getWorld().playEffect(templateChoice, Effect.SMOKE, rand.nextInt(16));
			paint = templateChoice.getMaterial();
			return paint;
		}
		else return paint;
	}

	/**
	 * Checks the size limit once, then queues a job in newMode for each neighbor of destination
	 * that is not a rune block and that the mode's filter accepts; GUARDIAN matches no case and
	 * queues nothing.
	 */
	public void scheduleUpdateAllNeighbors(SeedMode newMode) {
		//Update all neighbors, one at a time in a "chain reaction".
		if (jobQueue.size() < maxJobQueueSize) {
			ArrayList<WorldXYZ> locations = destination.getNeighbors();
			// Shuffling varies insertion order in the queue, so growth does not favour one
			// direction.
			Collections.shuffle(locations);
			for (WorldXYZ neighbor : locations) {
				if (!runeBlocks.contains(neighbor)) {
					if ( newMode == SeedMode.STARTER ||
							newMode == SeedMode.ANY_NEIGHBOR ||
							(newMode == SeedMode.NEITHER && !structureBlocks.contains(neighbor) && !skin.contains(neighbor)) ||
							(newMode == SeedMode.NOT_STRUCTURE && !structureBlocks.contains(neighbor)) ||
							(newMode == SeedMode.STRUCTURE_ONLY && structureBlocks.contains(neighbor)) ||
							(newMode == SeedMode.SKIN_ONLY && skin.contains(neighbor)) ) {
						SeedRune task = new SeedRune(this, neighbor, newMode);
						synchronized (jobQueue) {
							jobQueue.add(task);
						}
					}
				}
			}
		}
		else	owner.sendMessage("Work Queue Full");
	}

	/**
	 * STARTER and ANY_NEIGHBOR accept every neighbor, the others filter by structureBlocks and
	 * skin; STARTER also bars air-placing templates in getPaint.
	 */
	public enum SeedMode { STARTER, GUARDIAN, NEITHER, NOT_STRUCTURE, STRUCTURE_ONLY, SKIN_ONLY, ANY_NEIGHBOR };

	@Override
	public int hashCode() {
		// Hashes destination only, matching equals, so jobs for one position form a single entry
		// in the queue.
		return new HashCodeBuilder(17, 31).
				append(destination).
				toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SeedRune))
			return false;
		if (obj == this)
			return true;

		SeedRune other = (SeedRune) obj;

		return new EqualsBuilder().
				append(destination, other.destination).
				isEquals();
	}

}
