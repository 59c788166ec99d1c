/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.generator;

/** Makes the blocks of new chunks. The stand-in server asks it whether a world starts empty. */
public abstract class ChunkGenerator {
	public boolean shouldGenerateNoise() {
		return true;
	}

	public boolean shouldGenerateSurface() {
		return true;
	}

	public boolean shouldGenerateCaves() {
		return true;
	}

	public boolean shouldGenerateDecorations() {
		return true;
	}

	public boolean shouldGenerateMobs() {
		return true;
	}

	public boolean shouldGenerateStructures() {
		return true;
	}
}
