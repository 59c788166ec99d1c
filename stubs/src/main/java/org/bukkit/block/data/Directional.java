/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.block.data;

import java.util.Set;

import org.bukkit.block.BlockFace;

public interface Directional extends BlockData {
	BlockFace getFacing();

	void setFacing(BlockFace facing);

	Set<BlockFace> getFaces();
}
