package net.zallazo.llama.runecraft;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.EnergyBar;
import net.zallazo.llama.runecraft.energy.EnergyReservoir;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.energy.Tiers;
import net.zallazo.llama.runecraft.lists.GroundedBlocks;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.runes.ArmorRune;
import net.zallazo.llama.runecraft.runes.Dispel;
import net.zallazo.llama.runecraft.runes.Faith;
import net.zallazo.llama.runecraft.runes.Genesis;
import net.zallazo.llama.runecraft.runes.Mound;
import net.zallazo.llama.runecraft.runes.PositionRune;
import net.zallazo.llama.runecraft.runes.RecallRune;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.runes.RunePad;
import net.zallazo.llama.runecraft.runes.RuneRegistry;
import net.zallazo.llama.runecraft.runes.Shell;
import net.zallazo.llama.runecraft.runes.ToolRune;
import net.zallazo.llama.runecraft.runes.TopsyTurvy;
import net.zallazo.llama.runecraft.runes.WardRune;
import net.zallazo.llama.runecraft.runes.ZeerixChest;
import net.zallazo.llama.runecraft.tasks.ArmorRuneEffects;
import net.zallazo.llama.runecraft.tasks.RunecraftTask;
import net.zallazo.llama.runecraft.tasks.TranquilityObeliskTask;
import net.zallazo.llama.runecraft.util.RuneDimension;
import net.zallazo.llama.runecraft.util.RuneMaterial;
import net.zallazo.llama.runecraft.util.SignatureAssignment;
import net.zallazo.llama.runecraft.util.SphereUtils;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/*********************************************************************************************
 * <br>
 * The heart of Runecraft. The plugin class hands its events to the entry points here, which  <br>
 * run the runes on held items, the runes placed in the world and the runes that are built    <br>
 * and activated. It also keeps the registries of placed runes and waypoints, and saves them  <br>
 * to the magic data file.                                                                    <br>
 * <br>
 *********************************************************************************************/
public class Runecraft_MAIN
{
	/** The one instance, made on first use, before the config is read */
	private static Runecraft_MAIN instance;

	/** The magic data file, in the plugin's data folder */
	private static final String MAGIC_DAT = "magic.dat";

	/** Ticks between autosaves of the magic data (five minutes) */
	private static final long AUTOSAVE_TICKS = 6000L;

	/** Seconds a force field pad lasts for each tier of its ink */
	private static final int FORCE_FIELD_SECONDS_PER_TIER = 300;

	/** Set whenever the registries change; doSaveToMagicDat only writes while it is set */
	private static volatile boolean magicDatNeedsSaved = false;

	public static final Random rand = new Random();

	/** Position runes by their origin; addPositionRune also puts them in positionRuneList */
	public static final Map<WorldXYZ, PositionRune> positionRune = Collections.synchronizedMap(new HashMap<WorldXYZ, PositionRune>());
	/**
	 * Every registered position rune. It is saved and read apart from the map, which may hold
	 * fewer, and getPositionRune falls back on it.
	 */
	public static final List<PositionRune> positionRuneList = Collections.synchronizedList(new ArrayList<PositionRune>());
	/** Destinations that faith teleporters have been tuned to (rune 2 records) */
	public static final List<PositionRune> teleportRuneList = Collections.synchronizedList(new ArrayList<PositionRune>());
	/** Blocks designated for automation; sensors right-click those with their signature */
	public static final List<PositionRune> logicDestinationRuneList = Collections.synchronizedList(new ArrayList<PositionRune>());
	/** Reality anchors (rune 165) */
	public static final List<PositionRune> realityAnchorList = Collections.synchronizedList(new ArrayList<PositionRune>());
	/** Waypoints, true name altars and genesis anchor points */
	public static final List<RunePoint> waypointList = Collections.synchronizedList(new ArrayList<RunePoint>());
	/** Signatures reserved to players, read while signature assigning is on */
	public static final List<SignatureAssignment> signatureAssignments = Collections.synchronizedList(new ArrayList<SignatureAssignment>());
	/** Groups of world ids between which runes may travel */
	public static final List<List<Integer>> worldGroupList = Collections.synchronizedList(new ArrayList<List<Integer>>());
	/** Inks whose runes may travel between world groups */
	public static final Set<Material> worldGroupBreakers = Collections.synchronizedSet(new HashSet<Material>());

	/** Entities whose bow runes caused an explosion at a block, until the explosion is handled */
	public final Map<WorldXYZ, Entity> siegeBowCasters = Collections.synchronizedMap(new HashMap<WorldXYZ, Entity>());
	/** Chunks held loaded by runes, as runes at (chunkX, 0, chunkZ) */
	public final Collection<Rune> loadedChunks = Collections.synchronizedSet(new HashSet<Rune>());
	/** When each player was last told of missing energy */
	public final Map<Player, Long> energyNoticeLast = Collections.synchronizedMap(new WeakHashMap<Player, Long>());

	/**
	 * One half of a warp zone: a ring of ink around an open middle, built at both ends of the
	 * warp.
	 */
	@SuppressWarnings("rawtypes")
	public static final Enum[] wz_half =
		{
			RuneDimension.D3, RuneDimension.D3,
			RuneMaterial.INK, RuneMaterial.INK, RuneMaterial.INK,
			RuneMaterial.INK, Material.AIR, RuneMaterial.INK,
			RuneMaterial.INK, RuneMaterial.INK, RuneMaterial.INK
		};

	/** The height a faith island is lifted to, by the tier (0 to 4) of the block at its rune */
	private static final int[] faithHeightOffset = { 64, 96, 128, 160, 192 };

	public static final Set<Material> picks = makeSet(Material.WOODEN_PICKAXE, Material.STONE_PICKAXE, Material.IRON_PICKAXE,
			Material.GOLDEN_PICKAXE, Material.DIAMOND_PICKAXE, Material.NETHERITE_PICKAXE);
	public static final Set<Material> shovels = makeSet(Material.WOODEN_SHOVEL, Material.STONE_SHOVEL, Material.IRON_SHOVEL,
			Material.GOLDEN_SHOVEL, Material.DIAMOND_SHOVEL, Material.NETHERITE_SHOVEL);
	public static final Set<Material> axes = makeSet(Material.WOODEN_AXE, Material.STONE_AXE, Material.IRON_AXE,
			Material.GOLDEN_AXE, Material.DIAMOND_AXE, Material.NETHERITE_AXE);
	public static final Set<Material> hoes = makeSet(Material.WOODEN_HOE, Material.STONE_HOE, Material.IRON_HOE,
			Material.GOLDEN_HOE, Material.DIAMOND_HOE, Material.NETHERITE_HOE);

	/** Every shulker box, dyed or not */
	public static final Set<Material> shulkerBoxes = Tag.SHULKER_BOXES.getValues();

	/**
	 * The armour that honours Endurance (rune 86): the armour pieces that take armour runes, as
	 * ArmorRune lists them by slot. (ArmorRune.armor stays empty until the rune registry is made.)
	 */
	public static final Set<Material> runicArmor = new HashSet<Material>();

	static
	{
		// The set is filled once, when the class loads. Armour added to ArmorRune's slot lists
		// afterwards is not in it.
		runicArmor.addAll(ArmorRune.helmet);
		runicArmor.addAll(ArmorRune.chest);
		runicArmor.addAll(ArmorRune.legs);
		runicArmor.addAll(ArmorRune.boots);
	}

	/** Direction names by face index: DOWN 0, UP 1, EAST 2, WEST 3, NORTH 4, SOUTH 5 */
	private static final String[] directionNames = { "down", "up", "east", "west", "north", "south" };

	private Runecraft_MAIN()
	{
	}

	/********************************************************************************************
	 * Returns the one Runecraft_MAIN, making it on the first call.                           <br>
	 *                                                                                        <br>
	 * @return Runecraft_MAIN
	 ********************************************************************************************/
	public static synchronized Runecraft_MAIN getInstance()
	{
		if (instance == null)
		{
			instance = new Runecraft_MAIN();
		}
		return instance;
	}

	//	================================================================================
	//	Loading
	//	================================================================================

	/********************************************************************************************
	 * Receives the options.* keys that are set to true in the config.                        <br>
	 *                                                                                        <br>
	 * @param options
	 ********************************************************************************************/
	public void set_opt(Set<String> options)
	{
		Permissions.setConfigOptions(options);
	}

