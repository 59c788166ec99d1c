/*
 * Mirrors a sphere of blocks, entities and stored rune records about the rune's origin along one
 * axis, which the rune ID selects. The constructor runs the guard checks and extracts the rune
 * records inside the sphere into the extracted maps. It then hands the task to scheduleSync and
 * re-inserts those records into the global lists at their mirrored positions. run() mirrors block
 * facings, snapshots every block with its mirrored offset, clears the sphere and teleports
 * entities. It then rebuilds the blocks in order: solid blocks, gravity blocks, grounded blocks,
 * and finally containers with their inventories. getMirroredVector is the one offset rule used for
 * blocks, entities and runes alike.
 */
package net.zallazo.llama.runecraft.runes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zallazo.llama.runecraft.Permissions;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RunePoint;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.lists.GravityBlocks;
import net.zallazo.llama.runecraft.lists.GroundedBlocks;
import net.zallazo.llama.runecraft.serializable.RunecraftBlock;
import net.zallazo.llama.runecraft.tasks.TimedRuneTask;
import net.zallazo.llama.runecraft.util.Axis;
import net.zallazo.llama.runecraft.util.SphereUtils;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Rail;
import org.bukkit.block.data.type.Slab;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.InventoryHolder;

public class TopsyTurvy extends TimedRuneTask {
	
	/**
	 * Centre of the mirror; every offset is measured from it, and mirrored positions are built by
	 * offsetting it.
	 */
	private final WorldXYZ sphereOrigin;
	private int radius;
	private RuneEntity player;
    /**
     * Each extracted map holds the rune records that savePersistentRunes found for the sphere,
     * keyed by offset, until loadPersistentRunes writes them back at mirrored positions.
     */
    private Map<Vector3, RunePoint> extractedWaypoints;
    private Map<Vector3, PositionRune> extractedTeleports;
    private Map<Vector3, RunePad> extractedPadRunes;
    private Map<Vector3, PositionRune> extractedPositionRuneList;
	private Map<Vector3, PositionRune> extractedLogicDestinations;
	private Map<Vector3, WardRune> extractedWardRuneList;
	/**
	 * Set once in the constructor and only ever X, Y or Z, so getMirroredVector always reaches a
	 * branch that returns a vector.
	 */
	private final Axis mirrorDirection;
	private Map<Vector3, PositionRune> extractedRealityAnchorList;
	private Map<Vector3, PositionRune> extractedPositionRune;
    
    public TopsyTurvy(RuneEntity player, Rune rune, int radius) { 
    	this.player = player;
		sphereOrigin = rune.origin;
		int runeID = rune.runeID;
		this.radius = radius;
		
		// Rune ID 40 flips up and down, 111 flips north and south, and any other ID flips east and
		// west.
		if (runeID == 40) {
			mirrorDirection = Axis.Y;
		}
		else if (runeID == 111) {
			mirrorDirection = Axis.Z;
		}
		else {
			mirrorDirection = Axis.X;
		}
		
		// When a check fails, the constructor returns before any rune record is extracted or any
		// move is scheduled, so nothing in the world changes.
		if (runChecks()) return; 		
		
		// Rune records are captured before the move is handed to scheduleSync, and loadRunes
		// re-inserts them at mirrored positions straight away rather than waiting for run().
		savePersistentRunes();
		scheduleSync(1L);
		loadRunes();
    }

	/**
	 * Returns true to abort the spell; the height and bedrock checks also send the player a
	 * message.
	 */
	private boolean runChecks() {
		if (Faith.checkBannedItemsInSphere(player, sphereOrigin, radius)) return true;		
		
		// The whole sphere must fit inside the world's height range; with origin y 60 and radius
		// 10 it spans y 50 to 70.
		if ((sphereOrigin.y() - radius < sphereOrigin.getRuneWorld().getMinY()) || sphereOrigin.y() + radius > sphereOrigin.getRuneWorld().getMaxY()) {
			player.sendMessage(ChatColor.RED + "This spell may not remove materials from the mortal plane.");
			return true;
		}

		// Refuse to move bedrock at the bottom of the world
		for(int x = -radius; x <radius; x++) {
	        for(int y = -radius; y <radius; y++) {
	            for(int z = -radius; z <radius; z++) {                
	                WorldXYZ blockLocation = sphereOrigin.offset(new Vector3(x, y, z));

	                if (blockLocation.getMaterial() == Material.BEDROCK && blockLocation.getY() <= -63.0) {
						player.sendMessage(ChatColor.RED + "Topsy Turvy cannot move bedrock from beneath the world.");
						return true;
					}
	            }
	        }
	    }
		
		return false;
	}
	
