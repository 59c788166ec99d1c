package net.zallazo.llama.runecraft.util;

import java.util.List;

import org.bukkit.Material;

/**
 * The materials of the 3x3x3 cube around a block, read when the neighborhood is made. Two
 * neighborhoods are compared cell by cell at the same offsets from their centers.
 */
public class BlockNeighborhood {

	/**
	 * How cells are compared. Strict: two cells match only if their materials are the same.
	 */
	public enum NeighborhoodType {
		Strict
	}

	public final WorldXYZ center;
	private final NeighborhoodType type;
	/** In the order of WorldXYZ.getNeighborCuboid, which ends with the center itself. */
	private final Material[] cells;

	public BlockNeighborhood(WorldXYZ center, NeighborhoodType type) {
		this.center = center;
		this.type = type;
		List<WorldXYZ> cube = center.getNeighborCuboid();
		// Materials are copied now, so later block changes do not show in this neighborhood.
		cells = new Material[cube.size()];
		for (int i = 0; i < cells.length; i++)
			cells[i] = cube.get(i).getMaterial();
	}

	/**
	 * The number of cells, 0 to 27, that do not match the other neighborhood's cell at the same
	 * offset. 0 means the two look alike.
	 */
	public int distance(BlockNeighborhood other) {
		int distance = 0;
		// Both arrays come from getNeighborCuboid, so other.cells has the same length.
		for (int i = 0; i < cells.length; i++)
			if (!matches(cells[i], other.cells[i]))
				distance++;
		return distance;
	}

	private boolean matches(Material mine, Material theirs) {
		switch (type) {
			case Strict:
			// Any type without its own case compares strictly.
			default:
				return mine == theirs;
		}
	}

	/**
	 * True when every cell is air, so the neighborhood tells nothing about what to place.
	 */
	public boolean isEmpty() {
		for (Material cell : cells)
			if (!cell.isAir())
				return false;
		return true;
	}

	/**
	 * True when the center is air, so copying this neighborhood's center places air.
	 */
	public boolean placesAir() {
		// Relies on the center being the last cell.
		return cells[cells.length - 1].isAir();
	}
}
