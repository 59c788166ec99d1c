/*
 * Stand-in for a Minecraft server's chunk, written from this plug-in's calls; it is not Bukkit.
 * The blocks stay in memory either way; loaded only says whether the chunk counts as loaded.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;

public class StandInChunk implements Chunk {
	private final StandInWorld world;
	private final int x;
	private final int z;
	boolean loaded = true;

	StandInChunk(StandInWorld world, int x, int z) {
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

	@Override
	public boolean isLoaded() {
		return world.isChunkLoaded(x, z);
	}

	@Override
	public boolean load() {
		loaded = true;
		return true;
	}

	/** Unloads the chunk unless a player keeps it loaded. */
	@Override
	public boolean unload() {
		return world.unload(this);
	}

	@Override
	public Entity[] getEntities() {
		List<Entity> out = new ArrayList<>();
		for (Entity e : world.getEntities()) {
			if (e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z) {
				out.add(e);
			}
		}
		return out.toArray(new Entity[0]);
	}
}
