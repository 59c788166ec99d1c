/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.generator;

/** Makes the blocks of new chunks. The stand-in server asks it whether a world starts empty. */
public abstract class ChunkGenerator {
}
