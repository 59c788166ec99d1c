/*
 * Stand-in for a Minecraft server's world, written from this plug-in's calls; it is not Bukkit.
 * Blocks are kept in memory as block data, with a tile state where a block has one. A world that
 * is not empty starts flat: bedrock at the bottom, stone, three layers of dirt and grass at y 63.
 */
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class StandInWorld implements World {
	public static final int SURFACE = 63;

	private final StandInServer server;
	private final String name;
	private final UUID uid = UUID.randomUUID();
	private final Environment environment;
	private final boolean empty;
	private final Map<Long, BlockData> blocks = new HashMap<>();
	/** Tile states (inventories, sign text, ...) by block key. */
	final Map<Long, Object> tiles = new HashMap<>();
	final List<Entity> entities = new ArrayList<>();
	private final Map<Long, StandInChunk> chunks = new HashMap<>();

	public StandInWorld(StandInServer server, String name, Environment environment, boolean empty) {
		this.server = server;
		this.name = name;
		this.environment = environment;
		this.empty = empty;
	}

	static long key(int x, int y, int z) {
		return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
	}

	/** The block data the world holds at a place, or what it was generated with. */
	public BlockData getData(int x, int y, int z) {
		BlockData d = blocks.get(key(x, y, z));
		return d != null ? d : generated(y).createBlockData();
	}

	private Material generated(int y) {
		if (empty || y < getMinHeight() || y >= getMaxHeight()) {
			return Material.AIR;
		}
		if (y == getMinHeight()) {
			return Material.BEDROCK;
		}
		return y < SURFACE - 3 ? Material.STONE : y < SURFACE ? Material.DIRT : y == SURFACE ? Material.GRASS_BLOCK : Material.AIR;
	}

	/** Sets the block data at a place and reports the change to the server. */
	public void setData(int x, int y, int z, BlockData data) {
		if (y < getMinHeight() || y >= getMaxHeight()) {
			return;
		}
		BlockData old = getData(x, y, z);
		blocks.put(key(x, y, z), data.clone());
		if (old.getMaterial() != data.getMaterial()) {
			tiles.remove(key(x, y, z));
		}
		if (!old.equals(data)) {
			server.blockChanged(this, x, y, z, old, data);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUID() {
		return uid;
	}

	@Override
	public Environment getEnvironment() {
		return environment;
	}

	@Override
	public Block getBlockAt(int x, int y, int z) {
		return new StandInBlock(this, x, y, z);
	}

	@Override
	public Block getBlockAt(Location l) {
		return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ());
	}

	@Override
	public Chunk getChunkAt(int x, int z) {
		return chunks.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), k -> new StandInChunk(this, x, z));
	}

	@Override
	public Chunk getChunkAt(Location l) {
		return getChunkAt(l.getBlockX() >> 4, l.getBlockZ() >> 4);
	}

	@Override
	public int getMinHeight() {
		return environment == Environment.NORMAL ? -64 : 0;
	}

	@Override
	public int getMaxHeight() {
		return environment == Environment.NORMAL ? 320 : 256;
	}

	@Override
	public Location getSpawnLocation() {
		return new Location(this, 0.5, empty ? 64 : SURFACE + 1, 0.5);
	}

	@Override
	public List<Player> getPlayers() {
		List<Player> out = new ArrayList<>();
		for (Entity e : entities) {
			if (e instanceof Player) {
				out.add((Player) e);
			}
		}
		return out;
	}

	@Override
	public List<Entity> getEntities() {
		return new ArrayList<>(entities);
	}

	@Override
	public Collection<Entity> getNearbyEntities(Location l, double dx, double dy, double dz) {
		List<Entity> out = new ArrayList<>();
		for (Entity e : entities) {
			Location p = e.getLocation();
			if (Math.abs(p.getX() - l.getX()) <= dx && Math.abs(p.getY() - l.getY()) <= dy && Math.abs(p.getZ() - l.getZ()) <= dz) {
				out.add(e);
			}
		}
		return out;
	}

	@Override
	public File getWorldFolder() {
		return new File(server.getWorldContainer(), name);
	}

	/** Writes the world's folder; the blocks themselves live only in memory. */
	@Override
	public void save() {
		getWorldFolder().mkdirs();
		server.out("[world] saved " + name);
	}
}
