/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

/** The blocks a line of sight passes through, in order, each sharing a face with the one before. */
public class BlockIterator implements Iterator<Block> {
	private final List<Block> blocks = new ArrayList<>();
	private int next;

	/**
	 * A maxDistance of 0 keeps only the eye's own block here, unlike Bukkit, where 0 means the
	 * trace has no distance limit.
	 */
	public BlockIterator(LivingEntity entity, int maxDistance) {
		Location eye = entity.getEyeLocation();
		Vector d = eye.getDirection();
		int x = eye.getBlockX();
		int y = eye.getBlockY();
		int z = eye.getBlockZ();
		double[] pos = { eye.getX(), eye.getY(), eye.getZ() };
		double[] dir = { d.getX(), d.getY(), d.getZ() };
		int[] cell = { x, y, z };
		int[] step = new int[3];
		double[] tMax = new double[3];
		double[] tDelta = new double[3];
		for (int i = 0; i < 3; i++) {
			step[i] = dir[i] > 0 ? 1 : dir[i] < 0 ? -1 : 0;
			tDelta[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dir[i]);
			double edge = step[i] > 0 ? cell[i] + 1 - pos[i] : pos[i] - cell[i];
			tMax[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : edge * tDelta[i];
		}
		blocks.add(eye.getWorld().getBlockAt(x, y, z));
		while (true) {
			int a = tMax[0] <= tMax[1] && tMax[0] <= tMax[2] ? 0 : tMax[1] <= tMax[2] ? 1 : 2;
			if (tMax[a] > maxDistance) {
				break;
			}
			cell[a] += step[a];
			tMax[a] += tDelta[a];
			blocks.add(eye.getWorld().getBlockAt(cell[0], cell[1], cell[2]));
		}
	}

	@Override
	public boolean hasNext() {
		return next < blocks.size();
	}

	@Override
	public Block next() {
		if (!hasNext()) {
			throw new NoSuchElementException("No more blocks");
		}
		return blocks.get(next++);
	}
}