	/**
	 * Turns an absolute position into its offset from sphereOrigin before mirroring it.
	 */
	private Vector3 getMirroredVector(final WorldXYZ current) {
		return getMirroredVector(new Vector3(sphereOrigin, current));
	}
	
	/**
	 * Negates the one component on mirrorDirection. With origin (0,64,0) and a block at (3,66,-2),
	 * the offset (3,2,-2) becomes (-3,2,-2) for X and lands at (-3,66,-2), or becomes (3,-2,-2)
	 * for Y and lands at (3,62,-2).
	 */
	private Vector3 getMirroredVector(final Vector3 vector) {
		if (mirrorDirection == Axis.X) {
			return new Vector3(vector.getX() * (-1.0), vector.getY(), vector.getZ());	
		}
		else if (mirrorDirection == Axis.Y) {
			return new Vector3(vector.getX(), vector.getY() * (-1.0), vector.getZ());	
		}
		else if (mirrorDirection == Axis.Z) {
			return new Vector3(vector.getX(), vector.getY(), vector.getZ() * (-1.0));	
		}
		return null;
	}
    
    /**
     * Looks up every offset of the sphere in each extracted map, so a record is re-inserted only
     * if its key equals one of these offsets.
     */
    private void loadRunes() {
    	for (Vector3 loc : SphereUtils.getSphereVectors(radius)) {
    		loadPersistentRunes(loc);
       	}
    }

	/**
	 * Moves a pad rune to its mirrored origin and sets that origin's world from the sphere's world
	 * ID before adding the rune back.
	 */
	private void importPadRune(Map<Vector3, RunePad> extractedRunes, List<RunePad> targetList, Vector3 location) {
		if (extractedRunes.containsKey(location)) {
			RunePad runeArgs = extractedRunes.get(location);
			runeArgs.setOrigin(sphereOrigin.offset(getMirroredVector(location)));
			runeArgs.getOrigin().setWorld(RuneWorld.getWorldById(sphereOrigin.getRuneWorldId()).getWorld());
			targetList.add(runeArgs);
		}		
	}
	
	private void importPositionRune(Map<Vector3, PositionRune> extractedRunes, List<PositionRune> targetList, Vector3 location) {
		synchronized (Runecraft_MAIN.positionRuneList) {
			if (extractedRunes.containsKey(location)) {
				PositionRune runeArgs = extractedRunes.get(location);
				runeArgs.setOrigin(sphereOrigin.offset(getMirroredVector(location)));
				targetList.add(runeArgs);
			}
		}
	}
	
	private void importAutomationRune(Map<Vector3, PositionRune> extractedRunes, Vector3 location) {
		synchronized (Runecraft_MAIN.logicDestinationRuneList) {
			if (extractedRunes.containsKey(location)) {
				PositionRune runeArgs = extractedRunes.get(location);
				runeArgs.setOrigin(sphereOrigin.offset(getMirroredVector(location)));
				Runecraft_MAIN.logicDestinationRuneList.add(runeArgs);
			}
		}		
	}
	
	/**
	 * Builds the mirrored position, gives it the sphere's world and stores it as the waypoint's
	 * coordinates before re-adding the waypoint.
	 */
	private void importRunePoint(Map<Vector3, RunePoint> extractedRunes, List<RunePoint> targetList, Vector3 location) {
		if (extractedRunes.containsKey(location)) {
			RunePoint runePoint = extractedRunes.get(location);
			WorldXYZ target = sphereOrigin.offset(getMirroredVector(location));
			target.setWorld(sphereOrigin.getWorld());
			runePoint.setCords(target);
			targetList.add(runePoint);	
		}
	}
	
	private void importWardRune(Map<Vector3, WardRune> extractedRunes, List<WardRune> targetList, Vector3 location) {
		if (extractedRunes.containsKey(location)) {
			WardRune ward = extractedRunes.get(location);
			WorldXYZ target = sphereOrigin.offset(getMirroredVector(location));
			target.setWorld(sphereOrigin.getWorld());
			ward.setOrigin(target);	
			targetList.add(ward);
		}
	}
	
