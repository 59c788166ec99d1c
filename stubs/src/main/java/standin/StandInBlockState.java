/*
 * Stand-in for a Minecraft server's block state, written from this plug-in's calls; it is not Bukkit.
 * A copy of a block's data, written back by update. Kinds with a tile (sign text, banner patterns,
 * beacon effects, head owner, spawned type, inventory) copy it too; a state made for an item stands alone.
 */
package standin;

import org.bukkit.Material;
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

	/** A state that stands for no placed block (an item's). */
	StandInBlockState(Material type) {
		block = null;
		data = type.createBlockData();
	}

	/** The state of a block, of the kind its material has. */
	static StandInBlockState of(StandInBlock b) {
		String n = b.getType().name();
		if (n.endsWith("_SIGN")) {
			return new StandInSign(b);
		}
		if (n.endsWith("_BANNER")) {
			return new StandInBanner(b);
		}
		if (n.equals("SPAWNER")) {
			return new StandInSpawner(b);
		}
		if (n.equals("BEACON")) {
			return new StandInBeacon(b);
		}
		if ((n.endsWith("_HEAD") || n.endsWith("_SKULL")) && !n.equals("PISTON_HEAD")) {
			return new StandInSkull(b);
		}
		if (StandInContainer.size(b.getType()) > 0) {
			return n.equals("BREWING_STAND") ? new StandInBrewingStand(b) : new StandInContainer(b);
		}
		return new StandInBlockState(b);
	}

	/** The tile the world keeps for this block, or null. */
	Object tile() {
		return block == null ? null : block.world.tiles.get(StandInWorld.key(block.x, block.y, block.z));
	}

	/** What update writes back as the block's tile; a block without a tile has none. */
	Object tileCopy() {
		return null;
	}

	final void putTile(Object tile) {
		block.world.tiles.put(StandInWorld.key(block.x, block.y, block.z), tile);
	}

	private StandInBlock placed() {
		if (block == null) {
			throw new IllegalStateException("The blockState must be placed to call this method");
		}
		return block;
	}

	@Override
	public Block getBlock() {
		return placed();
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
		if (!force && placed().getType() != data.getMaterial()) {
			return false;
		}
		Object tile = tileCopy();
		placed().setBlockData(data, applyPhysics);
		if (tile != null) {
			putTile(tile);
		}
		return true;
	}
}
