package net.zallazo.llama.runecraft.util;

import java.util.SortedSet;
import java.util.logging.Logger;

import net.zallazo.llama.runecraft.pattern.Pattern;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Holds and rotates a 3D array of Blocks around its center
 * 
 */
public class BoundingCube {

	private int width = 0;
	private int length = 0;
	private int lowHeight = 0;
	private int highHeight = 0;
	private int height = 0;

	private Block[][][] originalBlocks;
	private Block[][][] blocks;

	private World world;
	private WorldXYZ center;

	/**
	 * Sizes the cube to the largest extent of every candidate pattern, so any one of them fits, in
	 * any tested orientation, around the center.
	 */
	public BoundingCube(World world, SortedSet<Pattern> possibleRunePatterns,
						WorldXYZ center) {
		this.world = world;
		this.center = center;

		width = 0;
		length = 0;
		lowHeight = 0;
		highHeight = 0;

		for (Pattern p : possibleRunePatterns) {
			width = Math.max(width, p.getWidth());
			length = Math.max(length, p.getLength());
			lowHeight = Math.max(lowHeight, p.getActivationLayer());
			highHeight = Math.max(highHeight, p.getHeight()
					- p.getActivationLayer());
			if (p.isVerticalAble()) {
				// Merges this pattern's vertical reach into the running maximum. A 5-wide pattern
				// with activation layer 1 gives lowHeight at least 2 and highHeight at least 3.
				lowHeight = Math.max(lowHeight, Math.max(p.getActivationLayer(), Math.max(
						p.getWidth(), p.getLength()) / 2));
				highHeight = Math.max(highHeight, Math.max(p.getHeight() - p.getActivationLayer(),
						Math.max(p.getWidth(), p.getLength()) / 2 + 1));
				width = Math.max(width, p.getHeight());
				length = Math.max(length, p.getHeight());
			}
			if (p.getNumberOfMirroredAxis() == 0) {
				// Unmirrored patterns are tried in all four y rotations, so the footprint is made
				// square to hold them after a quarter turn.
				length = width = Math.max(length, width);
			}
		}

		height = highHeight + lowHeight;

		// The corner is half the length back, half the width over and lowHeight down, putting the
		// center near the middle of the footprint and lowHeight layers above the bottom.
		Location cubeOrigin = center.clone().subtract(length / 2,
				lowHeight, width / 2);
		originalBlocks = new Block[height][length][width];
		// Both fields start as the same array. rotateCCW always builds a new array, so
		// originalBlocks is never overwritten.
		blocks = originalBlocks;

		// Fill the array with the blocks around the origin,
		// length along x and width along z
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < length; x++) {
				for (int z = 0; z < width; z++) {
					blocks[y][x][z] = world.getBlockAt(cubeOrigin.clone().add(x, y, z));
				}
			}
		}
	}

	/**
	 * Rotates the current view, not the original, so repeated calls stack. The axis must be 'x',
	 * 'y' or 'z'; any other char gives an empty array while the stored dimensions stay unchanged.
	 */
	public BoundingCube rotateCCW(char axis) {

		int length = blocks[0].length;//x
		int height = blocks.length;//y
		int width = blocks[0][0].length;//z

		Block[][][] rotatedCube = initializeRotatedCube(axis, length, height,
				width);

		Logger.getLogger("Minecraft").info("length: " + length + "height: " + height+ "width: " + width);
		
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < length; x++) {
				for (int z = 0; z < width; z++) {
					switch (axis) {
					case 'x':
						rotatedCube[z][x][(height - 1) - y] = blocks[y][x][z];
						break;
					case 'y':
						rotatedCube[y][z][(length - 1) - x] = blocks[y][x][z];
						break;
					case 'z':
						rotatedCube[x][(height - 1) - y][z] = blocks[y][x][z];
						break;
					}
				}
			}
		}

		// Keeps the size fields in step with the new array shape, which blocksToSinglePattern
		// relies on for centering.
		adjustDimensions(axis, length, height, width);

		blocks = rotatedCube;
		return this;
	}

	/**
	 * Restores the unrotated view and its dimensions without rebuilding.
	 */
	public void resetRotations() {
		blocks = originalBlocks;
		height = originalBlocks.length;
		length = originalBlocks[0].length;
		width = originalBlocks[0][0].length;
	}

	public Block[][][] blocksToSinglePattern(Pattern p) {
		int patternHeight = p.getHeight();
		int patternWidth = p.getWidth();
		int patternLength = p.getLength();

		Block[][][] smallerBoundingCube = new Block[patternHeight][patternLength][patternWidth];

		// The center is lowHeight layers up the cube; the pattern's
		// activation layer lines up with it
		int yStart = this.lowHeight - p.getActivationLayer();

		// Centers the pattern in the cube. With an odd difference the extra block falls on the
		// high side, e.g. a length of 7 and a pattern of 4 gives xStart 1.
		int xStart = (this.length - patternLength) / 2;
		int zStart = (this.width - patternWidth) / 2;

		for (int y = yStart; y < yStart + patternHeight; y++) {
			for (int x = xStart; x < xStart + patternLength; x++) {
				for (int z = zStart; z < zStart + patternWidth; z++) {
					smallerBoundingCube[y - yStart][x - xStart][z - zStart] = blocks[y][x][z];
				}
			}
		}

		return smallerBoundingCube;
	}

	private Block[][][] initializeRotatedCube(char axis, int length, int height,
			int width) {
		Block[][][] rotatedCube;

		switch (axis) {
		case 'x':
			rotatedCube = new Block[width][length][height];
			break;
		case 'y':
			rotatedCube = new Block[height][width][length];
			break;
		case 'z':
			rotatedCube = new Block[length][height][width];
			break;
		default:
			rotatedCube = new Block[0][0][0];
			break;
		}

		return rotatedCube;
	}
	
	private void adjustDimensions(char axis, int length, int height, int width) {
		switch (axis) {
		case 'x':
			this.height = width;
			this.width = height;
			// length stays the same
			break;
		case 'y':
			this.length = width;
			this.width = length;
			// height stays the same
			break;
		case 'z':
			this.height = length;
			this.length = height;
			// width stays the same
			break;
		}
	}

	public int getWidth() {
		return width;
	}

	public int getLength() {
		return length;
	}

	public int getLowHeight() {
		return lowHeight;
	}

	public int getHighHeight() {
		return highHeight;
	}

	public int getHeight() {
		return height;
	}

	public Block[][][] getBlocks() {
		return blocks;
	}

	public World getWorld() {
		return world;
	}

	public WorldXYZ getCenter() {
		return center;
	}
}