	/**
	 * Position info is re-keyed by its new absolute position, so the map key and the record's
	 * origin both point at the mirrored spot.
	 */
	private void importRuneInfo(Map<Vector3, PositionRune> extractedRunes, Map<WorldXYZ, PositionRune> targetList, Vector3 location) {
		if (extractedRunes.containsKey(location)) {
			PositionRune runeinfo = extractedRunes.get(location);
			runeinfo.origin = sphereOrigin.offset(getMirroredVector(location));
			targetList.put(sphereOrigin.offset(getMirroredVector(location)), runeinfo);
		}		
	}
	
	/**
	 * Runs the import for each of the eight rune categories at one offset; a category with no
	 * record at this offset is left alone.
	 */
	private synchronized void loadPersistentRunes(Vector3 location) {          
		importRunePoint(extractedWaypoints, Runecraft_MAIN.waypointList, location);
        importPositionRune(extractedTeleports, Runecraft_MAIN.teleportRuneList, location);
		importPadRune(extractedPadRunes, RunePad.runePadList, location);
		synchronized (Runecraft_MAIN.positionRuneList) {
			importPositionRune(extractedPositionRuneList, Runecraft_MAIN.positionRuneList, location);
		}
		importAutomationRune(extractedLogicDestinations, location);
		importWardRune(extractedWardRuneList, Permissions.wardRuneList, location);
		importPositionRune(extractedRealityAnchorList, Runecraft_MAIN.realityAnchorList, location);
		importRuneInfo(extractedPositionRune, Runecraft_MAIN.positionRune, location);
    }
	
	/**
	 * Each Faith extract call gets the sphere's origin and radius, and its result is what
	 * loadPersistentRunes later re-inserts.
	 */
	private synchronized void savePersistentRunes() {	
		extractedWaypoints = Faith.extractRunesRunePoint(Runecraft_MAIN.waypointList, sphereOrigin, radius);
        extractedTeleports = Faith.extractPositionRunes(Runecraft_MAIN.teleportRuneList, sphereOrigin, radius);
		extractedPadRunes = Faith.extractPadRunes(sphereOrigin, radius);
		synchronized (Runecraft_MAIN.positionRuneList) {
			extractedPositionRuneList = Faith.extractPositionRunes(Runecraft_MAIN.positionRuneList,	sphereOrigin, radius); 
		}
		extractedLogicDestinations = Faith.extractPositionRunes(Runecraft_MAIN.logicDestinationRuneList, sphereOrigin, radius);
		extractedWardRuneList = Faith.extractWardRunes(Permissions.wardRuneList, sphereOrigin, radius);
		extractedRealityAnchorList = Faith.extractPositionRunes(Runecraft_MAIN.realityAnchorList, sphereOrigin, radius);
		extractedPositionRune = Faith.extractRuneInfo(Runecraft_MAIN.positionRune, sphereOrigin, radius);
	}
    