	/********************************************************************************************
	 * Finishes loading once the energy registry and the config are ready: registers the      <br>
	 * worlds, reopens the Genesis worlds, reads the magic data, energy.dat and the disabled  <br>
	 * runes list, and starts the autosave, the Tranquility Obelisks and the armour rune clock. <br>
	 ********************************************************************************************/
	public void postLoadLoad()
	{
		for (World world : Bukkit.getWorlds())
		{
			RuneWorld.wrap(world);
		}
		// Genesis worlds must be open before the magic data is read. Otherwise inLoadedWorlds
		// drops every rune in them as having no world.
		loadGenesisWorlds();

		// The magic data is read before the tasks start, so the first autosave and obelisk tick
		// see the loaded registries.
		loadMagicDat();
		EnergyReservoir.loadEnergyReservoirs();
		// The runes an Altar of Judgement disabled stay disabled after a restart.
		Permissions.readDisabledRunesList();

		// Task 65000 saves the magic data.
		new RunecraftTask(RuneWorld.defaultWorld(), null, 65000).scheduleSyncRepeating(AUTOSAVE_TICKS, AUTOSAVE_TICKS);

		// The obelisk task runs once a second (20 ticks). The armour rune task runs every tick.
		new TranquilityObeliskTask().scheduleSyncRepeating(20L, 20L);
		new ArmorRuneEffects().scheduleSyncRepeating(1L, 1L);
	}

	/**
	 * Genesis worlds are not loaded by the server itself. Each RunecraftGenesis_ folder holds an
	 * Environment file, written when it was created, from which it is opened again.
	 */
	private void loadGenesisWorlds()
	{
		File[] folders = Bukkit.getWorldContainer().listFiles();
		if (folders == null)
		{
			return;
		}

		for (File folder : folders)
		{
			String name = folder.getName();
			File environmentFile = new File(folder, "Environment");
			// Only folders named RunecraftGenesis_ that hold an Environment file and whose world
			// is not already loaded are opened.
			if (!folder.isDirectory() || !name.startsWith("RunecraftGenesis_") || Bukkit.getWorld(name) != null || !environmentFile.exists())
			{
				continue;
			}

			try
			{
				// The name must match a World.Environment constant exactly, after trimming. Any
				// other text throws IllegalArgumentException, which is logged, and that world
				// stays closed.
				String environment = new String(Files.readAllBytes(environmentFile.toPath()), StandardCharsets.UTF_8).trim();
				RuneWorld genesis = new EmptyWorldBuilder(name, World.Environment.valueOf(environment)).getWorld();
				Logger.console(ChatColor.GREEN + "Reopened Genesis world " + ChatColor.GOLD + genesis.getName());
			}
			catch (IOException | IllegalArgumentException e)
			{
				Logger.console(ChatColor.RED + "Could not reopen Genesis world " + name + ": " + e.getMessage());
			}
		}
	}

	/********************************************************************************************
	 * Engages the passive runes of a joining player's worn armour and shows the energy bar.  <br>
	 *                                                                                        <br>
	 * @param player
	 ********************************************************************************************/
	public void engagePassives(RunecraftPlayer player)
	{
		for (ItemStack armor : player.getPlayer().getInventory().getArmorContents())
		for (Rune rune : RunecraftPlayer.getRunesFromItem(armor))
		{
			if (rune.triggers.contains(ActionType.TP_PASSIVE))
			{
				try
				{
					rune.use(player, player.getPos(), ActionType.TP_PASSIVE);
				}
				catch (NotEnoughRunicEnergyException e)
				{
					Logger.fine(player, ChatColor.RED + "Not enough energy for the passive " + ChatColor.GOLD + rune.name);
				}
			}
		}

		EnergyBar.addPlayer(player.getPlayer(), EnergyReservoir.get(player).getEnergy());
		RunePad.updateRunePadProximity(player);
	}

	//	================================================================================
	//	Event entry points
	//	================================================================================

	/********************************************************************************************
	 * A right-click in the air runs the runes of the hand holding the item. A right-click    <br>
	 * on a block runs the runes of both hands, then looks for a built rune at the block,    <br>
	 * or at the block beside the clicked face.                                               <br>
	 *                                                                                        <br>
	 * @return true when a rune handled the click, so the click is cancelled
	 ********************************************************************************************/
	public boolean onRightClick(ActionType triggerType, RuneEntity player, Material held, WorldXYZ location)
	{
		if (triggerType == ActionType.TP_RIGHTCLICKAIR)
		{
			// Air clicks come once for each hand; each call runs the hand holding the item.
			boolean mainHand = held == player.getHeldItem();
			// The hand is matched by material. When both hands hold the same material, each air
			// click runs the main hand.
			return useHeldItemRunes(player, location, triggerType, mainHand, !mainHand);
		}

		// Held item runes always run first. Their result is returned only when no built rune fires
		// at the block or beside it.
		boolean used = useHeldItemRunes(player, location, triggerType, true, true);

		if (detectRunes(triggerType, player, held, location))
		{
			return true;
		}

		// A face outside the facing table, such as -1 from automation, means there is no side to
		// look beside.
		if (location.face >= 0 && location.face < Vector3.facing.length && detectRunes(triggerType, player, held, location.offset(Vector3.facing[location.face])))
		{
			return true;
		}

		return used;
	}

	/********************************************************************************************
	 * Digging, breaking and swinging run the held item runes. Digging a damage sensor        <br>
	 * fires it. Breaking a block removes the runes that stood on it and tells the block      <br>
	 * sensors watching it.                                                                   <br>
	 *                                                                                        <br>
	 * @return true when digging or swinging was used by a rune, so it is cancelled
	 ********************************************************************************************/
	public boolean onDigging(ActionType triggerType, RuneEntity player, int x, int y, int z, int face)
	{
		WorldXYZ location = new WorldXYZ(player.getWorld(), x, y, z, face);
		boolean used = useHeldItemRunes(player, location, triggerType, true, true);

		// A swing only runs held item runes; placed runes are not looked up.
		if (triggerType == ActionType.TP_SWING)
		{
			return used;
		}

		PositionRune placed = getPositionRune(location);

		if (triggerType == ActionType.TP_DIGGING)
		{
			if (placed != null)
			{
				// A damage sensor stands on any block, not on a pattern of its own.
				doPositionRune(player, triggerType, -1, placed, false, 0);
			}
			return used;
		}

		// The block is broken; the break itself is never cancelled here.
		if (placed != null)
		{
			breakPositionRune(player, placed);
		}
		breakOtherRunes(player, location);
		// The break is reported after the runes on the block are gone. Block sensors watch only
		// blocks above themselves, so breaking a sensor's own block is not sensed.
		senseBlockChange(player, player.getHeldItem(), location);

		return false;
	}

	/********************************************************************************************
	 * A placed block is reported to the block sensors watching its position.                <br>
	 *                                                                                        <br>
	 * @param player
	 * @param inHand the item the block was placed from
	 * @param location
	 ********************************************************************************************/
	public void onBlockPlacement(RuneEntity player, Material inHand, WorldXYZ location)
	{
		senseBlockChange(player, inHand, location);
	}

	/********************************************************************************************
	 * Writing on a sign above an Altar of Judgement (83) passes the judgement to the altar.  <br>
	 *                                                                                        <br>
	 * @param location the sign
	 * @param lines
	 * @param player
	 ********************************************************************************************/
	public void onSignTextChange(WorldXYZ location, String[] lines, RunecraftPlayer player)
	{
		// The altar is the block under the sign.
		WorldXYZ altarLocation = location.offset(0, -1, 0);
		Material ink = RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[83], location.getRuneWorld(), altarLocation.x(), altarLocation.y(), altarLocation.z(), player.getHeldItem(), player);
		if (ink == Material.AIR)
		{
			return;
		}

		Rune altar = new Rune(83, ink, altarLocation, 0, 0, player.getHeldItem());
		if (Permissions.permissionDenied(altar, player, altarLocation))
		{
			Logger.fine(player, ChatColor.RED + "Blocked " + ChatColor.GOLD + altar.name);
			return;
		}

		// The altar's position rune stands at the sign; the judgement task reads the altar below.
		PositionRune judgement = getPositionRune(location);
		// An altar rune already at the sign is reused. Any other position rune there makes the add
		// fail.
		if (judgement == null || judgement.runeID != 83)
		{
			judgement = new PositionRune(83, ink, location.clone(), 0, Material.AIR);
			if (!addPositionRune(judgement))
			{
				player.sendMessage(ChatColor.RED + "There is already magic here that interferes.");
				return;
			}
		}

