package net.zallazo.llama.runecraft.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.zallazo.llama.runecraft.Permissions;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.Runecraft;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.energy.Tiers;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.serializable.RunecraftBlock;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.event.block.BlockCanBuildEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * the point of this class is to have a world, x, y, z, and facing direction
 * based on the value "face" to keep track of which way a block is facing, etc.
 * 
 */
public class WorldXYZ extends Location implements Externalizable{
	/** the side of the block to face */
	public int face = 1; //default to top
	/** the id of the block that made the location */
	public Material inkBlock = Material.AIR;
	
	// for externalizable
	public WorldXYZ() {
		super(null, 0, 0, 0);
	}
	
	public WorldXYZ(int x, int y, int z, int worldID) {
		super(RuneWorld.getWorldById(worldID).unwrap(), x, y, z);
	}
	
	public WorldXYZ(	int x, int y, int z, int worldID, int facing) {
		super(RuneWorld.getWorldById(worldID).unwrap(), x, y, z);
		this.face = facing;
	}
	
	public WorldXYZ(World world, int x, int y, int z) {
		super(world, x, y, z);
	}
	
	public WorldXYZ(World world, double x, double y, double z) {
		super(world, x, y, z);
	}
	
	public WorldXYZ(World world, int x, int y, int z, int face) {
		super(world, x, y, z);
		this.face = face;
	}
	
	public WorldXYZ(RuneEntity player) {
		// y is one below the entity's floored position, the block it stands on.
		super(player.getWorld().getWorld(), (int) (Math.floor(player.x()) + 0.5), (int) (Math.floor(player.y()) - 1), (int) (Math.floor(player.z()) + 0.5));
	}
	
	public WorldXYZ(Location other) {
		super(other.getWorld(), other.getX(), other.getY(), other.getZ(), other.getYaw(), other.getPitch());
		// inkBlock is never copied here, and face is copied only from another WorldXYZ.
		if (other instanceof WorldXYZ)
			this.face = ((WorldXYZ)other).face;
	}
	
	/**
	 * The face is the plug-in's face index of the BlockFace (see Runecraft.getFace); a null face
	 * keeps the default, the top.
	 */
	public WorldXYZ(Location other, BlockFace face) {
		this(other);
		if (face != null)
			this.face = Runecraft.getFace(face);
	}
	
	public WorldXYZ(World world, double x, double y, double z, int face) {
		super(world, x, y, z);
		this.face = face;
	}

	public WorldXYZ(RuneWorld world, double x, double y, double z) {
		super(world.unwrap(), x, y, z);
	}
	
	public WorldXYZ(RuneWorld world, double x, double y, double z, int face) {
		super(world.unwrap(), x, y, z);
		this.face = face;
	}

	public WorldXYZ(Rune loc) {
		super(loc.origin.getWorld(), loc.x(), loc.y(), loc.z());
		inkBlock = loc.inkBlock;
		face = loc.origin.face;
	}
	
	public WorldXYZ offset(int dX, int dY, int dZ) {
		return new WorldXYZ(getWorld(), getX() + dX, getY() + dY, getZ() + dZ, this.face);
	}

	public WorldXYZ offset(double dX, double dY, double dZ) {
		return new WorldXYZ(getRuneWorld(), getX() + dX, getY() + dY, getZ() + dZ, this.face);
	}
	
	public WorldXYZ offset(int dX, int dY, int dZ, int facing) {
		return new WorldXYZ(getRuneWorld(), getX() + dX, getY() + dY, getZ() + dZ, facing);
	}
	
	public WorldXYZ offset(Vector3 delta) {
		return new WorldXYZ(getWorld(), getX() + delta.getX(), getY() + delta.getY(), getZ() + delta.getZ(), this.face);
	}
	/**
	 * Adds the truncated int coordinates of the other point, unlike add(), which keeps fractions
	 * and resets face to the default 1.
	 */
	public WorldXYZ offset(WorldXYZ offsetLocation) {
		return new WorldXYZ(getWorld(), this.x() + offsetLocation.x(), this.y() + offsetLocation.y(), this.z() + offsetLocation.z(), this.face);
	}
	public WorldXYZ inWorld(RuneWorld newWorld) {
		return new WorldXYZ(newWorld.getWorld(), this.x(), this.y(), this.z(), this.face);
	}
	/**
	 * The result takes the default face of 1; this point's face is not carried over.
	 */
	public WorldXYZ add(WorldXYZ other) {
		return new WorldXYZ(getWorld(), this.getX() + other.getX(), this.getY() + other.getY(), this.getZ() + other.getZ());
	}
	public WorldXYZ subtract(WorldXYZ other) {
		return new WorldXYZ(getWorld(), this.getX() - other.getX(), this.getY() - other.getY(), this.getZ() - other.getZ());
	}