    @Override
    public void run() {
    	// Blocks are split into four lists so they can be rebuilt in order: solid blocks first,
    	// then gravity and grounded blocks that rest on them, then containers.
    	final List<RunecraftBlock> gravityBlocks = new ArrayList<RunecraftBlock>();
    	final List<RunecraftBlock> groundedBlocks = new ArrayList<RunecraftBlock>();
    	final List<RunecraftBlock> hardBlocks = new ArrayList<RunecraftBlock>();
    	final List<RunecraftBlock> containers = new ArrayList<RunecraftBlock>();
		final Set<WorldXYZ> sphere = SphereUtils.getSphere(sphereOrigin, radius);
		// With -1 no faith restriction is applied, and the whole sphere is mirrored.
		final int faithID = Faith.findFaithID(sphereOrigin);
		// Keep only blocks whose original and mirrored positions both lie inside the faith sphere
		if (faithID != -1) {
			final Faith faith = Faith.faithRuneList.get(faithID);
			final Set<WorldXYZ> faithSphere = SphereUtils.getSphere(faith.getOrigin(), faith.getRadius());
			sphere.removeIf(loc -> ( !faithSphere.contains(loc) || !faithSphere.contains(sphereOrigin.offset(getMirroredVector(loc))) ));
		}
		
		for (WorldXYZ location : sphere) {
			// Facings are mirrored on the block in place first, so the snapshot taken next already
			// carries the mirrored direction.
			mirrorBlock(location.getBlockState());
			
			RunecraftBlock runecraftBlock = new RunecraftBlock(location.getBlock(), sphereOrigin);
	    	runecraftBlock.setRelativeLocation(getMirroredVector(location));
	    	
	    	// Gravity and grounded blocks are snapshotted and cleared in this first pass, before
	    	// the second pass removes the blocks that hold them up.
	    	if (GravityBlocks.contains(location.getMaterial())) {
	    		gravityBlocks.add(runecraftBlock);
				location.clear(false);
	    	}
	    	
	    	if (GroundedBlocks.contains(location.getMaterial())) {
	    		groundedBlocks.add(runecraftBlock);
				location.clear(false);
	    	}
		}

		// This pass snapshots every location again, including spots cleared above; those entries
		// are placed first and are later overwritten by the gravity and grounded lists, which
		// target the same mirrored spots.
		for (WorldXYZ location : sphere) {
    		RunecraftBlock runecraftBlock = new RunecraftBlock(location.getBlock(), sphereOrigin);
	    	runecraftBlock.setRelativeLocation(getMirroredVector(location));

	    	hardBlocks.add(runecraftBlock);

	    	BlockState blockState = location.getBlockState();

			// Contents are emptied before the block is cleared, and the container is placed again
			// after all other blocks, where doInventory is called on the snapshot taken here.
			if (blockState instanceof InventoryHolder) {
				((InventoryHolder)blockState).getInventory().clear();
				containers.add(runecraftBlock);
			}

			location.clear(false);
    	}

		// Maps each mount to the single passenger returned by getPassenger, so each pair can be
		// remounted after both are teleported.
		final Map<Entity,Entity> passengerMap = new HashMap<Entity,Entity>();
		final List<Entity> entitiesInSphere = SphereUtils.getEntitiesInSphere(sphereOrigin, radius);
		
		for (Entity entity : entitiesInSphere) {
			// Eject entity passengers from their mounts
			if (!entity.isEmpty()) {
				passengerMap.put(entity, entity.getPassenger());
				entity.eject();
			}
		}
		
		for (Entity entity : entitiesInSphere) {
			// Teleport entities
			final Location entityLocation = entity.getLocation();
			// Entities use the same offset rule as blocks and keep their pitch and yaw until
			// mirrorEntityLooking flips the angle that the axis affects.
			final WorldXYZ teleportLocation = sphereOrigin.offset(getMirroredVector(new WorldXYZ(entityLocation)));
			teleportLocation.setPitch(entityLocation.getPitch());
			teleportLocation.setYaw(entityLocation.getYaw());
			mirrorEntityLooking(teleportLocation);
			entity.teleport(teleportLocation);
		}

		for (Entity entity : entitiesInSphere) {
			// Re-establish entity mounts
			if (passengerMap.containsKey(entity)) entity.setPassenger(passengerMap.get(entity));
		}
    	
		// setBlockWithRelativeLocation places each snapshot at sphereOrigin plus its mirrored
		// offset.
		for (RunecraftBlock runecraftBlock : hardBlocks) {			
			runecraftBlock.setBlockWithRelativeLocation(sphereOrigin);
			
			// A Y mirror flips slab blocks upside down
			if (mirrorDirection == Axis.Y && runecraftBlock.getAbsoluteLocation().getBlock().getBlockData() instanceof Slab) {
				Slab slab = (Slab) runecraftBlock.getAbsoluteLocation().getBlock().getBlockData();

				if (slab.getType() == Slab.Type.TOP) {
					slab.setType(Slab.Type.BOTTOM);
				} else if (slab.getType() == Slab.Type.BOTTOM) {
					slab.setType(Slab.Type.TOP);
				}

				// A double slab fills the whole block, so it is left as placed.
				if (slab.getType() != Slab.Type.DOUBLE) {
					runecraftBlock.getAbsoluteLocation().getBlock().setBlockData(slab);
				}
			}
		}
		
    	// Gravity blocks go in after every hard block exists, so the block beneath a mirrored sand
    	// block is already in place.
    	for (RunecraftBlock runecraftBlock : gravityBlocks) {
    		runecraftBlock.setBlockWithRelativeLocation(sphereOrigin);
    	}
    	
        for (RunecraftBlock runecraftBlock : groundedBlocks) {
            runecraftBlock.setBlockWithRelativeLocation(sphereOrigin);
        }
        
        // Containers were already written once in the hard-block pass; here they are placed again
        // and then doInventory is called.
        for (RunecraftBlock containerBlock : containers) {
        	containerBlock.setBlockWithRelativeLocation(sphereOrigin);
        	containerBlock.doInventory();
        }
	    	
    }

