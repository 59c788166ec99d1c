/*
 * Stand-in for a Minecraft server's chunk, written from this plug-in's calls; it is not Bukkit.
 */
package standin;

import org.bukkit.Chunk;
import org.bukkit.World;

public class StandInChunk implements Chunk {
	private final World world;
	private final int x;
	private final int z;

	StandInChunk(World world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getZ() {
		return z;
	}

	@Override
	public World getWorld() {
		return world;
	}

	/** Every chunk of the stand-in is in memory. */
	@Override
	public boolean isLoaded() {
		return true;
	}

	@Override
	public boolean load() {
		return true;
	}
}