	public WorldXYZ copyWithNewFacing(int newFacing) {
		// The copy constructor keeps face, yaw and pitch, but not inkBlock.
		WorldXYZ n = new WorldXYZ(this);
		n.face = newFacing;
		return n;
	}
	
	/**
	 * The cast truncates toward zero, so getX() = -2.7 gives x() = -2, not -3.
	 */
	public int x() {
		return (int)getX();
	}

	public int y() {
		return (int)getY();
	}

	public int z() {
		return (int)getZ();
	}
	
	/**
	 * shifts this location's x, y and z by the deltas
	 * @param dX
	 * @param dY
	 * @param dZ
	 * @return a reference to this.
	 */
	public WorldXYZ bump(double dX, double dY, double dZ) {
		// Mutates this location in place; push() and pull() rely on this and also return this same
		// instance.
		setX(getX() + dX);
		setY(getY() + dY);
		setZ(getZ() + dZ);
		return this;
	}

	/**
	 * rotates the location vector
	 * @param referencePoint the vector used as the pivot point
	 * @param counterClockwise if true, go counterclockwise
	 * @return
	 */
	public WorldXYZ rotate(WorldXYZ referencePoint, boolean counterClockwise) {
		// Quarter turn of this point about the pivot, with the plane set by the pivot's face: 0 or
		// 1 turns in the x-z plane, 4 or 5 in x-y, any other face in y-z. For example, pivot face
		// 1, clockwise, a point one block along +x (d = 1,0,0) lands at d = 0,0,1. The result
		// keeps this point's face, not the pivot's.
		Vector3 d = new Vector3(referencePoint, this);
		int direction = counterClockwise ? -1 : 1;
		// the rotation axis depends on the pivot's facing
		if (referencePoint.face == 1 || referencePoint.face == 0) {
			return referencePoint.offset(direction * -d.z(), d.y(), direction * d.x(), this.face);
		} else if (referencePoint.face == 4 || referencePoint.face == 5) {
			return referencePoint.offset(direction * d.y(), direction * -d.x(), d.z(), this.face);
		} else
			return referencePoint.offset(d.x(), direction * -d.z(), direction * d.y(), this.face);
	}
	
	public static World defaultWorld() {
		Server server = Bukkit.getServer();
        List<World> worlds = server.getWorlds();
        // First world in the server's list; throws if no world is loaded.
        return worlds.get(0);
	}
	
	public boolean equals(Object otherObj) {
		if (otherObj instanceof Location) {
			Location other = (Location) otherObj;
			// Coordinates are compared exactly as doubles. World is compared only when the other
			// object is a WorldXYZ, so a plain Location matches on coordinates alone. face,
			// inkBlock, yaw and pitch are ignored.
			return getX() == other.getX()
					&& getY() == other.getY()
					&& getZ() == other.getZ()
					&& (!(other instanceof WorldXYZ) || ((WorldXYZ)other).getWorld().equals(getWorld()))
				;
		}
		return false;
	}

	/**
	 * Like equals, only the coordinates count.
	 */
	public int hashCode() {
		return (Double.hashCode(getX()) * 31 + Double.hashCode(getY())) * 31 + Double.hashCode(getZ());
	}

	public BlockState getBlockState() {
		return getBlock().getState();
	}

	public Material getMaterial() {
		return getBlockState().getType();
	}

	public Material getBlockType() {
		return getMaterial();
	}

	public Vector3 getFacingDirection() {
		// face indexes Vector3.facing, so a face outside that array throws.
		return Vector3.facing[face];
	}

	public Material getMaterialData() {
		return getMaterial();
	}

	public boolean setBlockAndUpdate(Material matData) {
		return setType(matData,true);
	}
	
	public boolean setBlockNoPhys(Material matData) {
		return setType(matData, false);
	}
	
	/**
	 * this should be the preferred way to move blocks arbitrarily, it backs up all required properties of the block being moved.
	 *  it does NOT handle block-specific things (like flammablility) and does not handle updating/removing/adding blocks directly
	 *  connected to the block being moved
	 * 
	 * @param destination - the new location
	 * @param player - used for permissin checking
	 * @param physics - whether this is being run with/without applying physics.
	 */
	public RunecraftBlock moveBlock(WorldXYZ destination, RuneEntity player, boolean physics) {
		BlockState blockState = getBlockState();
		if (!Permissions.moveAllowed(getMaterial()) // can't move this block
			|| !Permissions.deleteAllowed(getMaterial()) // can't delete this block
			|| y() <= getWorld().getMinHeight() 
			|| y() >= getWorld().getMaxHeight()		// invalid y value
			|| !getRuneWorld().canPlaceBlock(player, destination, getMaterialData()) // can't place the blocks we're trying to move
			|| (blockState.getType().equals(Material.SPAWNER) && isNether()) 
			) {
			// Any refused check returns null and leaves both the source and the destination
			// unchanged.
			return null;
		}
		// The snapshot must be taken before clear(), which empties any inventory and replaces the
		// source with air. The destination is written without physics whatever the flag says; the
		// flag only affects clearing the source.
		RunecraftBlock block = new RunecraftBlock(getBlock());

		block.setBlock(destination, false);
		clear(physics);
		return block;
	}
	
