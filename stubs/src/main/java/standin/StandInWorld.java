/*
 * Stand-in for a Minecraft server's world, written from this plug-in's calls; it is not Bukkit.
 * Blocks are kept in memory as block data, with a tile state where a block has one. A world that
 * is not empty starts flat: bedrock at the bottom, stone, three layers of dirt and grass at y 63.
 * Time runs one step a tick, and weather turns when its duration runs out. Chunks count as loaded
 * near players and once loaded until unloaded.
 */
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.Effect;
import org.bukkit.ExplosionResult;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class StandInWorld implements World {
	public static final int SURFACE = 63;

	private final StandInServer server;
	private final String name;
	private final Environment environment;
	private final boolean empty;
	private final Map<Long, BlockData> blocks = new HashMap<>();
	/** Tile states (inventories, sign text, ...) by block key. */
	final Map<Long, Object> tiles = new HashMap<>();
	final List<Entity> entities = new ArrayList<>();
	private final Map<Long, StandInChunk> chunks = new HashMap<>();
	private long time;
	private boolean storm;
	private boolean thundering;
	private int weatherDuration = 12000;
	private int thunderDuration = 12000;
	/** Particles and effects shown in the world, by kind. */
	final Map<Object, Integer> shown = new HashMap<>();

	public StandInWorld(StandInServer server, String name, Environment environment, boolean empty) {
		this.server = server;
		this.name = name;
		this.environment = environment;
		this.empty = empty;
		getWorldFolder().mkdirs();
		File saved = new File(getWorldFolder(), "blocks.txt");
		if (saved.exists()) {
			try {
				for (String line : java.nio.file.Files.readAllLines(saved.toPath())) {
					String[] f = line.split(" ", 4);
					blocks.put(key(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])), StandInBlockData.parse(f[3]));
				}
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
	}

	static long key(int x, int y, int z) {
		return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
	}

	/** The x, y and z a key was made from. */
	private static int[] place(long k) {
		return new int[] { (int) (k >> 38) << 6 >> 6, (int) (k & 0xFFF) << 20 >> 20, (int) (k >> 12 & 0x3FFFFFF) << 6 >> 6 };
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
		// Only counted; location and data are ignored, where Bukkit shows the particles to this
		// player.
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

	private StandInChunk chunk(int x, int z) {
		return chunks.get(((long) x << 32) | (z & 0xFFFFFFFFL));
	}

	/** Whether a player is within eight chunks, which keeps a chunk loaded. */
	private boolean nearPlayer(int x, int z) {
		for (Player p : getPlayers()) {
			if (Math.abs((p.getLocation().getBlockX() >> 4) - x) <= 8 && Math.abs((p.getLocation().getBlockZ() >> 4) - z) <= 8) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isChunkLoaded(int x, int z) {
		StandInChunk c = chunk(x, z);
		return c != null && c.loaded || nearPlayer(x, z);
	}

	@Override
	public void loadChunk(int x, int z) {
		getChunkAt(x, z).load();
	}

	/** Unloads a loaded chunk at once, unless a player keeps it loaded. */
	@Override
	public boolean unloadChunkRequest(int x, int z) {
		return isChunkLoaded(x, z) && getChunkAt(x, z).unload();
	}

	boolean unload(StandInChunk c) {
		if (!c.loaded || nearPlayer(c.getX(), c.getZ())) {
			return false;
		}
		server.getPluginManager().callEvent(new ChunkUnloadEvent(c));
		c.loaded = false;
		return true;
	}

	@Override
	public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
		List<T> out = new ArrayList<>();
		for (Entity e : entities) {
			if (cls.isInstance(e)) {
				out.add(cls.cast(e));
			}
		}
		return out;
	}

	/** Spawns an entity of the type; a creature only if no handler cancels its spawning. */
	@Override
	public Entity spawnEntity(Location l, EntityType type) {
		StandInEntity e = StandInMob.create(server, type, l);
		if (e instanceof LivingEntity) {
			CreatureSpawnEvent event = new CreatureSpawnEvent((LivingEntity) e, CreatureSpawnEvent.SpawnReason.CUSTOM);
			server.getPluginManager().callEvent(event);
			if (event.isCancelled()) {
				e.remove();
			}
		}
		return e;
	}

	@Override
	public Item dropItem(Location l, ItemStack item) {
		// No ItemSpawnEvent is called here, though Bukkit calls one for each dropped item.
		server.out("[drop] " + name + " " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ() + ": " + item);
		return new StandInItem(server, l, item.clone(), 0);
	}

	/** Drops an item as a broken block does: it may be picked up after ten ticks. */
	@Override
	public Item dropItemNaturally(Location l, ItemStack item) {
		StandInItem drop = (StandInItem) dropItem(l, item);
		drop.pickupDelay = 10;
		return drop;
	}

	/** An arrow flying along the direction at the speed; the stand-in does not scatter it. */
	@Override
	public Arrow spawnArrow(Location l, Vector direction, float speed, float spread) {
		StandInArrow a = new StandInArrow(server, l);
		a.setVelocity(direction.clone().normalize().multiply((double) speed));
		return a;
	}

	/** A bolt that lights the block it strikes, when that is air above something solid. */
	@Override
	public LightningStrike strikeLightning(Location l) {
		// No LightningStrikeEvent is called here, unlike Bukkit.
		server.out("[world] lightning at " + name + " " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ());
		Block b = getBlockAt(l);
		if (b.getType().isAir() && b.getRelative(0, -1, 0).getType().isSolid()) {
			b.setType(Material.FIRE);
		}
		return new StandInMob.Lightning(server, l);
	}

	/**
	 * Breaks the blocks within the power's radius that are not blast-proof, after a BlockExplodeEvent
	 * its handlers may cancel or trim, and hurts creatures within twice the radius.
	 */
	@Override
	public boolean createExplosion(double x, double y, double z, float power, boolean setFire, boolean breakBlocks) {
		return explode(null, new Location(this, x, y, z), power, setFire, breakBlocks);
	}

	/** As createExplosion; an entity that blows up (a creeper, lit TNT) makes it an EntityExplodeEvent. */
	boolean explode(Entity source, Location at, float power, boolean setFire, boolean breakBlocks) {
		List<Block> hit = new ArrayList<>();
		int r = (int) Math.ceil(power);
		for (int dx = -r; dx <= r; dx++) {
			for (int dy = -r; dy <= r; dy++) {
				for (int dz = -r; dz <= r; dz++) {
					Block b = getBlockAt(at.getBlockX() + dx, at.getBlockY() + dy, at.getBlockZ() + dz);
					// The whole sphere breaks; in the game, rays lose strength through each block,
					// so some blocks within reach survive.
					if (dx * dx + dy * dy + dz * dz <= power * power && !b.getType().isAir() && !blastProof(b.getType())) {
						hit.add(b);
					}
				}
			}
		}
		Block center = getBlockAt(at);
		ExplosionResult result = breakBlocks ? ExplosionResult.DESTROY_WITH_DECAY : ExplosionResult.KEEP;
		Cancellable event = source == null ? new BlockExplodeEvent(center, center.getState(), hit, 1.0f / power, result)
				: new EntityExplodeEvent(source, at, hit, 1.0f / power, result);
		server.getPluginManager().callEvent((Event) event);
		if (event.isCancelled()) {
			return false;
		}
		server.out("[world] explosion at " + name + " " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ() + ", power " + power);
		if (breakBlocks) {
			int n = 0;
			for (Block b : hit) {
				b.setType(Material.AIR);
				// Every third broken block, where the game lights each with a one-in-three chance.
				if (setFire && n++ % 3 == 0 && b.getRelative(0, -1, 0).getType().isSolid()) {
					b.setType(Material.FIRE);
				}
			}
		}
		for (Entity e : getNearbyEntities(at, 2 * power, 2 * power, 2 * power)) {
			double d = e.getLocation().toVector().distance(at.toVector()) / (2 * power);
			if (e instanceof LivingEntity && d <= 1) {
				// Full exposure is assumed; the game scales impact by how much of the entity the
				// blast can see.
				double impact = 1 - d;
				EntityDamageEvent hurt = new EntityDamageEvent(e, source == null ? EntityDamageEvent.DamageCause.BLOCK_EXPLOSION
						: EntityDamageEvent.DamageCause.ENTITY_EXPLOSION,
						(int) ((impact * impact + impact) / 2 * 7 * 2 * power + 1));
				server.getPluginManager().callEvent(hurt);
				if (!hurt.isCancelled()) {
					((LivingEntity) e).damage(hurt.getDamage());
				}
			}
		}
		return true;
	}

	/**
	 * A fixed list in place of blast resistance.
	 */
	private static boolean blastProof(Material m) {
		switch (m.name()) {
			case "BEDROCK":
			case "OBSIDIAN":
			case "BARRIER":
			case "END_PORTAL":
			case "END_PORTAL_FRAME":
			case "END_GATEWAY":
			case "REINFORCED_DEEPSLATE":
			case "COMMAND_BLOCK":
			case "CHAIN_COMMAND_BLOCK":
			case "REPEATING_COMMAND_BLOCK":
			case "STRUCTURE_BLOCK":
			case "JIGSAW":
			case "NETHERITE_BLOCK":
			case "ENCHANTING_TABLE":
			case "ANVIL":
			case "CHIPPED_ANVIL":
			case "DAMAGED_ANVIL":
			case "ENDER_CHEST":
			case "WATER":
			case "LAVA":
				return true;
			default:
				return false;
		}
	}

	@Override
	public void playEffect(Location l, Effect effect, int data) {
		// Only counted; location and data are ignored, and nothing is shown to players.
		shown.merge(effect, 1, Integer::sum);
	}

	@Override
	public void spawnParticle(Particle particle, Location l, int count) {
		shown.merge(particle, count, Integer::sum);
	}

	/** The time of day, 0 to 23999. */
	@Override
	public long getTime() {
		return time % 24000;
	}

	@Override
	public void setTime(long t) {
		// Keeps the day count, so an earlier time goes backwards; Bukkit moves forward to that
		// time of the next day.
		time = time - time % 24000 + Math.floorMod(t, 24000L);
	}

	@Override
	public void setStorm(boolean hasStorm) {
		storm = hasStorm;
	}

	@Override
	public void setWeatherDuration(int duration) {
		weatherDuration = duration;
	}

	@Override
	public void setThundering(boolean thundering) {
		this.thundering = thundering;
	}

	@Override
	public void setThunderDuration(int duration) {
		thunderDuration = duration;
	}

	/** Nothing changes a stand-in world's rules, so each has the value a new world starts with. */
	@Override
	public <T> T getGameRuleValue(GameRule<T> rule) {
		return rule.getDefaultValue();
	}

	/** The block light at a place: each light source's level less its distance in steps; light passes through blocks here. */
	public int lightFromBlocks(int x, int y, int z) {
		int best = 0;
		for (Map.Entry<Long, BlockData> e : blocks.entrySet()) {
			int level = StandInDrops.emission(e.getValue());
			if (level > best) {
				int[] p = place(e.getKey());
				best = Math.max(best, level - Math.abs(p[0] - x) - Math.abs(p[1] - y) - Math.abs(p[2] - z));
			}
		}
		return best;
	}

	/** One tick: time passes, weather turns when its time is up, and the entities tick. */
	void tick() {
		time++;
		if (--weatherDuration <= 0) {
			storm = !storm;
			// Fixed lengths, where the game draws them at random.
			weatherDuration = storm ? 12000 : 168000;
		}
		if (--thunderDuration <= 0) {
			thundering = !thundering;
			thunderDuration = thundering ? 3600 : 168000;
		}
		for (Entity e : new ArrayList<>(entities)) {
			((StandInEntity) e).tick();
		}
	}

	@Override
	public File getWorldFolder() {
		return new File(server.getWorldContainer(), name);
	}

	@Override
	public String toString() {
		return "StandInWorld{name=" + name + "}";
	}

	/** Writes the world's changed blocks to blocks.txt in its folder, one "x y z data" a line. */
	@Override
	public void save() {
		getWorldFolder().mkdirs();
		List<String> lines = new ArrayList<>();
		for (Map.Entry<Long, BlockData> e : blocks.entrySet()) {
			int[] p = place(e.getKey());
			lines.add(p[0] + " " + p[1] + " " + p[2] + " " + e.getValue().getAsString());
		}
		try {
			java.nio.file.Files.write(new File(getWorldFolder(), "blocks.txt").toPath(), lines);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		server.out("[world] saved " + name);
	}
}
