/*
 * Stand-in for a Minecraft server's block, written from this plug-in's calls; it is not Bukkit.
 * A view of one place in a world.
 */
package standin;

import java.util.Collection;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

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
		// applyPhysics is ignored here, while Bukkit applies physics to the changed block when it
		// is true.
		world.setData(x, y, z, type.createBlockData());
	}

	@Override
	public byte getData() {
		// Only a level or an age comes back here, else 0; Bukkit returns the legacy data value,
		// which also encodes states such as facing.
		BlockData data = getBlockData();
		if (data instanceof org.bukkit.block.data.Levelled) {
			return (byte) ((org.bukkit.block.data.Levelled) data).getLevel();
		}
		return data instanceof org.bukkit.block.data.Ageable ? (byte) ((org.bukkit.block.data.Ageable) data).getAge() : 0;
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
	public BlockFace getFace(Block block) {
		for (BlockFace face : BlockFace.values()) {
			if (x + face.getModX() == block.getX() && y + face.getModY() == block.getY() && z + face.getModZ() == block.getZ()) {
				return face;
			}
		}
		return null;
	}

	@Override
	public boolean isEmpty() {
		return getType().isAir();
	}

	@Override
	public boolean isLiquid() {
		return getType() == Material.WATER || getType() == Material.LAVA || getType() == Material.BUBBLE_COLUMN;
	}

	@Override
	public byte getLightFromBlocks() {
		return (byte) world.lightFromBlocks(x, y, z);
	}

	@Override
	public Collection<ItemStack> getDrops() {
		return StandInDrops.drops(world.getData(x, y, z), null);
	}

	@Override
	public Collection<ItemStack> getDrops(ItemStack tool) {
		// A null tool becomes an empty hand here, so blocks that need a pickaxe drop nothing;
		// Bukkit skips the tool check for a null tool.
		return StandInDrops.drops(world.getData(x, y, z), tool == null ? new ItemStack(Material.AIR) : tool);
	}

	/** Breaks the block as mining with the tool would, dropping what that gives and what it held. */
	@Override
	public boolean breakNaturally(ItemStack tool) {
		if (getType().isAir()) {
			return false;
		}
		Collection<ItemStack> drops = getDrops(tool);
		BlockState state = getState();
		if (state instanceof InventoryHolder) {
			for (ItemStack held : ((InventoryHolder) state).getInventory().getContents()) {
				if (held != null) {
					drops.add(held);
				}
			}
		}
		setType(Material.AIR);
		for (ItemStack drop : drops) {
			world.dropItemNaturally(new Location(world, x + 0.5, y + 0.5, z + 0.5), drop);
		}
		return true;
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