	public void clear(boolean physics) {
		if (getBlockState() instanceof InventoryHolder) {
			((InventoryHolder)getBlockState()).getInventory().clear();
		}
		
		setType(Material.AIR, physics);
	}

	public boolean setType(Material material, boolean physics) {
		// Permission is checked against the material being written, not the one being replaced.
		// Each refusal returns false before the block state is touched.
		if (!Permissions.deleteAllowed(material)) 
			return false;

		if (y() <= getWorld().getMinHeight() || y() >= getWorld().getMaxHeight())		// invalid y value
			return false;
		
		if (material.equals(Material.SPAWNER) && isNether()) 
			return false;
		
		BlockState state = getBlockState();
		state.setType(material);
		
		// Force is true so the write applies even when the block's type changes; physics follows
		// the caller's flag.
		state.update(true, physics);
		return true;
	}
	public void setType(Material material) {
		setType(material, true);
	}

	public void setType(RunecraftBlock block) {
		setType(block.material, false);
	}

	public ArrayList<WorldXYZ> getDirectNeighbors() {
		return getDirectNeighbors(false);
	}

	public ArrayList<WorldXYZ> getDirectNeighbors(boolean includeSelf) {
		// Order is up, down, -z, +x, +z, -x. With includeSelf, a copy of this point is appended
		// last.
		ArrayList<WorldXYZ> neighbors = new ArrayList<WorldXYZ>();
		neighbors.add(offset(0,1,0));
		neighbors.add(offset(0,-1,0));
		neighbors.add(offset(0,0,-1));
		neighbors.add(offset(1,0,0));
		neighbors.add(offset(0,0,1));
		neighbors.add(offset(-1,0,0));
		if(includeSelf)
			neighbors.add(offset(0,0,0));
		return neighbors;
	}

	/**
	 * gets a random neighbor block accessible by a face.
	 * @return
	 */
	public WorldXYZ getRandomDirectNeighbor(Random rand) {
		return offset(Vector3.facing[rand.nextInt(Vector3.facing.length)]);
	}

	/**
	 * The 6 direct neighbors followed by the 12 edge neighbors, 18 in all.
	 */
	public ArrayList<WorldXYZ> getNeighbors() {
		ArrayList<WorldXYZ> neighbors = getDirectNeighbors();
		neighbors.add(offset(1,1,0));
		neighbors.add(offset(-1,1,0));
		neighbors.add(offset(0,1,1));
		neighbors.add(offset(0,1,-1));
		neighbors.add(offset(1,0,1));
		neighbors.add(offset(-1,0,1));
		neighbors.add(offset(1,0,-1));
		neighbors.add(offset(-1,0,-1));
		neighbors.add(offset(1,-1,0));
		neighbors.add(offset(-1,-1,0));
		neighbors.add(offset(0,-1,1));
		neighbors.add(offset(0,-1,-1));
		return neighbors;
	}
	public ArrayList<WorldXYZ> getNeighborCuboid() {
		ArrayList<WorldXYZ> neighbors = getNeighbors();
		neighbors.add(offset(-1,1,1));
		neighbors.add(offset(-1,1,-1));
		neighbors.add(offset(-1,-1,-1));
		neighbors.add(offset(-1,-1,1));
		neighbors.add(offset(1,-1,1));
		neighbors.add(offset(1,-1,-1));
		neighbors.add(offset(1,1,-1));
		neighbors.add(offset(1,1,1));
		// The 8 corners bring the count to 26, then this same instance, not a copy, makes the full
		// 27-block cube.
		neighbors.add(this);
		return neighbors;
	}
	public List<WorldXYZ> aroundAShaft() {
		// The 8 blocks ringing this one at the same y, listed in order around it starting at
		// (1,0,-1).
		ArrayList<WorldXYZ> neighbors = new ArrayList<WorldXYZ>();
		neighbors.add(offset(1,0,-1));
		neighbors.add(offset(0,0,-1));
		neighbors.add(offset(-1,0,-1));
		neighbors.add(offset(-1,0,0));
		neighbors.add(offset(-1,0,1));
		neighbors.add(offset(0,0,1));
		neighbors.add(offset(1,0,1));
		neighbors.add(offset(1,0,0));
		return neighbors;
	}

