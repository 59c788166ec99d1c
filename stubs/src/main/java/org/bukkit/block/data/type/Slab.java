/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface Slab extends BlockData {
	enum Type {
		TOP, BOTTOM, DOUBLE
	}

	Type getType();

	void setType(Type type);
}
