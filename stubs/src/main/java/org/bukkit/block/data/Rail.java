/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.block.data;

import java.util.Set;

public interface Rail extends BlockData {
	enum Shape {
		NORTH_SOUTH, EAST_WEST, ASCENDING_EAST, ASCENDING_WEST, ASCENDING_NORTH, ASCENDING_SOUTH, SOUTH_EAST, SOUTH_WEST, NORTH_WEST,
		NORTH_EAST
	}

	Shape getShape();

	void setShape(Shape shape);

	Set<Shape> getShapes();
}