		new RunecraftTask(location.getRuneWorld(), player, 83, judgement).runSign(lines, location.x(), location.y(), location.z());
	}

	/********************************************************************************************
	 * Redstone switching on or off next to a redstone sensor (89 on, 161 on and off) makes   <br>
	 * the sensor right-click the blocks designated with its signature. No player acts, so a  <br>
	 * dummy does.                                                                            <br>
	 *                                                                                        <br>
	 * @param location the block whose current changed
	 * @param edge 1 when switched on, -1 when switched off
	 ********************************************************************************************/
	public void onRedstoneCurrentChange(WorldXYZ location, int edge)
	{
		List<PositionRune> sensors = new ArrayList<PositionRune>();

		// Face -1 stands for the changed block itself; the rest are its neighbours.
		for (int face = -1; face < Vector3.facing.length; face++)
		{
			WorldXYZ position = face < 0 ? location : location.offset(Vector3.facing[face]);
			PositionRune sensor = getPositionRune(position);

			// A sensor is collected once, so it fires once for each change.
			if (sensor != null && (sensor.runeID == 89 || sensor.runeID == 161) && !sensors.contains(sensor))
			{
				sensors.add(sensor);
			}
		}

		for (PositionRune sensor : sensors)
		{
			// The dummy stands at the sensor, so range and logging are measured from there.
			RuneDummy dummy = new RuneDummy(sensor.getOrigin().clone(), "Redstone");
			doPositionRune(dummy, null, -1, sensor, true, edge);
		}
	}

	/********************************************************************************************
	 * Runs the arrow hit runes of the shooter's bow where the arrow landed. Explosions the   <br>
	 * runes cause there are credited to the shooter.                                         <br>
	 *                                                                                        <br>
	 * @return true when a rune used the arrow, so it is removed
	 ********************************************************************************************/
	public boolean onArrowHit(RuneEntity player, WorldXYZ landing)
	{
		if (player == null)
		{
			return false;
		}

		// Casters are keyed by the landing block's coordinates, so an explosion at that block can
		// find its shooter.
		WorldXYZ explosionBlock = new WorldXYZ(landing.getBlock().getLocation());
		Entity caster = player.getEntity();
		// A shooter with no entity records no caster, but its runes still run.
		if (caster != null)
		{
			siegeBowCasters.put(explosionBlock, caster);
		}

		try
		{
			return useHeldItemRunes(player, landing, ActionType.TP_ARROWHIT, true, true);
		}
		finally
		{
			// An explosion is handled while the runes run; anything left did not explode.
			siegeBowCasters.remove(explosionBlock);
		}
	}

	/********************************************************************************************
	 * A bow carrying arrow hit runes fires a rune arrow, which cannot be picked up, in place <br>
	 * of the ordinary shot.                                                                  <br>
	 *                                                                                        <br>
	 * @return true when the shot was taken over, so the ordinary arrow is cancelled
	 ********************************************************************************************/
	public boolean onBowUse(RuneEntity player, Material bow, float force)
	{
		// The bow is matched by material to the main hand; anything else reads the off hand. Only
		// the first rune with an arrow hit trigger matters.
		List<Rune> runes = bow == player.getHeldItem() ? player.getToolRunesFromHeldItem() : player.getToolRunesFromOffHandItem();

		for (Rune rune : runes)
		{
			if (rune.triggers.contains(ActionType.TP_ARROWHIT))
			{
				// A fully drawn bow (force 1) shoots at speed 3, as an ordinary bow does.
				player.getWorld().spawnArrow(player, force * 3.0f, 1.0f, false);
				return true;
			}
		}

		return false;
	}

	/********************************************************************************************
	 * Selecting a hotbar slot runs the selected item's runes that work while it is held.     <br>
	 *                                                                                        <br>
	 * @param player
	 * @param newItem
	 * @param newItemRunes
	 * @param oldItem
	 * @param oldItemRunes
	 ********************************************************************************************/
	public void onInvSelectChange(RuneEntity player, Material newItem, List<Rune> newItemRunes, Material oldItem, List<Rune> oldItemRunes)
	{
		Logger.fine(player, ChatColor.AQUA + "Held item changed from " + ChatColor.GOLD + oldItem + ChatColor.AQUA + " (" + oldItemRunes.size()
				+ " runes) to " + ChatColor.GOLD + newItem + ChatColor.AQUA + " (" + newItemRunes.size() + " runes).");

		// The old item's runes are only logged. Both lists must be non-null.
		for (Rune rune : newItemRunes)
		{
			try
			{
				rune.use(player, player.getPos(), ActionType.TP_INV_HOLDING);
			}
			catch (NotEnoughRunicEnergyException e)
			{
				Logger.fine(player, ChatColor.RED + "Not enough energy for " + ChatColor.GOLD + rune.name);
			}
		}
	}

	//	================================================================================
	//	Held item runes
	//	================================================================================

	/**
	 * Uses the runes on the main hand and/or off hand item that answer to the trigger.
	 *
	 * @return true when a rune answered to it
	 */
	private boolean useHeldItemRunes(RuneEntity player, WorldXYZ location, ActionType triggerType, boolean mainHand, boolean offHand)
	{
		List<Rune> runes = new ArrayList<Rune>();
		if (mainHand)
		{
			runes.addAll(player.getToolRunesFromHeldItem());
		}
		if (offHand)
		{
			runes.addAll(player.getToolRunesFromOffHandItem());
		}

		boolean used = false;
		for (Rune rune : runes)
		{
			if (!rune.triggers.contains(triggerType))
			{
				continue;
			}

			// The enchanted block tools (88, 101, 148) leave the click on, so the held block is placed;
			// a Power Tool (45) takes a right-click on a block only when a hoe tills with it.
			if (rune.runeID != 88 && rune.runeID != 101 && rune.runeID != 148 && (rune.runeID != 45 || triggerType != ActionType.TP_RIGHTCLICK || hoes.contains(player.getHeldItem()) && Permissions.PowerHoe))
			{
				used = true;
			}
			// The rune is used whether or not it counts as handling the click. Only the return
			// value differs.
			try
			{
				rune.use(player, location, triggerType);
			}
			catch (NotEnoughRunicEnergyException e)
			{
				Logger.fine(player, ChatColor.RED + "Not enough energy for " + ChatColor.GOLD + rune.name);
			}
		}
		return used;
	}

	//	================================================================================
	//	Finding and firing built runes
	//	================================================================================

	/**
	 * Looks for a registered rune built at the location, and fires the first one found. Held item
	 * runes are engraved by building their pattern and right-clicking it; other runes must answer
	 * to the trigger.
	 */
	private boolean detectRunes(ActionType triggerType, RuneEntity player, Material held, WorldXYZ location)
	{
		RuneWorld world = location.getRuneWorld();
		if (world == null)
		{
			return false;
		}

		// A dummy stands for no player, so the held item rules of the templates do not apply.
		RuneEntity detector = player.isDummy() ? null : player;

		for (Map.Entry<Integer, Rune> entry : RuneRegistry.registeredRunes.entrySet())
		{
			int runeID = entry.getKey();
			Rune prototype = entry.getValue();

			// On a right-click every held item rune is looked for, whatever its triggers, so its
			// pattern can be engraved.
			boolean engraving = prototype instanceof ToolRune && triggerType == ActionType.TP_RIGHTCLICK;
			if (!engraving && !prototype.triggers.contains(triggerType))
			{
				continue;
			}

			Material ink = RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[runeID], world, location.x(), location.y(), location.z(), held, detector);
			if (ink != Material.AIR)
			{
				// The first template that matches is fired. No other rune is looked for at this
				// location.
				return fireRune(triggerType, player, held, location, runeID, prototype, ink);
			}
		}
		return false;
	}

	/**
	 * What a detected rune does, when it is done here rather than by the rune's own class.
	 */
	private interface RuneAction
	{
		void fire() throws NotEnoughRunicEnergyException;
	}

	/**
	 * Fires a detected rune: a copy of the registered rune is placed at the location and handed
	 * to what that rune does.
	 *
	 * @return false when the player may not use the rune, so the click goes on as usual
	 */
	private boolean fireRune(ActionType triggerType, RuneEntity player, Material held, WorldXYZ location, int runeID, Rune prototype, Material ink)
	{
		// The rune keeps its own copy of the location. Automation later changes the face of the
		// location it passes in.
		WorldXYZ origin = location.clone();
		Rune rune = new Rune(runeID, ink, origin, 0, 0, held);

		// Returning false leaves the click to go on as usual.
		if (Permissions.permissionDenied(rune, player, origin))
		{
			Logger.fine(player, ChatColor.RED + "Blocked " + ChatColor.GOLD + rune.name);
			return false;
		}

		int inkTier = Tiers.getTier(ink);
		Logger.fine(player, ChatColor.AQUA + "Found " + ChatColor.GOLD + rune.name + ChatColor.AQUA + " of " + ChatColor.GOLD + ink + ChatColor.AQUA + " at " + ChatColor.GOLD + origin);

		try
		{
			RuneAction action = getRuneAction(player, origin, prototype, rune, inkTier);
			if (action == null)
			{
				// A rune with its own behaviour checks its trigger and cooldown in Rune.use.
				prototype.use(player, origin, triggerType);
			}
			else if (rune.isCoolDownDone(player))
			{
				// The cooldown is checked on the new rune. Runes with their own behaviour leave it
				// to Rune.use.
				action.fire();
			}
		}
		catch (NotEnoughRunicEnergyException e)
		{
			Logger.fine(player, ChatColor.RED + "Not enough energy for " + ChatColor.GOLD + rune.name);
		}
		// The click counts as handled even when energy ran short or the cooldown held.
		return true;
	}

	/**
	 * The runes known by their ID.
	 *
	 * @return null when the rune does what its registered class does
	 */
	private RuneAction getRuneAction(RuneEntity player, WorldXYZ origin, Rune prototype, Rune rune, int inkTier)
	{
		RuneWorld world = origin.getRuneWorld();
		Material ink = rune.inkBlock;

		switch (rune.runeID)
		{
			case 1:
			case 116:
			case 149:
			case 150:
			case 151:
			case 152:
			case 168:
				return () -> registerWaypoint(player, rune, inkTier);
			case 2:
			case 84:
			case 85:
				return () -> Teleporters.regularTeleportFromSignature(rune, player, world);
			case 5:
			case 171:
			case 172:
				return () -> Faith.FTP(rune, player);
			case 12:
				return () -> Faith.rubrik(player, rune);
			case 14:
			case 15:
				return () ->
				{
					if (player.isPlayer())
					{
						new ZeerixChest(player, rune, origin);
					}
				};
			case 18:
				// The warp (phase 1 on) runs up the open middle to above the top of its column:
				// x, y, z, the far end's y, ink, rune ID, direction and three slots for a trip.
				return () -> new RunecraftTask(world, player, 18, 1, origin.x(), origin.y(), origin.z(), world.getHighestOpaqueBlock(origin.x(), origin.z()) + 1,
						ink.ordinal(), 18, 1, 0, 0, 0).scheduleSyncRepeating(5L, 5L);
			case 21:
				return () -> registerTranquilityObelisk(player, rune);
			case 25:
				return () ->
				{
					if (player.isPlayer())
					{
						player.dropSkull(origin.offset(0, 1, 0));
						Energy.consumeRune(player, rune);
					}
				};
			case 26:
				return () ->
				{
					if (player instanceof RunecraftPlayer)
					{
						Dispel dispel = new Dispel((RunecraftPlayer) player, inkTier, rune);
						if (dispel.buildInventory())
						{
							dispel.show(player.getPlayer());
						}
					}
				};
			case 40:
			case 111:
			case 112:
				return () -> new TopsyTurvy(player, rune, getUses(rune.runeID, ink, 0));
			case 79:
				return () -> Faith.salvation(player, rune);
			case 83:
				return () -> player.sendMessage(ChatColor.GREEN + "Write your judgement upon a sign above this altar.");
			case 89:
			case 161:
				return () -> registerPositionRune(player, rune, 0, 0);
			case 94:
				// The sensor watches the 3x3 column above it, twice its ink tier high.
				return () -> registerPositionRune(player, rune, 0, inkTier * 2);
			case 127:
				return () -> Faith.pegasus(player, world, origin.face, rune, inkTier);
			case 134:
				return () -> Faith.absolution(player, rune);
			case 142:
				// A gold island rune is not a new island: it flies the island with the fuel blocks
				// beside it.
				return () ->
				{
					// Faith.faith returns a Boolean. Only an explicit FALSE leads on to pegasus;
					// null does not.
					if (Boolean.FALSE.equals(Faith.faith(player, world, rune, getUses(142, ink, 0), faithHeightOffset)) && ink == Material.GOLD_BLOCK)
					{
						Faith.pegasus(player, world, origin.face, rune, inkTier);
					}
				};
			case 143:
				return () -> Faith.doubt(player, rune);
			case 144:
				return () ->
				{
					if (origin.face < 0 || origin.face >= Vector3.facing.length)
					{
						player.sendMessage(ChatColor.RED + "The Wrencher needs a side of the rune to push against.");
					}
					else
					{
						Faith.faithWrencher(player, origin.face, rune);
						setMagicDatNeedsSaved();
					}
				};
			case 145:
				return () -> Shell.createShell(player, rune);
			case 146:
				// There is one mound structure, the first tier.
				return () -> new Mound(1, origin, player).build();
			case 147:
				return () -> createGenesis(player, rune);
			case 165:
				return () -> registerRealityAnchor(player, rune);
			case 167:
				return () -> Faith.redemption(player, rune);
			case 175:
				return () -> registerTrueNameAltar(player, rune, inkTier);
			default:
				return getOtherRuneAction(player, prototype, rune, inkTier);
		}
	}

	/**
	 * Runes known by their kind: held item runes are engraved, pads and wards are registered.
	 *
	 * @return null for any other rune, which does what its registered class does
	 */
	private RuneAction getOtherRuneAction(RuneEntity player, Rune prototype, Rune rune, int inkTier)
	{
		if (prototype instanceof ToolRune)
		{
			return () -> engraveRune(player, prototype, rune);
		}
		if (prototype instanceof RunePad)
		{
			return () -> registerRunePad(player, rune, inkTier);
		}
		if (prototype instanceof WardRune)
		{
			return () -> registerWard(player, rune);
		}
		return null;
	}

	/**
	 * Engraves a held item rune on the held item (armour runes on armour), then consumes the
	 * pattern.
	 */
	private void engraveRune(RuneEntity player, Rune prototype, Rune rune)
	{
		if (!player.isPlayer())
		{
			return;
		}

		boolean engraved;
		if (prototype instanceof ArmorRune)
		{
			engraved = ArmorRune.addArmorRune(rune.runeID, player);
		}
		else
		{
			engraved = ToolRune.addToolRune(rune.runeID, getEngravingSuffix(rune), player);
		}

		if (engraved)
		{
			Energy.consumeRune(player, rune);
		}
	}

	/**
	 * Runes whose lore is read back by ToolRune(int, String) and AutomationToolRune(int, String)
	 * carry "signature | metaData" after their name; a Recall carries the place it was built.
	 */
	private static String getEngravingSuffix(Rune rune)
	{
		switch (rune.runeID)
		{
			case 24:
				return RecallRune.getLoreSuffix(rune.getOrigin());
			case 88:
			case 90:
			case 93:
			case 101:
			case 148:
				// The lore suffix is "signature | metaData", for example "42 | 0" for signature 42
				// and metaData 0.
				return new Signature(rune).getIntValue() + " | " + rune.metaData;
			default:
				return "";
		}
	}

	//	================================================================================
	//	Registering built runes
	//	================================================================================

	/**
	 * Registers a position rune at the rune's origin, carrying the rune's signature.
	 *
	 * @param metaData
	 * @param helperMeta the radius, range or height the rune works over
	 * @return true when it was registered
	 */
	private boolean registerPositionRune(RuneEntity player, Rune rune, int metaData, int helperMeta)
	{
		Signature signature = new Signature(rune);
		if (signature.isReserved(player))
		{
			player.sendMessage(ChatColor.RED + "This signature is reserved for someone else.");
			return false;
		}

		PositionRune placed = new PositionRune(rune.runeID, rune.inkBlock, rune.getOrigin().clone(), metaData, rune.toolArmorType, helperMeta);
		placed.setSignature(signature.getIntValue());
		// The signature is kept both as the rune's signature and in strength_or_signature.
		placed.strength_or_signature = signature.getIntValue();

		// The reserved check comes first, so a reserved signature never reaches the registry.
		if (!addPositionRune(placed))
		{
			player.sendMessage(ChatColor.RED + "There is already magic here that interferes.");
			return false;
		}

		player.sendMessage(ChatColor.GREEN + rune.name + " activated.");
		Logger.console(ChatColor.GOLD + player.getName() + ChatColor.RESET + " activated a " + rune.name + " at " + rune.getOrigin() + ".");
		return true;
	}

	/**
	 * The obelisk (metaData 1) clears hostile mobs within its radius and burns on top.
	 */
	private void registerTranquilityObelisk(RuneEntity player, Rune rune)
	{
		if (registerPositionRune(player, rune, 1, getUses(21, rune.inkBlock, 0)))
		{
			WorldXYZ top = rune.getOrigin().offset(Vector3.UP);
			// The rune is registered even when the block above is not air. Fire is only set on
			// air.
			if (top.getMaterial() == Material.AIR)
			{
				top.setType(Material.FIRE);
			}
		}
	}

	/**
	 * A ward keeps a position rune at its origin, by which it is known to be standing.
	 */
	private void registerWard(RuneEntity player, Rune rune)
	{
		int radius = getUses(rune.runeID, rune.inkBlock, 0);
		if (registerPositionRune(player, rune, 0, radius))
		{
			synchronized (Permissions.wardRuneList)
			{
				// The ward is listed only once its position rune stands. breakPositionRune removes
				// wards by that origin.
				Permissions.wardRuneList.add(new WardRune(rune.runeID, rune.inkBlock, rune.getOrigin().clone(), radius));
			}
		}
	}

	/**
	 * Pads: levitation (17) and force field (80) work within their radius; the accelerator (73)
	 * keeps its strength and the pressure sensor (91) its signature in strength_or_signature. A
	 * force field keeps its expiry there, and lets through whoever holds the item held when it
	 * was made.
	 */
	private void registerRunePad(RuneEntity player, Rune rune, int inkTier)
	{
		WorldXYZ origin = rune.getOrigin().clone();
		if (RunePad.contains(origin))
		{
			player.sendMessage(ChatColor.RED + "There is already a pad here.");
			return;
		}

		int radius = getUses(rune.runeID, rune.inkBlock, 0);
		int strengthOrSignature = 0;
		int lastHit = 0;
		Material keyItem = Material.AIR;

		switch (rune.runeID)
		{
			case 73:
				strengthOrSignature = inkTier;
				radius = 0;
				break;
			case 80:
				// The expiry is in whole seconds: ink tier 2 gives now plus 600 seconds.
				strengthOrSignature = (int) (System.currentTimeMillis() / 1000) + FORCE_FIELD_SECONDS_PER_TIER * inkTier;
				keyItem = rune.toolArmorType;
				break;
			case 91:
				strengthOrSignature = new Signature(rune).getIntValue();
				// The uses are the sensor's range; the pad itself is a plate. No step was felt
				// yet, so any time of the ten-second clock is more than 500 ms later.
				radius = 0;
				lastHit = -1000;
				break;
			default:
				break;
		}

		RunePad pad = new RunePad(rune.runeID, rune.inkBlock, origin, strengthOrSignature, 1, 2, 1, radius, keyItem, lastHit);
		pad.setSignature(new Signature(rune));
		RunePad.runePadList.add(pad);

		// Proximity is recomputed for every online player, so the new pad acts on those already
		// standing by it.
		for (RuneEntity online : RuneWorld.getPlayers())
		{
			RunePad.updateRunePadProximity(online);
		}

		setMagicDatNeedsSaved();
		player.sendMessage(ChatColor.GREEN + rune.name + " activated.");
	}

	/**
	 * Waypoints and faith points. A waypoint rebuilt in place replaces the old one; a signature
	 * can name only one waypoint.
	 */
	private void registerWaypoint(RuneEntity player, Rune rune, int inkTier)
	{
		WorldXYZ origin = rune.getOrigin().clone();

		if ((rune.runeID == 116 || rune.runeID == 151 || rune.runeID == 152) && !Faith.checkFaithPointSignature(rune))
		{
			player.sendMessage(ChatColor.RED + "Each arm of a faith point must repeat its signature block.");
			return;
		}

		Signature signature = new Signature(rune);
		if (signature.isEmpty())
		{
			player.sendMessage(ChatColor.RED + "This waypoint has no signature.");
			return;
		}
		if (signature.isReserved(player))
		{
			player.sendMessage(ChatColor.RED + "This signature is reserved for someone else.");
			return;
		}

		// The lookup, the removal of the old waypoint and the add all run under one lock on
		// waypointList. The nested lock taken by getWaypointArgumentsBySignature is the same one.
		synchronized (waypointList)
		{
			RunePoint existing = getWaypointArgumentsBySignature(signature, player);
			// A signature already in use is refused, unless it belongs to a waypoint at this same
			// origin, which is being rebuilt.
			if (existing != null && !(existing instanceof Waypoint && origin.equals(existing.getCords())))
			{
				player.sendMessage(ChatColor.RED + "Another waypoint already answers to this signature.");
				return;
			}

			// Every waypoint at this origin goes, whatever its signature. A waypoint rebuilt with
			// a new signature replaces the old one.
			Iterator<RunePoint> iterator = waypointList.iterator();
			while (iterator.hasNext())
			{
				RunePoint point = iterator.next();
				if (point instanceof Waypoint && origin.equals(point.getCords()))
				{
					iterator.remove();
				}
			}

			waypointList.add(new Waypoint(rune.runeID, origin, signature.getIntValue(), origin.face, inkTier));
		}

		setMagicDatNeedsSaved();
		player.sendMessage(ChatColor.GREEN + "A new waypoint has been opened.");
		Logger.console(ChatColor.GOLD + player.getName() + ChatColor.RESET + " opened a waypoint at " + origin + ".");
	}

	/**
	 * The altar follows the player whose True Name the builder wears, or the builder.
	 */
	private void registerTrueNameAltar(RuneEntity player, Rune rune, int inkTier)
	{
		if (!player.isPlayer())
		{
			return;
		}

		WorldXYZ origin = rune.getOrigin().clone();
		Signature signature = new Signature(rune);

		synchronized (waypointList)
		{
			for (RunePoint point : waypointList)
			{
				// Only one True Name can be held at an altar location.
				if (point instanceof TrueNameAltarWaypoint && origin.equals(((TrueNameAltarWaypoint) point).getAltarLocation()))
				{
					player.sendMessage(ChatColor.RED + "This altar already holds the True Name of " + ChatColor.GOLD + ((TrueNameAltarWaypoint) point).playerName);
					return;
				}
			}
		}

		if (signature.isReserved(player) || getWaypointArgumentsBySignature(signature, player) != null)
		{
			player.sendMessage(ChatColor.RED + "Another waypoint already answers to this signature.");
			return;
		}

		RuneEntity owner = player.getTargetPlayerViaTrueName();
		waypointList.add(new TrueNameAltarWaypoint(origin, inkTier, signature.getIntValue(), owner));
		setMagicDatNeedsSaved();
		player.sendMessage(ChatColor.GREEN + "The True Name of " + ChatColor.GOLD + owner.getName() + ChatColor.GREEN + " is bound to this altar.");
	}

	/**
	 * The first Reality Anchor of a signature is the anchor; later ones with the same signature
	 * mark the bounds of its box (position runes -165).
	 */
	private void registerRealityAnchor(RuneEntity player, Rune rune)
	{
		Signature signature = new Signature(rune);
		PositionRune anchor = new PositionRune(165, rune.inkBlock, rune.getOrigin().clone(), 0, rune.toolArmorType);
		anchor.setSignature(signature.getIntValue());
		anchor.strength_or_signature = signature.getIntValue();

		// getAnchor counts only an anchor whose pattern still stands. If the first anchor fell, a
		// new rune with its signature becomes a new anchor, while the fallen one stays in the
		// list.
		Rune existing = getAnchor(signature);

		if (existing == null)
		{
			// The anchor itself is kept only in realityAnchorList. breakOtherRunes removes it from
			// there by its origin.
			realityAnchorList.add(anchor);
			setMagicDatNeedsSaved();
			player.sendMessage(ChatColor.GREEN + "A Reality Anchor has been set.");
		}
		else if (existing.getOrigin().equals(anchor.getOrigin()))
		{
			player.sendMessage(ChatColor.RED + "This Reality Anchor is already set.");
		}
		else
		{
			// A later anchor with the same signature is stored as a position rune with ID -165, a
			// bound of the first anchor's box. It goes in the position rune registries, not in
			// realityAnchorList.
			anchor.runeID = -165;
			if (addPositionRune(anchor))
			{
				player.sendMessage(ChatColor.GREEN + "A bound of the Reality Anchor has been marked.");
			}
			else
			{
				player.sendMessage(ChatColor.RED + "There is already magic here that interferes.");
			}
		}
	}

	/**
	 * Creates the builder's Genesis world and opens an anchor point into it under the rune's
	 * signature.
	 */
	private void createGenesis(RuneEntity player, Rune rune)
	{
		if (!(player instanceof RunecraftPlayer))
		{
			return;
		}

		RuneWorld genesis = new Genesis(player, rune.getRuneWorld(), rune.inkBlock, rune).create();
		if (genesis == null)
		{
			return;
		}

		Signature signature = new Signature(rune);
		// The world is created first. The anchor point is added only when no waypoint answers to
		// the signature. The lookup also gives null for an empty signature or one reserved for
		// someone else.
		if (getWaypointArgumentsBySignature(signature, player) == null)
		{
			waypointList.add(new Anchorpoint(rune.getOrigin().clone(), signature, rune.getOrigin().face, player));
			setMagicDatNeedsSaved();
		}
		player.sendMessage(ChatColor.GREEN + "A new dimension has been opened: " + ChatColor.GOLD + genesis.getName());
		Logger.console(ChatColor.GOLD + player.getName() + ChatColor.RESET + " created " + genesis.getName() + ".");
	}

	//	================================================================================
	//	Placed runes
	//	================================================================================

	/**
	 * A broken position rune is removed. The altar of judgement and the redstone sensors handle
	 * their own breaking.
	 */
	private void breakPositionRune(RuneEntity player, PositionRune placed)
	{
		switch (placed.runeID)
		{
			// These runes are not removed here; their task handles the breaking.
			case 83:
			case 89:
			case 161:
				new RunecraftTask(placed.getRuneWorld(), player, placed.runeID, placed).run();
				break;
			default:
				removePositionRune(placed);
				player.sendMessage(ChatColor.RED + placed.name + " destroyed.");
				Logger.console(ChatColor.GOLD + player.getName() + ChatColor.RESET + " destroyed a " + placed.name + ".");
		}

		// Wards at the origin are removed for every position rune, these three included.
		synchronized (Permissions.wardRuneList)
		{
			Iterator<WardRune> wards = Permissions.wardRuneList.iterator();
			while (wards.hasNext())
			{
				if (wards.next().getOrigin().equals(placed.getOrigin()))
				{
					wards.remove();
				}
			}
		}
	}

	/**
	 * Removes the pads, waypoints (a True Name Altar by its ink or head) and reality anchors standing on a broken block.
	 */
	private void breakOtherRunes(RuneEntity player, WorldXYZ location)
	{
		if (RunePad.contains(location))
		{
			RunePad.removeRunePad(location);
			player.sendMessage(ChatColor.RED + "Rune pad destroyed.");
			setMagicDatNeedsSaved();
		}

		synchronized (waypointList)
		{
			Iterator<RunePoint> iterator = waypointList.iterator();
			while (iterator.hasNext())
			{
				RunePoint point = iterator.next();
				WorldXYZ altar = point instanceof TrueNameAltarWaypoint ? ((TrueNameAltarWaypoint) point).getAltarLocation() : null;
				// A waypoint goes when its own block is broken. A True Name altar goes when its
				// block or the head above it is broken.
				if (point instanceof Waypoint && location.equals(point.getCords()) || altar != null && (location.equals(altar) || location.equals(altar.offset(0, 1, 0))))
				{
					iterator.remove();
					if (altar != null)
					{
						((TrueNameAltarWaypoint) point).TNARCT.cancelSync();
					}
					// The altar's repeating task is cancelled with it.
					player.sendMessage(ChatColor.RED + "Waypoint destroyed.");
					Logger.console(ChatColor.GOLD + player.getName() + ChatColor.RESET + " destroyed a waypoint.");
					setMagicDatNeedsSaved();
				}
			}
		}

		synchronized (realityAnchorList)
		{
			Iterator<PositionRune> iterator = realityAnchorList.iterator();
			while (iterator.hasNext())
			{
				// The bounds (-165) are position runes and are removed by breakPositionRune, not
				// here.
				if (iterator.next().getOrigin().equals(location))
				{
					iterator.remove();
					player.sendMessage(ChatColor.RED + "Reality Anchor destroyed.");
					setMagicDatNeedsSaved();
				}
			}
		}
	}

	/**
	 * Block sensors (94) watch the 3x3 column above them, helperMeta blocks high.
	 */
	private void senseBlockChange(RuneEntity player, Material held, WorldXYZ location)
	{
		List<PositionRune> sensors = new ArrayList<PositionRune>();

		// Matching sensors are collected under the lock and fired after it. Firing checks the
		// pattern and may call removePositionRune, which changes this list.
		synchronized (positionRuneList)
		{
			for (PositionRune sensor : positionRuneList)
			{
				// Only block sensors in the same world are considered.
				if (sensor.runeID != 94 || sensor.worldID() != location.worldID())
				{
					continue;
				}

				// The sensor watches x and z within one block of it, from one block above it up to
				// helperMeta blocks. Example: a sensor at y 64 with helperMeta 6 (ink tier 3)
				// senses y 65 to 70.
				int height = location.y() - sensor.y();
				if (Math.abs(location.x() - sensor.x()) <= 1 && Math.abs(location.z() - sensor.z()) <= 1 && height >= 1 && height <= sensor.helperMeta)
				{
					sensors.add(sensor);
				}
			}
		}

		for (PositionRune sensor : sensors)
		{
			if (doPositionRune(player, null, -1, sensor, true, 0))
			{
				Logger.fine(player, ChatColor.GREEN + "Block Sensor at " + ChatColor.GOLD + sensor.getOrigin() + ChatColor.GREEN + " noticed " + ChatColor.GOLD + held);
			}
		}
	}

	/********************************************************************************************
	 * Fires a placed rune. Sensors fire on their own events: redstone sensors on the edge    <br>
	 * (89 on, 161 on and off), damage sensors (93) when dug, block sensors (94) on a block   <br>
	 * change (no trigger). Any other rune fires when it answers to the trigger, as a         <br>
	 * teleport trap does.                                                                    <br>
	 * A rune with a signature right-clicks the blocks designated with it; one without is     <br>
	 * used.                                                                                  <br>
	 *                                                                                        <br>
	 * @param player who or what fires it
	 * @param triggerType null for redstone and block changes
	 * @param face the side acted on, or -1
	 * @param rune
	 * @param checkIntact whether the rune's pattern must still stand; one that fell is removed
	 * @param edge the redstone edge, or 0
	 * @return true when it fired
	 ********************************************************************************************/
	public boolean doPositionRune(RuneEntity player, ActionType triggerType, int face, Rune rune, boolean checkIntact, int edge)
	{
		// Only runes with a positive ID are checked against their pattern. Reality Anchor bounds
		// (-165) are never tested or removed here.
		if (checkIntact && rune.runeID > 0 && !rune.patternMatch(rune.getOrigin()))
		{
			Logger.fine(ChatColor.RED + rune.name + " at " + ChatColor.GOLD + rune.getOrigin() + ChatColor.RED + " no longer stands.");
			if (rune instanceof PositionRune)
			{
				removePositionRune((PositionRune) rune);
			}
			return false;
		}

		Signature signature = rune instanceof PositionRune ? ((PositionRune) rune).getSignature() : null;

		switch (rune.runeID)
		{
			// 89 fires only on the rising edge (edge 1). 161 fires on either edge, and only edge 0
			// is refused.
			case 89:
				if (edge <= 0)
				{
					return false;
				}
				return fireSensor(player, face, rune, signature);
			case 161:
				if (edge == 0)
				{
					return false;
				}
				return fireSensor(player, face, rune, signature);
			case 93:
				if (triggerType != ActionType.TP_DIGGING)
				{
					return false;
				}
				return fireSensor(player, face, rune, signature);
			case 94:
				if (triggerType != null)
				{
					return false;
				}
				return fireSensor(player, face, rune, signature);
			default:
				// A null trigger comes from redstone and block changes, so no other rune fires on
				// those.
				if (triggerType == null || !rune.triggers.contains(triggerType))
				{
					return false;
				}
				// A rune with a signature acts as a sensor and right-clicks its destinations
				// rather than being used itself.
				if (signature != null && !signature.isEmpty())
				{
					return fireSensor(player, face, rune, signature);
				}
				try
				{
					rune.use(player, rune.getOrigin(), triggerType);
				}
				catch (NotEnoughRunicEnergyException e)
				{
					Logger.fine(player, ChatColor.RED + "Not enough energy for " + ChatColor.GOLD + rune.name);
				}
				return true;
		}
	}

	/**
	 * A sensor right-clicks the blocks designated with its signature within the range its ink
	 * gives; bedrock ink reaches the whole world.
	 */
	private boolean fireSensor(RuneEntity player, int face, Rune sensor, Signature signature)
	{
		if (signature == null || signature.isEmpty())
		{
			Logger.fine(player, ChatColor.RED + sensor.name + " has no signature to trigger.");
			return false;
		}

		// A range of 0 reaches the whole world. That happens for bedrock ink, and also for any
		// rune whose uses list is missing or empty, since getUses then gives 0. Math.abs lets a
		// negative ID such as a Reality Anchor bound (-165) read the uses of rune 165.
		int range = sensor.inkBlock == Material.BEDROCK ? 0 : getUses(Math.abs(sensor.runeID), sensor.inkBlock, 0);
		Logger.fine(player, ChatColor.GREEN + sensor.name + " triggered signature " + ChatColor.GOLD + signature);
		triggerAllRightClickByLogic(player, player.getHeldItem(), face, signature, Material.AIR, sensor.getOrigin(), range);
		return true;
	}

	/********************************************************************************************
	 * Right-clicks every block designated for automation with the signature, in the world    <br>
	 * of the location and within range of it (a range of 0 or less reaches the whole world).<br>
	 * With a key item other than AIR, only a player holding it triggers anything.            <br>
	 *                                                                                        <br>
	 * @param face the side to click, or -1 for the side stored with the designation
	 * @return true when a rune handled one of the clicks
	 ********************************************************************************************/
	public boolean triggerAllRightClickByLogic(RuneEntity player, Material held, int face, Signature signature, Material keyItem, WorldXYZ location, int range)
	{
		if (signature == null || signature.isEmpty())
		{
			return false;
		}
		// A null or AIR key item means no key is needed. Any other key must be exactly the held
		// material.
		if (keyItem != null && keyItem != Material.AIR && keyItem != held)
		{
			return false;
		}

		List<PositionRune> destinations = new ArrayList<PositionRune>();
		synchronized (logicDestinationRuneList)
		{
			for (PositionRune destination : logicDestinationRuneList)
			{
				WorldXYZ target = destination.getOrigin();
				// A destination is only reached in the same world as the location. It must also
				// lie within the range, measured by WorldXYZ.distance, unless the range is 0 or
				// less.
				if (signature.equals(destination.getSignature()) && target.getWorld() != null && target.getWorld().equals(location.getWorld())
						&& (range <= 0 || target.distance(location) <= range))
				{
					destinations.add(destination);
				}
			}
		}

		// Each block is clicked against the cooldowns from before this event, so the first rune fired does not refuse the others.
		HashMap<Integer, Long> before = Rune.playersLastActivation.getOrDefault(player.getName(), new HashMap<Integer, Long>());
		// Each destination is clicked against the cooldowns as they stood before this event, and
		// what every click set is gathered here. Without this, the first rune fired would put its
		// own cooldown in force and refuse the same rune at the other destinations. A player with
		// no entry starts from an empty map.
		HashMap<Integer, Long> after = new HashMap<Integer, Long>(before);
		boolean used = false;
		for (PositionRune destination : destinations)
		{
			WorldXYZ target = destination.getOrigin().clone();
			if (face >= 0)
			{
				target.face = face;
			}
			Logger.fine(player, ChatColor.AQUA + "Automation right-clicks " + ChatColor.GOLD + target);
			// Put the snapshot back before each click, so this click sees none of the cooldowns
			// the earlier clicks of this event set.
			Rune.playersLastActivation.put(player.getName(), new HashMap<Integer, Long>(before));
			used |= onRightClick(ActionType.TP_RIGHTCLICK, player, held, target);
			// Gather what this click set. Where two destinations fire the same rune, the later
			// time wins.
			after.putAll(Rune.playersLastActivation.get(player.getName()));
		}
		// Only now do the cooldowns of all the clicks take effect, for the next event.
		Rune.playersLastActivation.put(player.getName(), after);
		return used;
	}

	//	================================================================================
	//	Registry lookups
	//	================================================================================

	/********************************************************************************************
	 * Returns the online player with the name, or null.                                      <br>
	 ********************************************************************************************/
	public static RuneEntity getPlayerByName(String name)
	{
		return RuneWorld.getPlayerByDisplayName(name);
	}

	/********************************************************************************************
	 * Returns the position rune at the location, or null.                                    <br>
	 ********************************************************************************************/
	public PositionRune getPositionRune(WorldXYZ location)
	{
		// The map is tried first. The list is scanned for runes registered only there.
		PositionRune found = positionRune.get(location);
		if (found != null)
		{
			return found;
		}

		synchronized (positionRuneList)
		{
			for (PositionRune placed : positionRuneList)
			{
				if (placed.getOrigin().equals(location))
				{
					return placed;
				}
			}
		}
		return null;
	}

	/********************************************************************************************
	 * Registers a position rune in the map and the list.                                     <br>
	 *                                                                                        <br>
	 * @return false when a position rune already stands at its origin
	 ********************************************************************************************/
	public boolean addPositionRune(PositionRune rune)
	{
		WorldXYZ origin = rune.getOrigin();
		// PositionRune.contains is checked, then the map again under its lock, before anything is
		// added.
		if (PositionRune.contains(origin))
		{
			return false;
		}
		synchronized (positionRune)
		{
			if (positionRune.containsKey(origin))
			{
				return false;
			}
			positionRune.put(origin.clone(), rune);
		}
		positionRuneList.add(rune);
		setMagicDatNeedsSaved();
		return true;
	}

	/********************************************************************************************
	 * Removes every position rune at the location from the map and the list.                 <br>
	 ********************************************************************************************/
	public static void removePositionRune(WorldXYZ location)
	{
		positionRune.remove(location);
		synchronized (positionRuneList)
		{
			Iterator<PositionRune> iterator = positionRuneList.iterator();
			while (iterator.hasNext())
			{
				if (iterator.next().getOrigin().equals(location))
				{
					iterator.remove();
				}
			}
		}
		setMagicDatNeedsSaved();
	}

	/********************************************************************************************
	 * Removes the position rune from the list, and from the map if it is the one held there. <br>
	 ********************************************************************************************/
	public static void removePositionRune(PositionRune rune)
	{
		// The two-argument remove drops the map entry only while it maps to this rune.
		positionRune.remove(rune.getOrigin(), rune);
		// Only the first equal entry in the list is removed.
		positionRuneList.remove(rune);
		setMagicDatNeedsSaved();
	}

	/********************************************************************************************
	 * Returns the position rune at the location that fires when someone teleports onto it,   <br>
	 * or null.                                                                               <br>
	 ********************************************************************************************/
	public PositionRune getHexByPosition(WorldXYZ location)
	{
		PositionRune hex = getPositionRune(location);
		return hex != null && hex.triggers.contains(ActionType.TP_TELEPORT) ? hex : null;
	}

	/********************************************************************************************
	 * Returns the standing Reality Anchor with the signature, or null.                       <br>
	 ********************************************************************************************/
	public static Rune getAnchor(Signature signature)
	{
		synchronized (realityAnchorList)
		{
			for (PositionRune anchor : realityAnchorList)
			{
				if (signature.equals(anchor.getSignature()) && anchor.patternMatch(anchor.getOrigin()))
				{
					return anchor;
				}
			}
		}
		return null;
	}

	/********************************************************************************************
	 * Returns the waypoint with the signature, or null when there is none or the signature   <br>
	 * is reserved for someone other than the player.                                         <br>
	 ********************************************************************************************/
	public static RunePoint getWaypointArgumentsBySignature(Signature signature, RuneEntity player)
	{
		if (signature == null || signature.isEmpty() || (player != null && signature.isReserved(player)))
		{
			return null;
		}

		synchronized (waypointList)
		{
			for (RunePoint point : waypointList)
			{
				if (signature.equals(point.getSignature()))
				{
					return point;
				}
			}
		}
		return null;
	}

	/********************************************************************************************
	 * Whether the player has been initiated into Runecraft (permission runecraft.initiated). <br>
	 ********************************************************************************************/
	public static boolean isInitiated(RunecraftPlayer player)
	{
		return player.check_permission("initiated", null);
	}

	/********************************************************************************************
	 * The uses of a rune made of the ink: the entry for the ink's tier in the rune's uses    <br>
	 * list (the last entry for higher tiers), or 0 when the rune has none.                   <br>
	 *                                                                                        <br>
	 * @param runeID
	 * @param ink
	 * @param meta the ink's data value, which no longer picks a variant
	 * @return int
	 ********************************************************************************************/
	public static int getUses(int runeID, Material ink, int meta)
	{
		String name = RuneRegistry.runeIdToRuneNameTable.get(runeID);
		List<Integer> uses = name == null ? null : RuneRegistry.runeUsesTable.get(name);
		if (uses == null || uses.isEmpty())
		{
			return 0;
		}

		// The ink's tier picks the entry, clamped to the list. Example: uses {2, 4, 8} give 4 for
		// tier 1, 8 for tier 4 and 2 for a tier below 0.
		int tier = Math.max(0, Math.min(Tiers.getTier(ink), uses.size() - 1));
		return uses.get(tier);
	}

	//	================================================================================
	//	Magic data
	//	================================================================================

	/********************************************************************************************
	 * Marks the magic data as changed, so the next save writes it.                           <br>
	 ********************************************************************************************/
	public static void setMagicDatNeedsSaved()
	{
		magicDatNeedsSaved = true;
	}

	/********************************************************************************************
	 * Writes the registries to magic.dat, when they have changed, and the energy to          <br>
	 * energy.dat. The new file is written beside the old one and then swapped in.            <br>
	 ********************************************************************************************/
	public static synchronized void doSaveToMagicDat()
	{
		if (!magicDatNeedsSaved)
		{
			return;
		}
		// The flag is cleared before the write. A change made during the write sets it again and
		// is saved next time. A failed write sets it back.
		magicDatNeedsSaved = false;

		File folder = Runecraft.self.getDataFolder();
		folder.mkdirs();
		File newSaveFile = new File(folder, MAGIC_DAT + "_new");
		File oldSaveFile = new File(folder, MAGIC_DAT);

		ArrayList<PositionRune> mapped;
		synchronized (positionRune)
		{
			// The map is copied under its own lock. The lists are copied under theirs in copyOf.
			mapped = new ArrayList<PositionRune>(positionRune.values());
		}
		ArrayList<String> waypoints = new ArrayList<String>();
		synchronized (waypointList)
		{
			for (RunePoint point : waypointList)
			{
				waypoints.add(point.getSaveString());
			}
		}

		// All in one stream, so a rune held in both position rune registries stays one rune when
		// read back.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(newSaveFile)))
		{
			// This order is the order loadMagicDat reads back. Any entry added or moved must
			// change both.
			out.writeObject(copyOf(positionRuneList));
			out.writeObject(mapped);
			out.writeObject(copyOf(teleportRuneList));
			out.writeObject(copyOf(logicDestinationRuneList));
			out.writeObject(copyOf(realityAnchorList));
			out.writeObject(copyOf(RunePad.runePadList));
			out.writeObject(copyOf(Permissions.wardRuneList));
			out.writeObject(copyOf(Faith.faithRuneList));
			out.writeObject(waypoints);
			out.writeObject(ZeerixChest.zeerixMap);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Logger.console(ChatColor.RED + "Error saving the magic data");
			magicDatNeedsSaved = true;
			return;
		}

		// The new file replaces the old by a delete followed by a rename.
		if (oldSaveFile.exists())
		{
			oldSaveFile.delete();
		}
		newSaveFile.renameTo(oldSaveFile);
		Logger.fine(ChatColor.GREEN + "Magic data saved.");

		// energy.dat is written only on a save that wrote the magic data. Nothing is written when
		// nothing changed or the write failed.
		EnergyReservoir.saveEnergyReservoirs();
	}

	private static <T> ArrayList<T> copyOf(Collection<T> collection)
	{
		synchronized (collection)
		{
			return new ArrayList<T>(collection);
		}
	}

	/**
	 * Reads magic.dat back into the registries, in the order doSaveToMagicDat writes them.
	 */
	@SuppressWarnings("unchecked")
	private static void loadMagicDat()
	{
		File saveFile = new File(Runecraft.self.getDataFolder(), MAGIC_DAT);
		if (!saveFile.exists())
		{
			Logger.console("No magic data to load.");
			return;
		}

		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saveFile))
		{
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				// Saved classes are resolved through Runecraft.self.getLoader(), so the plugin's
				// own rune classes can be found.
				return Class.forName(desc.getName(), false, Runecraft.self.getLoader());
			}
		})
		{
			// A failure partway through leaves the registries read so far replaced and the rest as
			// they were.
			replace(positionRuneList, inLoadedWorlds((List<PositionRune>) in.readObject()));
			List<PositionRune> mapped = inLoadedWorlds((List<PositionRune>) in.readObject());
			synchronized (positionRune)
			{
				positionRune.clear();
				for (PositionRune rune : mapped)
				{
					positionRune.put(rune.getOrigin().clone(), rune);
				}
			}
			replace(teleportRuneList, inLoadedWorlds((List<PositionRune>) in.readObject()));
			replace(logicDestinationRuneList, inLoadedWorlds((List<PositionRune>) in.readObject()));
			replace(realityAnchorList, inLoadedWorlds((List<PositionRune>) in.readObject()));
			replace(RunePad.runePadList, inLoadedWorlds((List<RunePad>) in.readObject()));
			replace(Permissions.wardRuneList, inLoadedWorlds((List<WardRune>) in.readObject()));
			replace(Faith.faithRuneList, inLoadedWorlds((List<Faith>) in.readObject()));

			List<RunePoint> points = new ArrayList<RunePoint>();
			for (String line : (List<String>) in.readObject())
			{
				RunePoint point = readWaypoint(line);
				// A line that fails to parse, has an unknown kind or has no signature is logged
				// and dropped. It is gone from the next save.
				if (point != null && point.getSignature() != null)
				{
					points.add(point);
				}
				else
				{
					Logger.console(ChatColor.RED + "Waypoint not loaded: " + line);
				}
			}
			replace(waypointList, points);
			ZeerixChest.zeerixMap = (Map<Integer, ZeerixChest>) in.readObject();
			Logger.console("Loaded the magic data.");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.console(ChatColor.RED + "Error loading the magic data");
		}
	}

	/**
	 * Waypoints are saved as their save strings; the first piece names the kind.
	 */
	private static RunePoint readWaypoint(String line)
	{
		try
		{
			if (line.startsWith("waypoint|"))
			{
				return new Waypoint(line);
			}
			if (line.startsWith("TrueNamePoint|"))
			{
				return new TrueNameAltarWaypoint(line);
			}
			if (line.startsWith("anchorpoint|"))
			{
				return new Anchorpoint(line);
			}
		}
		catch (RuntimeException e)
		{
			// A world that is not loaded, or a damaged line
			Logger.console(ChatColor.RED + e.toString());
		}
		return null;
	}

	/**
	 * Runes whose world is not loaded (a Genesis that was closed) cannot be compared with other
	 * positions, so they are left out.
	 */
	private static <T extends Rune> List<T> inLoadedWorlds(List<T> runes)
	{
		List<T> loaded = new ArrayList<T>();
		for (T rune : runes)
		{
			if (rune.getOrigin() != null && rune.getOrigin().getWorld() != null)
			{
				loaded.add(rune);
			}
			else
			{
				Logger.console(ChatColor.RED + "Not loaded from the magic data, its world is missing: " + rune.name + " " + rune);
			}
		}
		return loaded;
	}

	private static <T> void replace(List<T> registry, List<T> content)
	{
		synchronized (registry)
		{
			registry.clear();
			registry.addAll(content);
		}
	}

	//	================================================================================
	//	Helpers
	//	================================================================================

	public static double squared(double value)
	{
		return value * value;
	}

	/**
	 * Whether the two points are within the radius of each other.
	 */
	public static boolean radiusCheck(int x1, int y1, int z1, int x2, int y2, int z2, double radius)
	{
		return SphereUtils.radiusCheck(x1 - x2, y1 - y2, z1 - z2, radius);
	}

	@SafeVarargs
	public static <T> Set<T> makeSet(T... items)
	{
		return new HashSet<T>(Arrays.asList(items));
	}

	public static boolean isLeaves(Material material)
	{
		return Tag.LEAVES.isTagged(material);
	}

	public static boolean isLog(Material material)
	{
		return Tag.LOGS.isTagged(material);
	}

	public static boolean isLog(WorldXYZ location)
	{
		return isLog(location.getMaterial());
	}

	/**
	 * Blocks that sit on or hang from another block.
	 */
	public static boolean isAttachedBlock(Material material)
	{
		return GroundedBlocks.contains(material);
	}

	/********************************************************************************************
	 * Names the direction of a face index (DOWN 0, UP 1, EAST 2, WEST 3, NORTH 4, SOUTH 5),  <br>
	 * or of its opposite.                                                                    <br>
	 ********************************************************************************************/
	public static String getDirectionString(int face, boolean opposite)
	{
		if (face < 0 || face >= directionNames.length)
		{
			return "nowhere";
		}
		return directionNames[opposite ? Vector3.oppositeSide[face] : face];
	}

	/********************************************************************************************
	 * Whether the server's Minecraft version is at least the given one, such as "1.13.1".    <br>
	 ********************************************************************************************/
	public static boolean isAtLeast(String version)
	{
		// getBukkitVersion gives for example "1.21.1-R0.1-SNAPSHOT".
		String[] running = Bukkit.getBukkitVersion().split("-")[0].split("\\.");
		String[] wanted = version.split("\\.");

		for (int i = 0; i < Math.max(running.length, wanted.length); i++)
		{
			// Parts are compared as numbers, and a missing part counts as 0. Example: running
			// "1.21.1" against "1.13.1" gives 21 > 13, so true. "1.21" against "1.21.0" is equal,
			// so also true.
			int runningPart = i < running.length ? versionNumber(running[i]) : 0;
			int wantedPart = i < wanted.length ? versionNumber(wanted[i]) : 0;
			if (runningPart != wantedPart)
			{
				return runningPart > wantedPart;
			}
		}
		return true;
	}

	private static int versionNumber(String part)
	{
		int digits = 0;
		while (digits < part.length() && Character.isDigit(part.charAt(digits)))
		{
			digits++;
		}
		// Only leading digits count: "4a" reads as 4, and a part with none reads as 0.
		return digits == 0 ? 0 : Integer.parseInt(part.substring(0, digits));
	}
}
