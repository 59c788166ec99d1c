/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
	boolean hasOwner();

	OfflinePlayer getOwningPlayer();

	boolean setOwningPlayer(OfflinePlayer owner);
}