	/**
	 * returns all blocks which the faces point toward...
	 * @param orientation
	 * @return
	 */
	public ArrayList<WorldXYZ> getNeighbors(Vector3 orientation) {
		int x=0, y=0, z=0;
		ArrayList<WorldXYZ> neighbors = new ArrayList<WorldXYZ>();
		// Returns the 3x3 slab through this point, perpendicular to the first axis whose component
		// has magnitude 1, checked in x, y, z order. That is 9 entries including this point.
		// Otherwise it falls back to the 18 neighbors.
		if (Math.abs(orientation.x()) == 1) {
			for (z = -1; z <= 1; z++)
				for (y = -1; y <= 1; y++)
					neighbors.add(offset(x,y,z));
		} else if (Math.abs(orientation.y()) == 1) {
			for (z = -1; z <= 1; z++)
				for (x = -1; x <= 1; x++)
					neighbors.add(offset(x,y,z));
		} else if (Math.abs(orientation.z()) == 1) {
			for (y = -1; y <= 1; y++)
				for (x = -1; x <= 1; x++)
					neighbors.add(offset(x,y,z));
		} else
			return getNeighbors();
		return neighbors;
	}

	public double getDistance(WorldXYZ target) {
		return Math.sqrt(Math.pow(getX() - target.getX(), 2) + 
				Math.pow(getY() - target.getY(), 2) + 
				Math.pow(getZ() - target.getZ(), 2));
	}

	/**
	 * Horizontal distance only; y is ignored.
	 */
	public double xzDistance(WorldXYZ target) {
		return Math.sqrt(Math.pow(getX() - target.getX(), 2) + 
				Math.pow(getZ() - target.getZ(), 2));
	}
	public boolean isSolid() {
		return getMaterial().isSolid();
	}

	/**
	 * translate the point in the opposite direction of it's assigned facing
	 * @return
	 */
	public WorldXYZ push() {
		return bump(Vector3.facing[Vector3.oppositeSide[face]]);
	}

	/**
	 * translate the point in the direction of it's assigned facing
	 * @return
	 */
	public WorldXYZ pull() {
		return bump(Vector3.facing[face]);
	}

	/**
	 * bump by the values stored in this vector.
	 * @param vec
	 * @return
	 */
    public WorldXYZ bump(Vector3 vec) {
        return bump(vec.getX(), vec.getY(), vec.getZ());
	}


	public boolean isCrushable() {
		return Tiers.isCrushable(getMaterial());
	}

	public boolean isNether() {
		return getWorld().getEnvironment().equals(World.Environment.NETHER);
	}

	public RuneWorld getRuneWorld() {
		return RuneWorld.wrap(getWorld());
	}

	/** gets the persistence ID of that world */
	public int getRuneWorldId() {
		return RuneWorld.wrap(getWorld()).getWorldId();
	}

	public int worldID() {
		return getRuneWorldId();
	}

	public boolean isInWorldBounds() {
		// Both ends are inclusive, while setType rejects y <= min height and y >= max height.
		return getY() >= getWorld().getMinHeight() && getY() <= getWorld().getMaxHeight();
	}

	public void dropItem(ItemStack itm) {
		getWorld().dropItemNaturally(this, itm);
	}

	public String toString() {
		return getWorld().getName() +": ("+ getX() +", "+ getY() +", "+ getZ() +")";
	}

	public WorldXYZ clone() {
		WorldXYZ clone = (WorldXYZ)super.clone();
		clone.face = this.face;
		clone.inkBlock = this.inkBlock;
		return clone;
	}

	public boolean isValidPlacement(Material mat) {
		BlockCanBuildEvent blockEvent = new BlockCanBuildEvent(getBlock(), null, mat.createBlockData(), true);
		Bukkit.getPluginManager().callEvent(blockEvent);
		return blockEvent.isBuildable();
	}

	/**
	 * x, y and z, the world id (-1 without a world) and face are written. inkBlock, yaw and pitch
	 * are not restored by readExternal, nor a world whose id is not registered.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeDouble(this.getX());
		out.writeDouble(this.getY());
		out.writeDouble(this.getZ());
		out.writeInt(getWorld() == null ? -1 : getRuneWorldId());
		out.writeInt(this.face);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.setX(in.readDouble());
		this.setY(in.readDouble());
		this.setZ(in.readDouble());
		RuneWorld world = RuneWorld.getWorldById(in.readInt(), false);
		if (world != null)
			this.setWorld(world.getWorld());
		this.face = in.readInt();
	}
}
