/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.block;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public interface Block {
	int getX();

	int getY();

	int getZ();

	World getWorld();

	Location getLocation();

	Material getType();

	void setType(Material type);

	void setType(Material type, boolean applyPhysics);

	BlockData getBlockData();

	/** The legacy data value: a fluid's level or a crop's age. */
	@Deprecated
	byte getData();

	void setBlockData(BlockData data);

	void setBlockData(BlockData data, boolean applyPhysics);

	BlockState getState();

	Block getRelative(int dx, int dy, int dz);

	Block getRelative(BlockFace face);

	BlockFace getFace(Block block);

	boolean isEmpty();

	boolean isLiquid();

	byte getLightFromBlocks();

	Collection<ItemStack> getDrops();

	Collection<ItemStack> getDrops(ItemStack tool);

	boolean breakNaturally(ItemStack tool);
}