	/**
	 * A Y mirror negates pitch, so looking 30 degrees down becomes 30 degrees up. For X, yaw 90
	 * gives sin 1 and asin(-1) is -90, so yaw becomes -90. For Z, yaw 30 gives cos 0.866 and
	 * acos(-0.866) is 150, so yaw becomes 150. The sign of yaw is split off and put back so the
	 * trig works on a non-negative angle.
	 */
	private void mirrorEntityLooking(final WorldXYZ teleportLocation) {
		if (mirrorDirection == Axis.Y) {
			teleportLocation.setPitch(-teleportLocation.getPitch());
		}
		else {
			float yaw = teleportLocation.getYaw();
			float signum = Math.signum(yaw);
			if (mirrorDirection == Axis.X) {
				final double sin = Math.sin(Math.toRadians(yaw*signum));
				teleportLocation.setYaw( (float) Math.toDegrees(Math.asin(-sin)) * signum);
			}			
			if (mirrorDirection == Axis.Z) {
				final double cos = Math.cos(Math.toRadians(yaw*signum));
				teleportLocation.setYaw( (float) Math.toDegrees(Math.acos(-cos)) * signum);
			}
		}
	}

	private void mirrorBlock(final BlockState blockState) {
		//Update Directional and rail facing directions
		final BlockData data = blockState.getBlockData();
		if (data instanceof Directional) {
			final Directional directional = (Directional)data;
			BlockFace facing = directional.getFacing();
			facing = getMirroredFacing(facing);
			// A block that cannot face the mirrored way (a hopper turned upwards) keeps its facing.
			if (directional.getFaces().contains(facing)) directional.setFacing(facing);
		}
		// Rails are mirrored by their shape rather than by a facing.
		if (data instanceof Rail) {
			final Rail rails = (Rail) data;
			Rail.Shape shape = getMirroredShape(rails.getShape());
			if (rails.getShapes().contains(shape)) rails.setShape(shape);
		}
		// The block data is a copy, so it is written back before the state is updated.
		blockState.setBlockData(data);
		blockState.update();
	}

	/**
	 * Mirrors each direction named in a rail shape, so SOUTH_EAST becomes SOUTH_WEST under an X
	 * mirror and ASCENDING_NORTH becomes ASCENDING_SOUTH under a Z mirror.
	 */
	private Rail.Shape getMirroredShape(Rail.Shape shape) {
		// Straight and curved shape names split into two directions; ASCENDING shapes carry a
		// single direction after the prefix.
		final String[] parts = shape.name().split("_");
		if (parts[0].equals("ASCENDING")) {
			return Rail.Shape.valueOf("ASCENDING_" + getMirroredFacing(BlockFace.valueOf(parts[1])).name());
		}
		final String first = getMirroredFacing(BlockFace.valueOf(parts[0])).name();
		final String second = getMirroredFacing(BlockFace.valueOf(parts[1])).name();
		// Shape names list their two directions in one fixed order, so both orders are tried;
		// NORTH_EAST under an X mirror gives NORTH and WEST and matches NORTH_WEST, and no match
		// returns the shape unchanged.
		for (Rail.Shape candidate : Rail.Shape.values()) {
			if (candidate.name().equals(first + "_" + second) || candidate.name().equals(second + "_" + first)) return candidate;
		}
		return shape;
	}

	private BlockFace getMirroredFacing(BlockFace facing) {
		// Only the component on the mirror axis is negated, so EAST (1,0,0) under an X mirror
		// becomes (-1,0,0) and getBlockFace turns it into WEST, while NORTH has zero X and stays
		// NORTH.
		final Vector3 vectorFacing = new Vector3(facing.getModX(),facing.getModY(),facing.getModZ());
		if (mirrorDirection == Axis.X && facing.getModX() != 0) vectorFacing.setX(-1*vectorFacing.x());
		else if (mirrorDirection == Axis.Y && facing.getModY() != 0) vectorFacing.setY(-1*vectorFacing.y());
		else if (mirrorDirection == Axis.Z && facing.getModZ() != 0) vectorFacing.setZ(-1*vectorFacing.z());
		return vectorFacing.getBlockFace();
	}
    
    @SuppressWarnings("unused")
	private byte getHopperData(final BlockFace blockFace) {
		if (blockFace == BlockFace.NORTH) return 2;
		if (blockFace == BlockFace.SOUTH) return 3;
		if (blockFace == BlockFace.WEST) return 4;
		if (blockFace == BlockFace.EAST) return 5;
		return 0;
	}    
}
