/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
	boolean hasOwner();

	String getOwner();

	boolean setOwner(String owner);

	boolean setOwningPlayer(OfflinePlayer owner);
}
