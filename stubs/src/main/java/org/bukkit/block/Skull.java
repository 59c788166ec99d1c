/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.block;

import org.bukkit.OfflinePlayer;

public interface Skull extends BlockState {
	boolean hasOwner();

	OfflinePlayer getOwningPlayer();

	void setOwningPlayer(OfflinePlayer player);

	void setRotation(BlockFace rotation);
}
