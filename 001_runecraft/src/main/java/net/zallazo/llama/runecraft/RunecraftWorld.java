/*
 * Adapts one server world to the RuneWorld interface, so the plugin can read and change blocks,
 * entities, containers, tile entities, time, weather and scheduled tasks through integer
 * coordinates and numeric ids. Each Bukkit World is wrapped once and kept in a static map, so
 * every caller asking for the same world shares one wrapper and its cached world id. Most calls
 * forward to the CraftWorld, or to the underlying server objects where the Bukkit API does not
 * reach. Placing or breaking on a player's behalf first fires a plugin event, and bb clears a
 * block only when try_bb's event was not cancelled.
 */
package net.zallazo.llama.runecraft;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import net.minecraft.server.v1_8_R3.EntityHanging;
import net.minecraft.server.v1_8_R3.EntityItemFrame;
import net.minecraft.server.v1_8_R3.NBTTagCompound;
import net.minecraft.server.v1_8_R3.TileEntity;
import net.minecraft.server.v1_8_R3.TileEntityBeacon;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.BrewingStand;
import org.bukkit.block.Chest;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Furnace;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.block.CraftSign;
import org.bukkit.craftbukkit.v1_8_R3.block.CraftSkull;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftHanging;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockCanBuildEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public final class RunecraftWorld implements RuneWorld
{

	/**
	 * Wrapper cache keyed by world; entries are only added here, never removed.
	 */
	private static final HashMap<World, RunecraftWorld> worlds = new HashMap<World, RunecraftWorld>();
	/**
	 * Wraps the first world in the server's list, which Bukkit keeps as the default world.
	 */
	static RunecraftWorld wrap(Runecraft rc)
	{
		return wrap(rc, rc.getServer().getWorlds().get(0));
	}
	/**
	 * Returns the cached wrapper, or creates and stores one on first request, so repeated calls
	 * give the same instance and share its worldId cache.
	 */
	static RunecraftWorld wrap(Runecraft rc, World world)
	{
		RunecraftWorld wrapper = worlds.get(world);
		if (wrapper == null)
			worlds.put(world, wrapper = new RunecraftWorld(rc, world));
		return wrapper;
	}

	private final Runecraft plugin;
	private final CraftWorld craftWorld;

	/**
	 * Private so that instances come only from wrap; the cast requires a CraftWorld and throws
	 * ClassCastException for any other World.
	 */
	private RunecraftWorld(Runecraft rc, World world)
	{
		plugin = rc;
		craftWorld = (CraftWorld) world;
	}

	protected CraftWorld getWorld()
	{
		return craftWorld;
	}

	@Override
	public RunePlayer[] getPlayers()
	{
		// Takes every online player on the server, not only those in this world; the array is
		// sized from the same collection, so the index never overruns.
		final Collection<? extends Player> players = Bukkit.getOnlinePlayers();
		final RunePlayer[] result = new RunePlayer[players.size()];
		int i = 0;
		for (Player player : players)
			result[i++] = RunecraftPlayer.wrap(plugin, player);
		return result;
	}

	//gets both players and mobs and puts them into an one-typed array
	@Override
	public RunePlayer[] getMobs(int x, int y, int z, int xr, int yr, int zr, boolean getplayers)
	{
		// The chunk scan can visit chunks outside the box, so each entity is checked against the
		// strict box |dx|<xr, |dy|<yr, |dz|<zr, measured from the given block coordinates rather
		// than the block centre.
		List<RunePlayer> out = new ArrayList<RunePlayer>();
		// Steps one chunk (16 blocks) at a time from x+xr down past x-xr. Example: x=0, xr=20
		// visits xi = 20, 4, -12, -28, i.e. chunks 1, 0, -1 and -2.
		for (int xi = x + xr; xi > x - xr - 16; xi -= 16)
		{
			for (int zi = z + zr; zi > z - zr - 16; zi -= 16)
			{
				// Bukkit's getChunkAt loads the chunk if it is not already loaded.
				final Entity[] chunkEntities = craftWorld.getChunkAt(xi >> 4, zi >> 4).getEntities();
				for (Entity e: chunkEntities)
				{
					if (e instanceof LivingEntity || e instanceof Vehicle)	
					{
						Location l = e.getLocation();
						double ox = l.getX();
						double oy = l.getY();
						double oz = l.getZ();
						// Example: with x=0 and xr=5, an entity at ox=4.9 passes and one at ox=5.0
						// fails because the bound is strict; a radius of 0 on any axis matches
						// nothing.
						if (Math.abs(x - ox) < xr && Math.abs(y - oy) < yr && Math.abs(z - oz) < zr)
						{
							// Non-players are always kept; players only when getplayers is true.
							if(!(e instanceof Player)) {
								out.add(RunecraftMob.wrap(plugin, e));
							} else if (getplayers) {
								out.add(RunecraftPlayer.wrap(plugin, (Player) e));
							}
						}
					}
				}
			}
		}
		return out.toArray(new RunePlayer[out.size()]);
	}

	@Override
	public RunePlayer mob(int x, int y, int z, int t)
	{
		net.minecraft.server.v1_8_R3.Entity entity;
		// Creates an entity from a numeric type id. Only living entities are positioned at the
		// block centre and added to the world; an unknown or non-living id gives a null wrapper.
		entity = net.minecraft.server.v1_8_R3.EntityTypes.a(t, craftWorld.getHandle());
		if (entity != null && entity instanceof net.minecraft.server.v1_8_R3.EntityLiving)
		{
			entity.setPositionRotation(x + 0.5, y, z + 0.5, 0, 0);
			craftWorld.getHandle().addEntity(entity);
		}
		return RunecraftMob.wrap(plugin, entity instanceof net.minecraft.server.v1_8_R3.EntityLiving ? (LivingEntity) entity.getBukkitEntity() : null);
	}

	@Override
	public String getName()
	{
		return craftWorld.getName();
	}

	@Override
	public File getWorldFolder()
	{
		return craftWorld.getWorldFolder();
	}

	/**
	 * Cached id read from the world folder's world.id file; null means not read yet and -1 means
	 * no usable id was found.
	 */
	private Integer worldId = null;
	@Override
	public int getWorldId()
	{
		// Reads only while the cache is null; a missing file, or an absent or non-numeric id
		// property (parseInt of null also throws NumberFormatException), leaves it null, so it
		// becomes -1 below and later calls return -1 without rereading until setWorldId.
		if (worldId == null)
		{
			try
			{
				FileInputStream in = new FileInputStream(new File(getWorldFolder(), "world.id"));
				try
				{
					Properties props = new Properties();
					props.load(in);
					worldId = Integer.parseInt(props.getProperty("id"));
				}
				finally { in.close(); }
			}
			catch (NumberFormatException e) {}
			catch (FileNotFoundException e) {}
			catch (IOException e) { e.printStackTrace(); }
		}
		if (worldId == null)
			worldId = -1;
		return worldId;
	}

	@Override
	public void setWorldId(int id)
	{
		try
		{
			// The cache is set before writing, so getWorldId returns the new id even if saving the
			// file fails.
			worldId = id;
			FileOutputStream out = new FileOutputStream(new File(getWorldFolder(), "world.id"));
			try
			{
				Properties props = new Properties();
				// Stored as a decimal string under the key id, the same key getWorldId parses.
				props.setProperty("id", "" + id);
				props.store(out, null);
			}
			finally { out.close(); }
		}
		catch (IOException e) { e.printStackTrace(); }
	}

	@Override
	public int scheduleSyncTask(Runnable task, long delay)
	{
		// Returns the scheduler's task id, which cancelTask accepts; delay and period are in
		// server ticks.
		return Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, task, delay);
	}

	@Override
	public int scheduleSyncRepeatingTask(Runnable task, long delay, long period)
	{
		return Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, task, delay, period);
	}

	@Override
	public void cancelTask(int id)
	{
		Bukkit.getScheduler().cancelTask(id);
	}

	@Override
	public int getMaxY()
	{
		// Fixed top block height for every world wrapped here.
		return 255;
	}
	@Override
	public int a(int x, int y, int z)
	{
		// Reads the numeric block type id; crossWorldMoveTileEntity pairs it with b to copy a
		// block's type and data.
		return craftWorld.getBlockTypeIdAt(x, y, z);
	}
	@Override
	public int b(int x, int y, int z)
	{
		return craftWorld.getBlockAt(x, y, z).getData();
	}
	@Override
	public int d(int x, int z)
	{
		return craftWorld.getHighestBlockYAt(x, z);
	}
	@Override
	public void e(int x, int y, int z, int blockId)
	{
		// Changes only the type, with physics applied by Bukkit's single-argument setTypeId;
		// crossWorldMoveTileEntity calls it with 0 to clear the source block.
		craftWorld.getBlockAt(x, y, z).setTypeId(blockId);
	}
	@Override
	public void c(int x, int y, int z, int data)
	{
		craftWorld.getBlockAt(x, y, z).setData((byte) data);
	}
	@Override
	public void e(int x, int y, int z, int blockId, int data)
	{
		// The true flag applies physics so that neighbours update, unlike eSilently below.
		craftWorld.getBlockAt(x, y, z).setTypeIdAndData(blockId, (byte) data, true);
	}
	//sets the block without applying physics
	@Override
	public void eSilently(int x, int y, int z, int blockId)
	{
		// Data defaults to 0.
		eSilently(x, y, z, blockId, 0);
	}
	@Override
	public void eSilently(int x, int y, int z, int blockId, int data)
	{
		craftWorld.getBlockAt(x, y, z).setTypeIdAndData(blockId, (byte) data, false);
	}

	@Override
	public void s(double x, double y, double z, int id, int count, short data)
	{
		// A non-positive id or count drops nothing; x and z are offset by half a block to centre
		// the drop while y is used as given, and data is cut to its low byte, e.g. 300 becomes 44.
		if (id > 0 && count > 0)
		{
			ItemStack stack = new ItemStack(id, count, (byte) data);
			craftWorld.dropItemNaturally(new Location(craftWorld, x + 0.5, y, z + 0.5), stack);
		}
	}
	@Override
	public boolean try_bp(RunePlayer pl, int x, int y, int z, int blockId, int data)
	{
		// The cast requires pl to be a RunecraftPlayer, else ClassCastException.
		return try_bp((RunecraftPlayer) pl, x, y, z, blockId, data);
	}
	private boolean try_bp(RunecraftPlayer player, int x, int y, int z, int blockId, int data)
	{
		// Asks listeners about placing blockId here without changing the world: the event carries
		// the current state as the replaced one and the block below as the one placed against, and
		// the result is true unless a listener cancelled it.
		final Block placed = craftWorld.getBlockAt(x, y, z);
		final BlockState replaced = placed.getState();
		final Block against = placed.getRelative(0, -1, 0);
		final ItemStack item = new ItemStack(blockId, 1);
		final RunecraftBlockPlace event = new RunecraftBlockPlace(placed, replaced, against, item, player.getPlayer(), true);
		Bukkit.getPluginManager().callEvent(event);
		return !event.isCancelled();
	}
	@Override
	public boolean try_bb(RunePlayer pl, int x, int y, int z)
	{
		// The block is looked up in the player's world, which need not be this wrapper's world.
		Block block = pl.getPlayer().getWorld().getBlockAt(x, y, z);
		return try_bb((RunecraftPlayer) pl, block);
	}
	protected boolean try_bb(RunecraftPlayer player, Block block)
	{
		// Only asks listeners; the block itself is left untouched.
		final RunecraftBlockBreak event = new RunecraftBlockBreak(block, player.getPlayer());
		Bukkit.getPluginManager().callEvent(event);
		return !event.isCancelled();
	}
	protected boolean bb(Block block, RunePlayer pl)
	{
		return bb(block, (RunecraftPlayer) pl);
	}
	private boolean bb(Block block, RunecraftPlayer player)
	{
		// The block becomes air only when the break event was not cancelled, so protection plugins
		// can stop it.
		boolean allowed = try_bb(player, block);
		if (allowed)
			block.setTypeId(0);
		return allowed;
	}
	/**
	 * Returns the metadata only for block types whose metadata is meaningful; 0 otherwise.
	 */
	@Override
	public short matb_returnOnlyValuableMetaData(int blockId, short metaData)
	{
		// Example: id 35 (cloth) with data 14 returns 14, while id 1, which is not listed, with
		// data 3 returns 0.
		switch (blockId)
		{
		case 5: //wood
		case 6: //sapling
		case 17: //log
		case 18: //leaves
		case 23: //dispenser
		case 24: //sandstone
		case 31: //tallgrass
		case 35: //cloth
		case 38: //flower
		case 43: //doubleStep
		case 44: //step
		case 59: //crop
		case 95: //stainedGlass
		case 97: //silverfish
		case 98: //smoothBrick
		case 115: //netherStalk (and TE data)
		case 126: //woodDoubleStep
		case 139: //cobbleWall
		case 140: //flowerPot (and TE data)
		case 144: //skulls
		case 145: //anvil
		case 154: //hopper
		case 155: //quartzBlock
		case 158: //dropper
		case 159: //stainedClay
		case 160: //stainedGlassPane
		case 161: //leaves2
		case 162: //log2
		case 171: //carpet
		case 175: //doublePlant (flowers)
			return metaData;
		default:
			return 0;
		}
	}
	@Override
	public boolean ras(RunePlayer pl, int x, int y, int z)
	{
		// Drops are worked out from the held item before breaking, because afterwards the block is
		// air and would yield none.
		final Block block = craftWorld.getBlockAt(x, y, z);
		final int typeId = block.getTypeId();
		final Collection<ItemStack> drops = block.getDrops(pl.getPlayer().getItemInHand());
		// Air is never broken; otherwise bb fires the break event and clears the block only if it
		// was allowed, and false is returned when it was refused.
		if (typeId != 0 && bb(block, pl))
		{
			for (ItemStack i : drops)
				craftWorld.dropItemNaturally(block.getLocation(), i);
			block.breakNaturally(pl.getPlayer().getItemInHand());
			return true;
		}
		return false;
	}
	@Override
	public boolean igp(int x, int y, int z, int blockId)
	{
		Runecraft_MAIN.self.DBG("IGP monitoring in runecraft world");
		// Listeners start from buildable=true and may change it; the returned value is whatever
		// they left.
		final BlockCanBuildEvent be = new BlockCanBuildEvent(craftWorld.getBlockAt(x, y, z), blockId, true);
		Bukkit.getPluginManager().callEvent(be);
		return be.isBuildable();
	}	
	@Override
	public long e()
	{
		// Returns the absolute tick count from getFullTime.
		return craftWorld.getFullTime();
	}
	@Override
	public void e(long t)
	{
		// setTime sets the relative time of day, not the absolute count that e() returns.
		craftWorld.setTime(t);
	}
	@Override
	public boolean eAa(int x, int z)
	{
		// Block coordinates are shifted right by 4 to get chunk coordinates, e.g. x=-1 gives chunk
		// -1 and x=31 gives chunk 1.
		return craftWorld.isChunkLoaded(x >> 4, z >> 4);
	}
	@Override
	public void eAd(int x, int z)
	{
		craftWorld.loadChunk(x >> 4, z >> 4);
	}
	@Override
	public boolean n(int blockId)
	{
		// The id must name a known Material; otherwise getMaterial returns null and the call
		// throws NullPointerException.
		return Material.getMaterial(blockId).isSolid();
	}

	public Object[] mgc(Inventory inv)
	{
		return inv.getContents();
	}
	@Override
	public Object[] mgc(int x, int y, int z)
	{
		// Only chests, dispensers, furnaces, brewing stands and hoppers are read, and any other
		// block gives null; for a chest, getBlockInventory covers only this block's half of a
		// double chest.
		final BlockState state = craftWorld.getBlockAt(x, y, z).getState();
		if (state instanceof Chest)
			return mgc(((Chest) state).getBlockInventory());
		if (state instanceof Dispenser)
			return mgc(((Dispenser) state).getInventory());
		if (state instanceof Furnace)
			return mgc(((Furnace) state).getInventory());
		if (state instanceof BrewingStand)
			return mgc(((BrewingStand) state).getInventory());
		if (state instanceof org.bukkit.block.Hopper)
		{
			Runecraft_MAIN.self.DBG("Got a hopper, huzzah");
			return mgc(((org.bukkit.block.Hopper) state).getInventory());
		}
		return null;
	}
	public boolean msc(Inventory inv, Object[] items)
	{
		// Sets the contents first, then for each filled slot whose server stack has a maximum
		// stack size of 1 copies the tag from the matching source stack.
		inv.setContents((ItemStack[])items);
		
		// Any failure while copying tags is printed and not rethrown, and the method returns true
		// either way.
		try {
			ItemStack[] from = (ItemStack[])items;
			ItemStack[] to = inv.getContents();
			//unstackable items keep the NBT tag of the stack they were given
			for (int i = 0; i < to.length; i++)
				if (to[i] != null)
				{
					net.minecraft.server.v1_8_R3.ItemStack orig = RunecraftPlayer.tonsm(from[i]);
					net.minecraft.server.v1_8_R3.ItemStack item = RunecraftPlayer.tonsm(to[i]);
					if (item.getMaxStackSize() == 1)
						item.setTag(orig.getTag());
				}
		} catch(Throwable e) {e.printStackTrace();}
		
		return true;
		
	}
	@Override
	public boolean msc(int x, int y, int z, Object[] items)
	{
		// Arrays of another element type are copied into a new ItemStack array, so every element
		// must be an ItemStack or null, or System.arraycopy throws ArrayStoreException.
		if (!(items instanceof ItemStack[]))
		{
			ItemStack[] list = new ItemStack[items.length];
			System.arraycopy(items, 0, list, 0, items.length);
			items = list;
		}
		// Covers the same container kinds as mgc; any other block returns false without writing.
		BlockState state = craftWorld.getBlockAt(x, y, z).getState();
		if (state instanceof org.bukkit.block.Chest)
		{
			org.bukkit.block.Chest chest = (org.bukkit.block.Chest)state;
			return msc(chest.getBlockInventory(), items);
		}
		if (state instanceof Furnace)
		{
			Furnace furnace = (Furnace)state;
			return msc(furnace.getInventory(), items);
		}
		if (state instanceof Dispenser)
		{
			Dispenser dispenser = (Dispenser)state;
			return msc(dispenser.getInventory(), items);
		}
		if (state instanceof BrewingStand)
		{
			BrewingStand stand = (BrewingStand)state;
			return msc(stand.getInventory(), items);
		}
		if (state instanceof org.bukkit.block.Hopper)
		{
			org.bukkit.block.Hopper hopper = (org.bukkit.block.Hopper)state;
			return msc(hopper.getInventory(), items);
		}
		return false;
	}

	@Override
	public void saboat(int x, int y, int z)
	{
		// Spawns at the block centre on x and z.
		craftWorld.spawn(new Location(craftWorld, x + 0.5, y, z + 0.5), org.bukkit.entity.Boat.class);
	}

	@Override
	public void sana(RunePlayer pl, float force, int[] list, boolean dropFromAir)
	{
		// Force is doubled before it is passed on, and the last argument is true exactly when a
		// list is given.
		RunecraftArrow arrow = new RunecraftArrow(this, (RunecraftPlayer)pl, force * 2.0f, list, list != null);
		craftWorld.getHandle().addEntity(arrow);
	}

	@Override
	public void mcc(int x, int y, int z)
	{
		Object[] items = mgc(x, y, z);
		ItemStack[] stacks = new ItemStack[items.length];
		System.arraycopy(items, 0, stacks, 0, items.length);
		items = stacks;
	}

	@Override
	public Object getTEmeta(int x, int y, int z)
	{
		// The result's type depends on the block: the container's Inventory, the spawner's
		// EntityType, the Note, the playing record Material, or for a skull a list of facing, item
		// type and owner name; any other block, or a thrown exception, gives null.
		Object meta = null;
		BlockState block = craftWorld.getBlockAt(x, y, z).getState();
		try {
		if (block instanceof InventoryHolder)
		{
			meta = ((InventoryHolder)block).getInventory();
		}
		else if (block instanceof org.bukkit.block.CreatureSpawner) {
			meta = ((org.bukkit.block.CreatureSpawner)block).getSpawnedType();
		}
		else if (block instanceof org.bukkit.block.NoteBlock) {
			meta = ((org.bukkit.block.NoteBlock)block).getNote();
		}
		else if (block instanceof org.bukkit.block.Jukebox) {
			// Reading a jukebox also sets its record to air, so this call takes the record instead
			// of just reading it.
			meta = ((org.bukkit.block.Jukebox)block).getPlaying();
			((org.bukkit.block.Jukebox)block).setPlaying(Material.AIR);
		} 
		else if (block.getData() instanceof org.bukkit.material.Skull) {
			List<Object> list = new ArrayList<Object>();
			list.add(((org.bukkit.material.Skull)block.getData()).getFacing());
			list.add(((org.bukkit.material.Skull)block.getData()).getItemType());
			list.add(getUserNameFromSkullBlock(x, y, z));
			meta = list;
		}
		} catch (Exception e) {
			Runecraft_MAIN.self.DBG("Failed to get TE meta from [" + x + "," + y + "," + z + "]");
		}
		
		
		return meta;
		
	}
	
	@Override
	public boolean setTEmeta(int x, int y, int z, Object meta)
	{ 
		// Takes a value shaped like getTEmeta's result; result becomes true only when the block
		// kind and meta type match, or for skulls and signs, which need nothing restored here, and
		// an exception thrown before result is set leaves it false.
		boolean result = false;
		BlockState block = craftWorld.getBlockAt(x, y, z).getState();
		try {
		if (block instanceof InventoryHolder)
		{
			if (meta instanceof Inventory)
			{
				((InventoryHolder)block).getInventory().setContents(((Inventory)meta).getContents());
				result = true;
			}
		}
		else if (block instanceof org.bukkit.block.CreatureSpawner) {
			if (meta instanceof EntityType)
			{
				// The spawner type is written through setMobSpawnerID, which updates the block
				// state itself.
				setMobSpawnerID(x, y, z, ((EntityType)meta).getTypeId());
				result = true;
			}
		}
		else if (block instanceof org.bukkit.block.NoteBlock) {
			if (meta instanceof org.bukkit.Note)
			{
				((org.bukkit.block.NoteBlock)block).setNote((org.bukkit.Note) meta);
				result = true;
			}
		}
		else if (block instanceof org.bukkit.block.Jukebox) {
			if (meta instanceof Material)
			{
				((org.bukkit.block.Jukebox)block).setPlaying((Material) meta);
				result = true;
			}
		} 
		else if (block instanceof org.bukkit.block.Jukebox) {
			meta = ((org.bukkit.block.Jukebox)block).getPlaying();
			result = true;
		} 
		//data-only blocks
		else if (block.getData() instanceof org.bukkit.material.Skull) {
			result = true;
		}
		else if (block instanceof org.bukkit.block.Sign) {
			result = true;
		}
		} catch (Exception e) {
		}
		if (!result)
			Runecraft_MAIN.self.DBG("placement of a weird TE failed at " + x + " " + y + " " + z);
		return result;
	}

	@Override
	public String[] readSign(int x, int y, int z) 
	{
		
		BlockState state = craftWorld.getBlockAt(x, y, z).getState();
		// Blocks that are not signs give four empty strings, so callers always get four lines.
		String[] results = {"","","",""};
		if (state instanceof CraftSign)
		{
			CraftSign sign = (CraftSign)state;
			
			results[0] = sign.getLine(0);
			results[1] = sign.getLine(1);
			results[2] = sign.getLine(2);
			results[3] = sign.getLine(3);
		}
		return results;
		
	}
	
	@Override
	public void moveTileEntity(Object tileEntity, int x, int y, int z)
	{
		// A move within one world is the cross-world move with this world as both source and
		// target.
		crossWorldMoveTileEntity(tileEntity, x, y, z, this, this);
	}
	
	@Override
	public void crossWorldMoveTileEntity(Object tileEntity, int x, int y, int z, RuneWorld from, RuneWorld to)
	{
		try
		{
			// Both worlds must be RunecraftWorld and the object a server TileEntity, or the casts
			// throw ClassCastException, which these catch clauses do not handle.
			RunecraftWorld fromWorld = (RunecraftWorld)from;
			RunecraftWorld toWorld = (RunecraftWorld)to;
			TileEntity te = (TileEntity)tileEntity;
			if (te == null) return;
			//find the block
			int oldX = te.getPosition().getX();
			int oldY = te.getPosition().getY();
			int oldZ = te.getPosition().getZ();
			//place the same block at the target
			toWorld.e(x, y, z, 
					fromWorld.a(oldX, oldY, oldZ),
					fromWorld.b(oldX, oldY, oldZ));
			// Placing the block creates a fresh tile entity at the target; if none appears the
			// move stops and the source block stays in place.
			TileEntity nextTe = toWorld.craftWorld.getTileEntityAt(x, y, z);
			if (nextTe == null) {
				System.out.println("[Runecraft][Severe] tile entity movement failed.");
				return;
			}
			// Only fields declared by the concrete class are copied, field i onto field i; fields
			// inherited from superclasses keep the values the new tile entity was created with.
			Field[] fromFields = te.getClass().getDeclaredFields();
			Field[] toFields = nextTe.getClass().getDeclaredFields();
			//copy every declared field into the new tile entity
			for(int i = 0; i < fromFields.length; i++) {
				fromFields[i].setAccessible(true);
				toFields[i].setAccessible(true);
				toFields[i].set(nextTe, fromFields[i].get(te));
			}
			//delete the block
			fromWorld.e(oldX, oldY, oldZ, 0);
		}
		catch (IllegalArgumentException e) {e.printStackTrace();}
		catch (IllegalAccessException e) {e.printStackTrace();}
	}
	
	
	
	@Override
	public TileEntity gette(int x, int y, int z)
	{
		return craftWorld.getTileEntityAt(x, y, z);
	}
	@Override
	public void sette(TileEntity te, int x, int y, int z)
	{
		// Moves the given tile entity to this position rather than storing it as it is.
		moveTileEntity(te, x, y, z);
	}
	
	@Override
	public boolean eAp(int x, int z)
	{
		// Reports true for any coordinates.
		return true;
	}
	
	@Override
	public boolean eAu(int x, int z)
	{
		// Requests an unload, then returns whether the chunk is still loaded; the request can be
		// refused or deferred, so true can follow it.
		craftWorld.unloadChunkRequest(x >> 4, z >> 4);
		return craftWorld.isChunkLoaded(x >> 4, z >> 4);
	}
	
	public void smite(int x, int y, int z)
	{
		Location loc = new Location(craftWorld, x, y, z);
		// Visual effect only, without the damage or fire that lightningStrike can cause.
		craftWorld.strikeLightningEffect(loc);
	}

	@Override
	public String[] getSignText(int x, int y, int z)
	{
		Block block = craftWorld.getBlockAt(x, y, z);
		TileEntity tile = craftWorld.getTileEntityAt(x, y, z);
		net.minecraft.server.v1_8_R3.TileEntitySign sign = (net.minecraft.server.v1_8_R3.TileEntitySign)tile;
		
		// The block state must be a Sign, otherwise the cast throws ClassCastException.
		return ((org.bukkit.block.Sign)block.getState()).getLines();
	}

	@Override
	public void setSignText(int x, int y, int z,Object[] strs)
	{
		// Entries that are not Strings are dropped, so the array passed on can be shorter than the
		// input.
		List<String> nstrs = new ArrayList<String>();
		for(Object obj : strs)
		{
			if(obj instanceof String)
			{
				nstrs.add((String)obj);
			}
		}

		setSignText(x,y,z,nstrs.toArray(new String[nstrs.size()]));
	}
	@Override
	public void setSignText(int x, int y, int z,String[] strs)
	{
	}
	
	//**************ITEM FRAMES************************************	
	public void rotateItemFrame(EntityItemFrame eif, int index)
	{
	}
	
	@Override
	public void equipItemFrame(EntityItemFrame eif, Object obj)
	{
		// Anything other than a server ItemStack is ignored.
		if(obj instanceof net.minecraft.server.v1_8_R3.ItemStack)
		{
			net.minecraft.server.v1_8_R3.ItemStack stack = (net.minecraft.server.v1_8_R3.ItemStack)obj;
			eif.setItem(stack);
		}
	}
	
	@Override
	public EntityHanging[] getHangingEntities(int x, int y, int z, int xr, int yr, int zr)
	{
		List<EntityHanging> out = new ArrayList<EntityHanging>();
		// Unlike getMobs, this scan steps upward from x-xr; e.g. x=0, xr=20 visits xi=-20, -4, 12,
		// 28, which are chunks -2, -1, 0 and 1.
		for (int xi = x - xr; xi < x + xr + 16; xi += 16)
		{
			for (int zi = z - zr; zi < z + zr + 16; zi += 16)
			{
				final Entity[] chunkEntities = craftWorld.getChunkAt(xi >> 4, zi >> 4).getEntities();
				for (Entity e: chunkEntities)
				{
					if(e instanceof org.bukkit.craftbukkit.v1_8_R3.entity.CraftHanging)	
					{
						CraftHanging ent = (CraftHanging)e;
						double ox = ent.getHandle().locX;
						double oy = ent.getHandle().locY;
						double oz = ent.getHandle().locZ;
						// Only item frames inside the strict box are kept, although the scan looks
						// at every hanging entity.
						if (Math.abs(x - ox) < xr && Math.abs(y - oy) < yr && Math.abs(z - oz) < zr)
							if(ent instanceof org.bukkit.craftbukkit.v1_8_R3.entity.CraftItemFrame) {
								org.bukkit.craftbukkit.v1_8_R3.entity.CraftItemFrame eif = (org.bukkit.craftbukkit.v1_8_R3.entity.CraftItemFrame) ent;
								out.add(eif.getHandle());
							}
					}
				}
			}
		}
		
		return out.toArray(new EntityHanging[out.size()]);
	}

	@Override
	public EntityHanging[] getHangingEntities(int x, int y, int z, int r)
	{
		List<EntityHanging> out = new ArrayList<EntityHanging>();
		// Narrows the box result to a sphere of radius r+0.5; e.g. with r=2 an entity at offset
		// (1.5, 1.5, 0) has squared distance 4.5, below 6.25, and is kept.
		final EntityHanging[] in = getHangingEntities(x, y, z, r, r, r);
		for (EntityHanging eh: in)
		{
			double rx = x - eh.locX,
			ry = y - eh.locY,
			rz = z - eh.locZ;
			double range = (rx * rx) + (ry * ry) + (rz * rz);
			if (range < (r + 0.5) * (r + 0.5))
				out.add(eh);
		}

		return out.toArray(new EntityHanging[out.size()]);
	}
	
	@Override
	public EntityItemFrame createItemFrame(int x, int y, int z, int face)
	{
		EntityItemFrame eif;
		
		// The face number is converted with EnumDirection.fromType2, and the frame is added to the
		// world at once and returned as a server entity.
		eif = new EntityItemFrame(craftWorld.getHandle(), new net.minecraft.server.v1_8_R3.BlockPosition(x, y, z), net.minecraft.server.v1_8_R3.EnumDirection.fromType2(face));
		craftWorld.getHandle().addEntity(eif);
		
		return eif;
	}

	@Override
	public rcm[] getItemFramesPosition(Object[] objects)
	{
		// Objects that are not item frames are skipped, so output positions need not match input
		// positions.
		List<rcm> out = new ArrayList<rcm>();
		for (Object obj: objects)
		{
			if (obj instanceof EntityItemFrame)
			{
				EntityItemFrame eif = (EntityItemFrame)obj;
				rcm pos = new rcm(
						eif.getBlockPosition().getX(),
						eif.getBlockPosition().getY(),
						eif.getBlockPosition().getZ());
				
				pos.metaData = eif.direction.b();
				out.add(pos);
			}
		}
		
		return out.toArray(new rcm[out.size()]);
	}
	@Override
	public Object[] getItemFramesContents(Object[] objects)
	{
		// Uses the same filter as getItemFramesPosition, so for the same input the two results
		// line up index by index.
		List<net.minecraft.server.v1_8_R3.ItemStack> out = new ArrayList<net.minecraft.server.v1_8_R3.ItemStack>();
		for (Object obj: objects)
		{
			if (obj instanceof EntityItemFrame)
			{
				EntityItemFrame frame = (EntityItemFrame)obj;
				out.add(frame.getItem());
			}
		}

		return out.toArray();
	}
	@Override
	public void killEntities(Object[] objects)
	{
		for (Object obj : objects)
		{
			// Accepts both server entities and Bukkit entities; any other object is ignored.
			if (obj instanceof net.minecraft.server.v1_8_R3.Entity)
			{
				net.minecraft.server.v1_8_R3.Entity e = (net.minecraft.server.v1_8_R3.Entity)obj;
				e.getBukkitEntity().remove();				
			} else if (obj instanceof Entity) {
				Entity e = (Entity)obj;
				e.remove();
			}
		}
	}
	
	@Override
	public int[] getBeaconEffects(int x, int y, int z)
	{
		Runecraft_MAIN.self.DBG("Entry");
		// Returns {0, 0} when the block state is not a CraftBeacon; otherwise both slots are
		// filled from the server tile entity.
		int[] out = new int[2];
		final TileEntityBeacon beacon = (TileEntityBeacon)craftWorld.getTileEntityAt(x, y, z);
		final BlockState state = craftWorld.getBlockAt(x, y, z).getState();
		if (state instanceof org.bukkit.craftbukkit.v1_8_R3.block.CraftBeacon)
		{
			Runecraft_MAIN.self.DBG("ding ding, found a CraftBeacon");
			org.bukkit.craftbukkit.v1_8_R3.block.CraftBeacon beaconCB = (org.bukkit.craftbukkit.v1_8_R3.block.CraftBeacon)state;
			ItemStack[] contents = beaconCB.getInventory().getContents();
			out[0] = beacon.g();
			out[1] = beacon.u();
			// Slot 0 is read only for the debug line, and an empty slot is shown there as id -1.
			ItemStack powersource = contents[0];
			if (powersource == null)
				powersource = new ItemStack(-1);
			Runecraft_MAIN.self.DBG(EnChat.YELLOW + "Gathered information: pot0 [" + out[0] + "] pot1 [" + out[1] + "] power source [" + powersource.getTypeId() + "]");
		} else {
			Runecraft_MAIN.self.DBG("not a craftBeacon:" + state.getClass().getSimpleName());
		}
		return out;
	}

	@Override
	public void setBeaconEffects(int x, int y, int z, Integer[] potions) {
		// potions needs at least two entries; any exception while writing them is printed and not
		// rethrown.
		final TileEntityBeacon beacon = (TileEntityBeacon) craftWorld.getTileEntityAt(x, y, z);
		Runecraft_MAIN.self.DBG("set beacon effects entry");
		try {
			beacon.b(1,potions[0]);
			beacon.b(2,potions[1]);
		} catch(Exception e)
		{
			System.out.println("Error placing a beacon");
			e.printStackTrace();
		}
		if(beacon!=null){
			Runecraft_MAIN.self.DBG("Confirming beacon placement: Placed info is [" + beacon.g() + "," + beacon.u() + "]");
		}
	}
	@Override
	public ItemStack copyWithNBT(int x,int y,int z)
	{
		// Only a skull with an owner name yields an item: a player head (data 3) with that owner
		// is dropped at the block's corner and returned, otherwise nothing drops and null is
		// returned.
		String skullName = getUserNameFromSkullBlock(x,y,z);
		
		ItemStack skull = null;
		
		if (skullName != null && !skullName.isEmpty() && skullName!=null){
			skull = new ItemStack(Material.SKULL_ITEM,1,(short)0x3);
			final SkullMeta skullmeta = (SkullMeta)skull.getItemMeta();
			skullmeta.setOwner(skullName);
			skull.setItemMeta(skullmeta);
			
			craftWorld.dropItemNaturally(new Location(craftWorld,x,y,z), skull);
		}
		
		return skull;
	}

	@Override
	public String getUserNameFromSkullBlock(int x, int y, int z)
	{
		TileEntity targetBlock = gette(x, y, z);

		if (targetBlock != null)
		{
			// The tile entity is written into a fresh NBT compound to read its owner's "Name" (in the
			// "Owner" compound); a missing key reads as an empty string and is returned as null.
			NBTTagCompound dataNBT = new NBTTagCompound();
			targetBlock.b(dataNBT);
			
			String skullName = dataNBT.getCompound("Owner").getString("Name");

			if (skullName.isEmpty()) {
				Runecraft_MAIN.self.DBG("Did not get name from skull");
				return null;
			} else {
				Runecraft_MAIN.self.DBG("Got name from skull: " + skullName);
			}
			
			return skullName;
		}
		
		return null;
	}
	
	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void onBlockBreak(BlockBreakEvent event)
	{
		// For survival players breaking a skull that has an owner, the event is cancelled and the
		// block cleared by hand, so copyWithNBT's head replaces the normal drop; ignoreCancelled
		// skips breaks that were already cancelled.
		if (event.getBlock().getType() == Material.SKULL)
		{
			if (event.getPlayer().getGameMode() == GameMode.SURVIVAL)
			{

				Block block = event.getBlock();
				Location location = block.getLocation();

				ItemStack skull = copyWithNBT(location.getBlockX(), location.getBlockY(), location.getBlockZ());
				if(skull != null){
					event.setCancelled(true);
					block.setType(Material.AIR);
				}
			}
		}
	}

	@Override
	public RunePlayer getPlayerByDisplayName(String username)
	{
		// Compares case-insensitively with aw_getName over all online players; the first match
		// wins, and null means none matched.
		for (RunePlayer player : getPlayers())
			if (username.equalsIgnoreCase(player.aw_getName()))
				return player;
		return null;
	}

	@Override
	public void setWeather(int weather)
	{
		// Values outside 0 to 2 are ignored; 0 sets both durations to one tick without thunder, 1
		// sets a 24000-tick weather duration without thunder, and 2 also turns thunder on for
		// 24000 ticks.
		if (!(weather < 0 || weather > 2)) 
		{
			switch (weather)
			{
				case 0:
					craftWorld.setWeatherDuration(1);
					craftWorld.setThundering(false);
					craftWorld.setThunderDuration(1);
					break;
				case 1:
					craftWorld.setWeatherDuration(24000);
					craftWorld.setThundering(false);
					craftWorld.setThunderDuration(1);
					break;
				case 2:
					craftWorld.setWeatherDuration(24000);
					craftWorld.setThundering(true);
					craftWorld.setThunderDuration(24000);
					break;
			}
		}
	}

	@Override
	public void lightningStrike(int x, int y, int z)
	{
		Runecraft_MAIN.self.DBG("Smiting at " + x + "," + y + "," + z);
		// Real lightning, which can damage and ignite, unlike smite.
		craftWorld.strikeLightning(new Location(craftWorld, x, y, z));
	}

	@Override
	public int getMobSpawnerID(int x, int y, int z)
	{
		// Returns the spawned type's numeric id, or 0 when the block is not a spawner.
		BlockState block = craftWorld.getBlockAt(x, y, z).getState();
		org.bukkit.block.CreatureSpawner spawner;
		if (block instanceof org.bukkit.block.CreatureSpawner) {
			spawner = (org.bukkit.block.CreatureSpawner)block;
			Runecraft_MAIN.self.DBG("Mob ID spawned: " 
					+ spawner.getSpawnedType().getTypeId() 
					+ ", Delay ID is " + spawner.getDelay());
				return spawner.getSpawnedType().getTypeId();
		}
		return 0;

	}

	@Override
	public void setMobSpawnerID(int x, int y, int z, int id)
	{
		BlockState block = craftWorld.getBlockAt(x, y, z).getState();
		org.bukkit.block.CreatureSpawner spawner;
		if (block instanceof org.bukkit.block.CreatureSpawner) {
			Runecraft_MAIN.self.DBG("woop woop woop");
			spawner = (org.bukkit.block.CreatureSpawner)block;
			// The block state is a snapshot; update() writes the new type back to the world.
			spawner.setSpawnedType(EntityType.fromId(id));
			block.update();
		}
	}

	@Override
	public net.zallazo.llama.runecraft.RuneBlock getBlock(int x, int y, int z) 
	{
		Block block = craftWorld.getBlockAt(x, y, z);
		return new RunecraftBlock(block);
	}

	@Override
	public RuneItem getItem(int id, int data,int amount) {
		return new RunecraftItem(id, data,amount);
	}

	@Override
	public void Explode(int x, int y, int z, float force, boolean real)
	{
		// Force is divided by ten first, e.g. 40 gives power 4, and the explosion breaks blocks
		// but never sets fire.
		force = force / 10;	
		craftWorld.createExplosion(x, y, z, force, false, true);
	}
	
	@Override
	public int EntitiesInChunk(int x, int z) 
	{
		Runecraft_MAIN.self.logInfo("===========Entity check==================");
		// Logs the last ten characters of each entity's class name and its integer position, then
		// returns the chunk's entity count.
		final Entity[] ents = craftWorld.getChunkAt(x >> 4, z >> 4).getEntities();
		for(Entity e : ents)
		{
			Runecraft_MAIN.self.logInfo("==" + e.getClass().getName().substring(e.getClass().getName().length()-10)  + " [" + (int)e.getLocation().getX() + "," + (int)e.getLocation().getY() + "," + (int)e.getLocation().getZ() +  "]");
		}
		return craftWorld.getChunkAt(x >> 4, z >> 4).getEntities().length;
	}
	


	@Override
	public void setBiome(int x, int z, Object biome) 
	{
		// Values that are not Biome are ignored; getBiome returns a Biome, which this accepts
		// back.
		if(!(biome instanceof org.bukkit.block.Biome)){
			return;
		}
		craftWorld.setBiome(x, z, (Biome)biome);
	}

	@Override
	public Object getBiome(int x, int z) 
	{
		return craftWorld.getBiome(x, z);
	}

	@Override
	public void setSkullFacing(int x, int y, int z, int ordinal) 
	{
		// Blocks that are not skulls are left unchanged, and an ordinal outside 0 to 31 keeps the
		// default NORTH.
		BlockFace bf = BlockFace.NORTH;
		BlockState state = craftWorld.getBlockAt(x, y, z).getState();
		if(!(state.getType() == Material.SKULL || state instanceof CraftSkull))
		{
			Runecraft_MAIN.self.DBG("Block [" + state.getType() + "] at [" + x + "," + y + "," + z + "] is not a skull");
			return;
		}
		//maps the ordinal onto a block face
		switch (ordinal)
		{
		// Ordinals mostly pair up per face, e.g. 8 or 9 give NORTH and 16 or 17 give EAST; 0 to 2
		// and 5 give WEST_NORTH_WEST, and 3 or 4 give NORTH_WEST.
		case 0:
		case 1:
		case 2: 
			bf = BlockFace.WEST_NORTH_WEST;
			break;
		case 3:
		case 4:
			bf = BlockFace.NORTH_WEST;
			break;
		case 5:
			bf = BlockFace.WEST_NORTH_WEST;
			break;
		case 6:
		case 7:		
			bf = BlockFace.NORTH_NORTH_WEST;
			break;
		case 8:
		case 9:		
			bf = BlockFace.NORTH;
			break;
		case 10:
		case 11:
			bf = BlockFace.NORTH_NORTH_EAST;
			break;
		case 12:
		case 13:
			bf = BlockFace.NORTH_EAST;
			break;
		case 14:
		case 15:                           
			bf = BlockFace.EAST_NORTH_EAST;
			break;
		case 16:
		case 17:
			bf = BlockFace.EAST;
			break;
		case 18:
		case 19:
			bf = BlockFace.EAST_SOUTH_EAST;
			break;
		case 20:
		case 21:
			bf = BlockFace.SOUTH_EAST;
			break;
		case 22:
		case 23:
			bf = BlockFace.SOUTH;
			break;
		case 24:
		case 25:                           
			bf = BlockFace.SOUTH_SOUTH_WEST;
			break;
		case 26:
		case 27:                           
			bf = BlockFace.SOUTH_WEST;
			break;
		case 28:
		case 29:                           
			bf = BlockFace.WEST_SOUTH_WEST;
			break;
		case 30:
		case 31:                           
			bf = BlockFace.WEST;
			break;
		}
		org.bukkit.block.Skull skull = (org.bukkit.block.Skull)state;
		skull.setRotation(bf);
		// force=true writes the state even if the block type has changed since the snapshot, and
		// applyPhysics=false skips neighbour updates.
		skull.update(true, false);
	}
}
