/*
 * Stand-in for a Minecraft server's block state, written from this plug-in's calls; it is not Bukkit.
 * A copy of a block's data, written back by update.
 */
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public class StandInBlockState implements BlockState {
	final StandInBlock block;
	BlockData data;

	StandInBlockState(StandInBlock block) {
		this.block = block;
		data = block.getBlockData();
	}

	@Override
	public Block getBlock() {
		return block;
	}

	@Override
	public Material getType() {
		return data.getMaterial();
	}

	@Override
	public void setType(Material type) {
		if (type != data.getMaterial()) {
			data = type.createBlockData();
		}
	}

	@Override
	public BlockData getBlockData() {
		return data.clone();
	}

	@Override
	public void setBlockData(BlockData data) {
		this.data = data.clone();
	}

	@Override
	public World getWorld() {
		return block.world;
	}

	@Override
	public Location getLocation() {
		return block.getLocation();
	}

	@Override
	public int getX() {
		return block.x;
	}

	@Override
	public int getY() {
		return block.y;
	}

	@Override
	public int getZ() {
		return block.z;
	}

	@Override
	public boolean update() {
		return update(false, true);
	}

	@Override
	public boolean update(boolean force) {
		return update(force, true);
	}

	/** Writes the state back; without force only while the block is still of the state's type. */
	@Override
	public boolean update(boolean force, boolean applyPhysics) {
		if (!force && block.getType() != data.getMaterial()) {
			return false;
		}
		block.setBlockData(data, applyPhysics);
		return true;
	}
}
