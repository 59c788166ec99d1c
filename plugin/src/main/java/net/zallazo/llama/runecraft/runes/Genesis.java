/*
 * Turns a beacon pyramid into a new world and keeps that world alive only while its copied base
 * stays intact. create checks the four metal layers, picks the environment from a block material,
 * builds a world named "RunecraftGenesis_" plus the owner's name, copies the beacon and the layers
 * under it to 0, 69, 0 and records the environment in a file. checkBase is given blocks broken or
 * placed in such a world; breaking a base block starts removeGenesis, which schedules warnings and
 * a deletion one minute later. Placing a valid block back calls cancelGenesisTasks, and
 * genesisTasks holds the pending task ids by world name.
 */
package net.zallazo.llama.runecraft.runes;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.zallazo.llama.runecraft.EmptyWorldBuilder;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RunePoint;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.Runecraft;
import net.zallazo.llama.runecraft.RunecraftPlayer;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.Teleporters;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Genesis
{
	/**
	 * World name to the three scheduler ids {countdown, alert, deletion}; an entry means a
	 * teardown is pending.
	 */
	public static Map<String, int[]> genesisTasks = new HashMap<String, int[]>();
	
	private RuneEntity owner;
	private RuneWorld world;
	private Material environmentType;
	private RuneWorld newRW;
	private Rune rune;
	
	public Genesis(RuneEntity player, RuneWorld world, Material environmentType, Rune rune)
	{
		owner = player;
		this.world = world;
		this.environmentType = environmentType;
		this.rune = rune;
	}
	
	public RuneWorld create()
	{
		if (!isFullPyramid()) return null;
		
		String worldName = "RunecraftGenesis_" + owner.getName();
		
		// Clay gives a normal world, netherrack a nether and end stone an end; any other material
		// is refused before a world is built.
		World.Environment environment;
		if ( environmentType == Material.CLAY ) environment = World.Environment.NORMAL;
		else if ( environmentType == Material.NETHERRACK ) environment = World.Environment.NETHER;
		else if ( environmentType == Material.END_STONE ) environment = World.Environment.THE_END;
		else
		{
			owner.sendMessage(ChatColor.RED + "The Aether has no idea what type of world you're trying to create.");
			return null;
		}
				
		EmptyWorldBuilder newWorld = new EmptyWorldBuilder(worldName, environment);
		
		newRW = newWorld.getWorld();
		
		// y runs over five layers, 0 to 4, and is also used as the half-width. It is placed at
		// height 69 - y with the source at rune.y() - y.
		for ( int y = 0; y <= 4; y++ )
			for ( int x = -y; x <= y; x++ )
				for ( int z = -y; z <= y; z++ )
				{
					// Reads block type and data from the source layer under the rune so the same
					// shape is rebuilt under 0, 69, 0.
					Material b = world.getBlockType(rune.x() + x, rune.y() - y, rune.z() + z);
					int bd = world.getMeta(rune.x() + x, rune.y() - y, rune.z() + z);
					BlockState oldState = newRW.getWorld().getBlockAt(x, 69 - y, z).getState();
					((RunecraftPlayer) owner).placeBlockEvent(newRW.getWorld().getBlockAt(x, 69 - y, z), oldState);
					newRW.modifyBlockNoPhysics(x, 69 - y, z, b, bd);
				}
		
        // Saves the environment name in the world folder; a failed write is only printed, and the
        // world is still returned.
        try (PrintWriter out = new PrintWriter(newRW.getWorldFolder() + File.separator + "Environment"))
        {
            out.print(environment.toString());
        } catch(Throwable e)
        {
        	e.printStackTrace();
        }
		
		return newRW;
	}
	
	/**
	 * Layer 0, the rune's own block, is not checked; layers 1 to 4 are 3×3, 5×5, 7×7 and 9×9, so
	 * all 164 blocks must be iron, gold, emerald or diamond, and the first that is not sends the
	 * message and returns false.
	 */
	public boolean isFullPyramid()
	{
		for ( int y = 1; y <= 4; y++ )
			for ( int x = -y; x <= y; x++ )
				for ( int z = -y; z <= y; z++ )
				{
					Material b = world.getBlockType(rune.x() + x, rune.y() - y, rune.z() + z);
					
					if (b != Material.IRON_BLOCK
					 && b != Material.GOLD_BLOCK
					 && b != Material.EMERALD_BLOCK
					 && b != Material.DIAMOND_BLOCK)
					{
						owner.sendMessage(ChatColor.RED + "The Aether requires a fully powered beacon to anchor your new dimension.");
						return false;
					}
				}
		
		return true;
	}
	
	public static boolean checkBase(World bukkitWorld, Block block, Entity player, boolean place)
	{
		// The owner name comes after the 17-character "RunecraftGenesis_" prefix set in create.
		String owner = bukkitWorld.getName().substring(17);
		
		WorldXYZ anchor = new WorldXYZ(bukkitWorld, 0, 69, 0);
		WorldXYZ b = new WorldXYZ(block.getLocation());
		
		// While a teardown is pending, every break in that world returns false, even outside the
		// base.
		if ( genesisTasks.containsKey(bukkitWorld.getName()) && !place ) return false;
		
		// The base is the 165 positions of layers 0 to 4 under the anchor; e.g. (1, 68, -1)
		// matches y = 1, x = 1, z = -1.
		for ( int y = 0; y <= 4; y++ )
			for ( int x = -y; x <= y; x++ )
				for ( int z = -y; z <= y; z++ )
					if ( b.equals(anchor.offset(x, -y, z)) )
					{
						if ( !(player instanceof Player) )
							return false;
						
						if ( !(player.getName().equalsIgnoreCase(owner)) && !player.isOp() ) return false;
						
						// A placed beacon at y 69 or a metal block below it cancels the teardown;
						// a break by the owner or an operator starts one; placing anything else
						// returns false.
						if ( (place && ((b.y() == 69 && b.getMaterial() == Material.BEACON ) || ( b.y() != 69 && (b.getMaterial() == Material.IRON_BLOCK || b.getMaterial() == Material.GOLD_BLOCK || b.getMaterial() == Material.EMERALD_BLOCK || b.getMaterial() == Material.DIAMOND_BLOCK ))) ) )
							cancelGenesisTasks(bukkitWorld.getName(), Bukkit.getOfflinePlayer(owner).getPlayer());
						else if ( !place )
							removeGenesis(bukkitWorld, Bukkit.getOfflinePlayer(owner).getPlayer());
						else return false;
					}
		
		return true;
	}
	
	private static void removeGenesis(World bukkitWorld, Player player)
	{
		// player is the owner, or null while the owner is offline; the owner is then not told.
		if ( player != null ) player.sendMessage(ChatColor.GREEN + "Replace the broken anchor block to maintain your Genesis.");
		for ( Player p : bukkitWorld.getPlayers() )
			p.sendMessage(ChatColor.RED + "" + bukkitWorld.getName().substring(17) + "'s Genesis is quickly losing stability.");
		// Starts at once and repeats every 200 ticks: messages for 60, 50, 40, 30 and 20 seconds,
		// then secondsRemaining reaches 10 and the task cancels itself.
		int countdown = new BukkitRunnable()
		{
			int secondsRemaining = 60;
			
			@Override
			public void run()
			{
				if ( secondsRemaining > 10 && player != null ) player.sendMessage(ChatColor.RED + "Your Genesis will be closed in " + secondsRemaining + " seconds.");
				secondsRemaining = secondsRemaining - 10;
				if ( secondsRemaining == 10 ) cancel();
			}
		}.runTaskTimer(Runecraft.self, 0L, 200L).getTaskId();
		
		// Starts at 1000 ticks (50 s) and repeats every 20 ticks, counting 10 down to 0 so it ends
		// as the deletion runs.
		int alert = new BukkitRunnable()
		{
			int secondsRemaining = 11;
	
			@Override
			public void run()
			{
				--secondsRemaining;
				if ( player != null ) player.sendMessage(ChatColor.RED + "Your Genesis will be closed in " + secondsRemaining+ " second" + (secondsRemaining != 1 ? "s" : "") + ".");
				if ( secondsRemaining == 0 ) cancel();
			}
		}.runTaskTimer(Runecraft.self, 1000L, 20L).getTaskId();
		
		// Runs at 1200 ticks (60 s): moves players to the first world's spawn, removes its
		// waypoints while the world is still loaded (an anchor point leads into it only then),
		// unloads the world, then deletes its folder.
		int deletion = new BukkitRunnable()
		{
			@Override
			public void run()
			{
				for ( Player p : bukkitWorld.getPlayers())
				{
					Teleporters.safelyTeleportPlayer(RunecraftPlayer.wrap(p), new WorldXYZ(Bukkit.getWorlds().get(0).getSpawnLocation()));
					p.sendMessage(ChatColor.GREEN + "The Aether has reclaimed a dimension.");
				}
				
				// Loops over a copy so removing from waypointList does not disturb the loop.
				for (RunePoint runePoint : new ArrayList<RunePoint>(Runecraft_MAIN.waypointList))
				{
					if (bukkitWorld.equals(runePoint.getCords().getWorld()))
					{
						Runecraft_MAIN.waypointList.remove(runePoint);
					}
				}
				
				Bukkit.getServer().unloadWorld(bukkitWorld, true);
				
				Bukkit.getWorlds().remove(bukkitWorld);
				
				try
				{
					FileUtils.deleteDirectory(bukkitWorld.getWorldFolder());
					// If any step here throws, the world's genesisTasks entry stays, so checkBase
					// keeps refusing breaks in that world name.
					RuneWorld.worlds.remove(Integer.valueOf(RuneWorld.wrap(bukkitWorld).getWorldId()));
					genesisTasks.remove(bukkitWorld.getName());
					if ( player != null ) player.sendMessage(ChatColor.GREEN + "Your Genesis has been closed.");
				} catch(Throwable e)
				{
					if ( player != null ) player.sendMessage(ChatColor.RED + "Your Genesis persists.");
				}
			}
		}.runTaskLater(Runecraft.self, 1200L).getTaskId();
		
		// Keeps all three ids so cancelGenesisTasks can stop the whole teardown at once.
		genesisTasks.put(bukkitWorld.getName(), new int[] {countdown, alert, deletion});
	}
	
	/**
	 * Does nothing when no teardown is pending; otherwise cancels all three tasks and drops the
	 * entry, so a later break starts a fresh one-minute teardown.
	 */
	public static void cancelGenesisTasks(String worldname, Player player)
	{
		if ( genesisTasks.containsKey(worldname) )
		{
			if ( player != null ) player.sendMessage(ChatColor.GREEN + "Your Genesis persists.");
			for ( int i : genesisTasks.get(worldname) )
				Bukkit.getScheduler().cancelTask(i);
			genesisTasks.remove(worldname);
		}
	}
}
