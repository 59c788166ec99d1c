/*
 * Stand-in for a Minecraft server's block, written from this plug-in's calls; it is not Bukkit.
 * A view of one place in a world.
 */
package standin;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public class StandInBlock implements Block {
	final StandInWorld world;
	final int x;
	final int y;
	final int z;

	StandInBlock(StandInWorld world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public int getZ() {
		return z;
	}

	@Override
	public World getWorld() {
		return world;
	}

	@Override
	public Chunk getChunk() {
		return world.getChunkAt(x >> 4, z >> 4);
	}

	@Override
	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	@Override
	public Material getType() {
		return world.getData(x, y, z).getMaterial();
	}

	@Override
	public void setType(Material type) {
		setType(type, true);
	}

	@Override
	public void setType(Material type, boolean applyPhysics) {
		world.setData(x, y, z, type.createBlockData());
	}

	@Override
	public BlockData getBlockData() {
		return world.getData(x, y, z).clone();
	}

	@Override
	public void setBlockData(BlockData data) {
		setBlockData(data, true);
	}

	@Override
	public void setBlockData(BlockData data, boolean applyPhysics) {
		world.setData(x, y, z, data);
	}

	@Override
	public BlockState getState() {
		return StandInBlockState.of(this);
	}

	@Override
	public Block getRelative(int dx, int dy, int dz) {
		return world.getBlockAt(x + dx, y + dy, z + dz);
	}

	@Override
	public Block getRelative(BlockFace face) {
		return getRelative(face.getModX(), face.getModY(), face.getModZ());
	}

	@Override
	public boolean isEmpty() {
		return getType().isAir();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StandInBlock && ((StandInBlock) o).world == world && ((StandInBlock) o).x == x && ((StandInBlock) o).y == y
				&& ((StandInBlock) o).z == z;
	}

	@Override
	public int hashCode() {
		return Objects.hash(world.getName(), x, y, z);
	}

	@Override
	public String toString() {
		return "Block{" + world.getName() + " " + x + "," + y + "," + z + " " + getType() + "}";
	}
}
