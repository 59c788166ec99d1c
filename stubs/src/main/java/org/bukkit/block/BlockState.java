/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface BlockState {
	Block getBlock();

	Material getType();

	void setType(Material type);

	BlockData getBlockData();

	void setBlockData(BlockData data);

	boolean update();

	boolean update(boolean force);

	boolean update(boolean force, boolean applyPhysics);
}
