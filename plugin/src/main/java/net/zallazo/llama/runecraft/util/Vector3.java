package net.zallazo.llama.runecraft.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.util.Vector;

/**
 * A whole-block offset. Faces are indexed DOWN 0, UP 1, EAST 2, WEST 3, NORTH 4 and SOUTH 5, as
 * Runecraft.getFace gives them.
 */
public class Vector3 extends Vector implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These instances are shared by every caller, so an in-place Vector method called on one
	 * changes it everywhere. Use multiply or reverse, which return new vectors.
	 */
	public static final Vector3 UP = new Vector3(0, 1, 0);
	public static final Vector3 DOWN = new Vector3(0, -1, 0);
	public static final Vector3 NORTH = new Vector3(0, 0, -1);
	public static final Vector3 SOUTH = new Vector3(0, 0, 1);
	public static final Vector3 EAST = new Vector3(1, 0, 0);
	public static final Vector3 WEST = new Vector3(-1, 0, 0);
	public static final Vector3 NORTH_EAST = new Vector3(1, 0, -1);
	public static final Vector3 NORTH_WEST = new Vector3(-1, 0, -1);
	public static final Vector3 SOUTH_EAST = new Vector3(1, 0, 1);
	public static final Vector3 SOUTH_WEST = new Vector3(-1, 0, 1);
	public static final Vector3 NONE = new Vector3(0, 0, 0);

	/** The offset of each face index. */
	public static final Vector3[] facing = { DOWN, UP, EAST, WEST, NORTH, SOUTH };
	/** The face index opposite each face index. */
	public static final int[] oppositeSide = { 1, 0, 3, 2, 5, 4 };
	/** The six neighbours, by face index. */
	public static final Vector3[] around = facing;
	/** The four horizontal neighbours, turning clockwise from north. */
	public static final Vector3[] xzRotationOrder = { NORTH, EAST, SOUTH, WEST };
	/** The four horizontal neighbours as {dx, dz}. */
	public static final int[][] around2d = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };

	public Vector3(int x, int y, int z) {
		super(x, y, z);
	}

	public Vector3(double x, double y, double z) {
		super(x, y, z);
	}

	/** The offset from one location to another. */
	public Vector3(Location from, Location to) {
		// Block coordinates are floored before subtracting, so fractions are dropped. For example,
		// from x 0.9 to x 1.1 gives dx = 1.
		super(to.getBlockX() - from.getBlockX(), to.getBlockY() - from.getBlockY(), to.getBlockZ() - from.getBlockZ());
	}

	public Vector3(Vector3 v) {
		super(v.getX(), v.getY(), v.getZ());
	}

	/** The {dx, dy, dz} a push against the given face moves a thing by: away from that face. */
	public static int[] pullFaceDirection(int face) {
		// The result is the offset of the opposite face, so face 1 (UP) gives {0, -1, 0}. A face
		// outside 0..5 throws.
		Vector3 v = facing[oppositeSide[face]];
		return new int[] { v.x(), v.y(), v.z() };
	}

	/** A new, scaled vector; the shared constants stay unchanged. */
	@Override
	public Vector3 multiply(int m) {
		return new Vector3(x * m, y * m, z * m);
	}

	/** A new vector pointing the opposite way. */
	public Vector3 reverse() {
		return multiply(-1);
	}

	public int x() {
		// This floors, so -2.5 gives -3. WorldXYZ.x() truncates the same value to -2.
		return (int) Math.floor(x);
	}

	public int y() {
		return (int) Math.floor(y);
	}

	public int z() {
		return (int) Math.floor(z);
	}

	public int intX() {
		return x();
	}

	public int intY() {
		return y();
	}

	public int intZ() {
		return z();
	}

	/** The block face this offset points to, or SELF when it matches none. */
	public BlockFace getBlockFace() {
		for (BlockFace f : BlockFace.values()) {
			// Floored components are compared with each face's mods, and the first match in
			// BlockFace.values() wins. So (1,0,-1) gives NORTH_EAST and (2,0,0) gives SELF.
			if (f.getModX() == x() && f.getModY() == y() && f.getModZ() == z()) {
				return f;
			}
		}
		return BlockFace.SELF;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// readObject reads the three doubles back in this same order.
		out.writeDouble(x);
		out.writeDouble(y);
		out.writeDouble(z);
	}

	private void readObject(ObjectInputStream in) throws IOException {
		x = in.readDouble();
		y = in.readDouble();
		z = in.readDouble();
	}
}
