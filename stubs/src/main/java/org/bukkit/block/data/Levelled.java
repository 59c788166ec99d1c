/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.block.data;

public interface Levelled extends BlockData {
	int getLevel();

	void setLevel(int level);
}
