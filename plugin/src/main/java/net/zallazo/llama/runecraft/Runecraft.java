/*
 * Connects Bukkit to the rune system: onEnable sets self, builds the energy registry and hands
 * config options to the Runecraft_MAIN singleton before registering this listener and a Dispel
 * listener, and onDisable saves each world whose name contains RunecraftGenesis plus the magic
 * data. Most handlers wrap the player or entity, turn positions into WorldXYZ and forward them to
 * Runecraft_MAIN, cancelling the event when the call reports a rune used it. Interact events leave
 * state for later ones: a per-player left-click face for digging and breaking, and the last
 * right-clicked block, face and cancel result for placement. Other handlers guard Genesis bases,
 * fire rune pad entry events and apply item and armor runes.
 */
package net.zallazo.llama.runecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.EnergyBar;
import net.zallazo.llama.runecraft.energy.EnergyReservoir;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.energy.Tiers;
import net.zallazo.llama.runecraft.events.RunePadEnterEvent;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.runes.ArmorRune;
import net.zallazo.llama.runecraft.runes.Dispel;
import net.zallazo.llama.runecraft.runes.Genesis;
import net.zallazo.llama.runecraft.runes.PositionRune;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.runes.RunePad;
import net.zallazo.llama.runecraft.runes.ToolRune;
import net.zallazo.llama.runecraft.tasks.RunecraftTask;
import net.zallazo.llama.runecraft.tasks.faith.Mover;
import net.zallazo.llama.runecraft.util.Numbers;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.entity.Squid;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

/*********************************************************************************************
 * <br>
 * The Bukkit JavaPlugin, Runecraft. Contains the EventHandlers and various other
 * functions used by the plugin to interact with Bukkit.<br>
 * <br>
 *********************************************************************************************/
public class Runecraft extends JavaPlugin implements Listener
{
    /********************************************************************************************
     * Keeps track of which side of a block each player last left-clicked,
     * so digging can be reported with the correct face.
     *
     * Entries are removed when the player quits.
     ********************************************************************************************/
    private final Map<Player, Integer> faceDigMap = new WeakHashMap<Player, Integer>();

    /********************************************************************************************
     * Instance of Runecraft_MAIN. Most of the event handling     <br>
     * is handed off to it.                                       <br>
     ********************************************************************************************/
    private Runecraft_MAIN instance;

    /********************************************************************************************
     * The block last right-clicked. A block placed against it is cancelled      <br>
     * when that right-click was cancelled.                                      <br>
     ********************************************************************************************/
    private Block lastRightClicked;

    /********************************************************************************************
     * Whether the last right-click on a block was cancelled by a rune.   <br>
     ********************************************************************************************/
    private boolean lastCancelled;

    /********************************************************************************************
     * Face of the last right-clicked block, used for onBlockPlace       <br>
     ********************************************************************************************/
    private int lastFace;

    /**
     * Assigned at the start of onEnable and read by getVersion, so getVersion throws a
     * NullPointerException if it is called before the plugin is enabled.
     */
    public static Runecraft self;

    /*********************************************************************************************
     * Maps a Bukkit block face to the numeric face index used by the plugin.                   <br>
     * @param f
     * @return int
     ********************************************************************************************/
    public static int getFace(BlockFace f)
    {
        // Indices follow DOWN, UP, EAST, WEST, NORTH, SOUTH as 0 to 5; the result is stored in
        // WorldXYZ.face and in faceDigMap, so renumbering changes the faces that Runecraft_MAIN
        // receives from every handler.
        switch (f)
        {
            case DOWN:
                return 0;
            case UP:
                return 1;
            case EAST:
                return 2;
            case WEST:
                return 3;
            case NORTH:
                return 4;
            case SOUTH:
                return 5;
            // Any other BlockFace, such as SELF or a diagonal like NORTH_EAST, maps to 1, the same
            // index as UP.
            default:
                return 1;
        }
    }

    /********************************************************************************************
     * Returns the plugin's full name, including its version.                 <br>
     *                                                                        <br>
     * @return String
     ********************************************************************************************/
    public static String getVersion()
    {
        // Uses the plugin description's full name, which combines its name and version, and
        // depends on self having been assigned.
        return self.getDescription().getFullName();
    }

    /********************************************************************************************
     * The Loading of the plugin is passed off to   <br>
     * {@link net.zallazo.llama.runecraft.Runecraft_MAIN}                              <br>
     ********************************************************************************************/
    @Override
    public void onEnable()
    {
        // Assigned first because the log line below calls getVersion, which reads self.
        self = this;
        // The singleton is fetched before loadConfig, which hands it the enabled options through
        // set_opt.
        instance = Runecraft_MAIN.getInstance();

        /* Initializes the EnergyRegistry */
        Tiers t = new Tiers();
        // The energy registry is initialised before any configuration or magic data is loaded
        // below.
        t.initializeEnergyRegistry();

        /* Loads the config, then finishes loading in Runecraft_MAIN */
        this.loadConfig();
        // Runs after loadConfig, so the option set is already in place when loading finishes.
        instance.postLoadLoad();
        Logger.console(ChatColor.GREEN + getVersion() + " finished loading.");

        // Listeners are registered only after loading, so no event reaches a handler before
        // instance, the options and the energy registry are ready.
        Bukkit.getPluginManager().registerEvents(this, this);

        // Dispel is a separate Listener and needs its own registration to receive events.
        Bukkit.getPluginManager().registerEvents(new Dispel(), this);
    }

    /********************************************************************************************
     * Saves the Genesis worlds and the magic data.                                          <br>
     ********************************************************************************************/
    @Override
    public void onDisable()
    {
        // Every world loaded at shutdown is checked.
        Iterator<World> iterator = Bukkit.getServer().getWorlds().iterator();

        while (iterator.hasNext())
        {
            World world = iterator.next();

            // A substring match, so a name such as RunecraftGenesis_2 is saved as well.
            if (world.getName().contains("RunecraftGenesis"))
            {
                world.save();
            }
        }

        // The magic data is flagged and then saved on every disable, after the Genesis worlds.
        Runecraft_MAIN.setMagicDatNeedsSaved();
        Runecraft_MAIN.doSaveToMagicDat();
    }

    /**
     * Exposes JavaPlugin's protected getClassLoader to other classes.
     */
    public final ClassLoader getLoader()
    {
        return getClassLoader();
    }

    /********************************************************************************************
     * Sets the default of each configured permission, registering   <br>
     * the permission if it doesn't exist yet.                       <br>
     *                                                                        <br>
     * @param perms
     ********************************************************************************************/
    private void setPermissionDefaults(Map<String, Object> perms)
    {
        PluginManager pm = getServer().getPluginManager();

        for (Iterator<Map.Entry<String, Object>> iter = perms.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry<String, Object> entry = iter.next();
            // Keys gain the plugin prefix, so the config key teleport becomes the permission
            // runecraft.teleport; nested keys arrive as dotted paths from getValues(true), so a.b
            // becomes runecraft.a.b.
            String name = "runecraft." + entry.getKey();
            // The value is cast directly, so a non-Boolean value throws ClassCastException, which
            // ends the loop and leaves the remaining permissions as they were; true maps to
            // PermissionDefault.TRUE and false to PermissionDefault.FALSE.
            PermissionDefault permDefault = ((Boolean) entry.getValue()).booleanValue() ? PermissionDefault.TRUE : PermissionDefault.FALSE;
            Permission perm = pm.getPermission(name);
            // An already registered permission only has its default replaced; an unknown name is
            // registered as a new permission with just the name and that default.
            if (perm != null)
            {
                perm.setDefault(permDefault);
            }
            else
            {
                pm.addPermission(new Permission(name, permDefault));
            }
        }
    }

    /*********************************************************************************************
     * Loads the config with its defaults, passes the enabled options to Runecraft_MAIN
     * and schedules setting the permission defaults.
     * 				                                                                <br>
     ********************************************************************************************/
    private void loadConfig()
    {
        FileConfiguration config = getConfig();
        // With copyDefaults on, the defaults added below are copied into the loaded config, so
        // saveConfig at the end writes any missing keys into the file.
        config.options().copyDefaults(true);

        // A key absent from the file reads as its default, so both permissions default to true and
        // both options to false.
        config.addDefault("permissions.teleport", true);
        config.addDefault("permissions.runes", true);

        config.addDefault("options.compass-old-north", false);
        config.addDefault("options.recall-weakness", false);

        // getValues(false) returns only the direct children of options, so nested sections are not
        // flattened here.
        Map<String, Object> opts = config.getConfigurationSection("options").getValues(false);

        Set<String> set = new HashSet<String>();
        // Only options set to true enter the set: compass-old-north true and recall-weakness false
        // give the set {compass-old-north}. A non-Boolean value, such as the string yes, is logged
        // as an error and left out.
        for (Map.Entry<String, Object> e : opts.entrySet())
        {
            if (!(e.getValue() instanceof Boolean)) {
                Logger.console("Error: options." + e.getKey() + " is of wrong type.");
            }
            else if ((Boolean) e.getValue()) {
                set.add(e.getKey());
            }
        }
        // Runecraft_MAIN receives only the names of the enabled options, never their values.
        instance.set_opt(set);

        // getValues(true) walks the whole permissions section, giving nested keys as dotted paths;
        // the map is final so the task below can capture it.
        final Map<String, Object> perms = config.getConfigurationSection("permissions").getValues(true);

        for (Map.Entry<String, Object> e : perms.entrySet())
        {
            Boolean value = (Boolean) e.getValue();
        }

        // Setting the permission defaults is deferred to a synchronous task with no delay, so it
        // runs on the main thread on a later server tick, after onEnable has returned.
        getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable()
        {
            @Override
            public void run()
            {
                Runecraft.this.setPermissionDefaults(perms);
            }
        });
        // Writes the config, including the copied defaults, back to the plugin's config file.
        saveConfig();
    }

    /********************************************************************************************
     * Supplies a generator for empty worlds.                                 <br>
     *                                                                        <br>
     * @param id
     * @return ChunkGenerator
     ********************************************************************************************/
    @Override
    public ChunkGenerator getDefaultWorldGenerator(String worldName, String id)
    {
        // Both parameters are ignored, so every world that names this plugin as its generator gets
        // the same empty-world generator, whatever id it passes.
        return new EmptyWorldBuilder.EmptyWorldGenerator();
    }

    /*********************************************************************************************
     * chatProcess logs a speaking player who isn't registered with     <br>
     * Runecraft_MAIN. The chat is never cancelled.                  <br>
     *                                                             <br>
     * @param event
     * @return boolean
     ********************************************************************************************/
    @SuppressWarnings("unused")
    public boolean chatProcess(AsyncPlayerChatEvent event)
    {
        // The lookup is by player name; an unknown name is only logged at fine level.
        RuneEntity pl = Runecraft_MAIN.getPlayerByName(event.getPlayer().getName());
        if (pl == null)
        {
            Logger.fine(ChatColor.RED + "The player speaking (" +
                    ChatColor.GOLD + event.getPlayer().getName() +
                    ChatColor.RED + ")is not in a registered world. What sort of witchery is this?");
            return false;
        }

        return false;
    }

    /*********************************************************************************************
     * Passes chat to chatProcess, which decides whether to cancel it.   <br>
     *                                                             <br>
     * @param event
     ********************************************************************************************/
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event)
    {
        // The handler is skipped for chat that is already cancelled, and chatProcess's result
        // becomes the event's cancelled flag.
        event.setCancelled(chatProcess(event));
    }

    /*********************************************************************************************
     * onPlayerJoin makes calls to {@link net.zallazo.llama.runecraft.Runecraft_MAIN} to              <br>
     * engage the passive runes of the RunecraftPlayer that has joined.                         <br>
     *                                                             <br>
     * @param event
     ********************************************************************************************/
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerJoin(PlayerJoinEvent event)
    {
        // The joining player is wrapped and its passive runes are engaged on every join.
        RunecraftPlayer player = RunecraftPlayer.wrap(event.getPlayer());
        instance.engagePassives(player);

        // Version messages go only to players that Logger reports as immersed, looked up by UUID.
        if (Logger.isImmersed(player.getUniqueId()))
        {
            player.sendMessage(ChatColor.GREEN + "Server running " + getVersion());
            player.sendMessage("SERVER IS RUNNING QUILLFOX CODE with new Levitation Code");
        }
    }

    /*****************************************************************************************
     * Removes levitation flight and glowing from a player who disconnects.
     * 			                                                       <br>
     *                             <br>
     * @param event                                            <br>
     *****************************************************************************************/
    @EventHandler(priority = EventPriority.NORMAL)
    @SuppressWarnings("deprecation")
    public void onPlayerDisconnect(PlayerQuitEvent event)
    {
        // A UUID in Mover.flyingList marks flight granted by levitation; the entry is removed and
        // both allowFlight and flying are switched off. This NORMAL handler runs before
        // onPlayerQuit, which listens to the same event at MONITOR.
        if (Mover.flyingList.contains(event.getPlayer().getUniqueId()))
        {
            Mover.flyingList.remove(event.getPlayer().getUniqueId());
            event.getPlayer().setAllowFlight(false);
            event.getPlayer().setFlying(false);
        }

        // Glowing is cleared for any quitting player, whatever set it.
        if (event.getPlayer().isGlowing()) {
            event.getPlayer().setGlowing(false);
        }
    }

    /*****************************************************************************************
     * Registers a world that is loaded after plugin initialization.                    <br>
     *                             <br>
     * @param event                                                  <br>
     *****************************************************************************************/
    @EventHandler(priority = EventPriority.NORMAL)
    public void onWorldLoad(WorldLoadEvent event)
    {
        // Worlds loaded after enabling are wrapped and registered the same way.
        RuneWorld world = RuneWorld.wrap(event.getWorld());
        RuneWorld.registerWorld(world);
    }

    /*****************************************************************************************
     * Passes block placement to {@link net.zallazo.llama.runecraft.Runecraft_MAIN}      <br>
     * unless it was placed against a block whose right-click was cancelled.                     <br>
     *                             <br>
     * @param event                                    <br>
     *****************************************************************************************/
    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event)
    {
        Block b = event.getBlockAgainst();
        // A placement with no block against it, or one of Runecraft's own RunecraftBlockPlace
        // events, is left untouched and not forwarded.
        if (b == null || event instanceof RunecraftBlockPlace)
        {
            return;
        }

        // Matches by coordinates only, not by world. Example: a rune cancels a right-click on the
        // block at 10, 64, -3; the next placement against 10, 64, -3 is cancelled here, while one
        // against 11, 64, -3 goes on. The fields are shared by all players, so only the latest
        // right-click anywhere counts.
        if (lastRightClicked != null && lastCancelled &&
                lastRightClicked.getX() == b.getX() && lastRightClicked.getY() == b.getY() && lastRightClicked.getZ() == b.getZ())
        {
            event.setCancelled(true);
            return; // We don't want to do anything with this, so just return.
        }

        /* Only base owners may build in Genesis worlds */
        if (event.getBlock().getWorld().getName().contains("RunecraftGenesis") &&
                !Genesis.checkBase(event.getBlock().getWorld(), event.getBlock(), event.getPlayer(), true))
        {
            event.setCancelled(true);
            return;
        }

        RuneEntity pl = RunecraftPlayer.wrap(event.getPlayer());
        Material i    = event.getItemInHand().getType();
        // From here b is the newly placed block, so the location is where that block now sits,
        // while its face is the one stored by the latest right-click on any block.
        b             = event.getBlockPlaced();
        WorldXYZ loc  = new WorldXYZ(b.getLocation());
        loc.face      = lastFace;
        instance.onBlockPlacement(pl, i, loc);
    }

    /*****************************************************************************************
     * Passes sign text changes to Runecraft_MAIN.                 <br>
     *                            <br>
     * @param event                                               <br>
     *****************************************************************************************/
    @EventHandler(ignoreCancelled = true)
    public void onSignChange(SignChangeEvent event)
    {
        WorldXYZ blockLocation = new WorldXYZ(event.getBlock().getLocation());
        // The raw sign lines go along with the sign's position and the wrapped player.
        instance.onSignTextChange(blockLocation, event.getLines(), RunecraftPlayer.wrap(event.getPlayer()));
    }

    /*****************************************************************************************
     * Passes block digging to Runecraft_MAIN and cancels it when a rune handled it.      <br>
     *                            <br>
     * @param event                                               <br>
     *****************************************************************************************/
    @EventHandler(ignoreCancelled = true)
    public void onBlockDamage(BlockDamageEvent event)
    {
        RuneEntity pl = RunecraftPlayer.wrap(event.getPlayer());
        Block b = event.getBlock();

        // The face comes from this player's last LEFT_CLICK_BLOCK recorded in onPlayerInteract; -1
        // is passed when none was recorded.
        Integer face = faceDigMap.get(event.getPlayer());
        // A true result from onDigging cancels the damage, which stops this dig.
        if (instance.onDigging(ActionType.TP_DIGGING, pl, b.getX(), b.getY(), b.getZ(), face == null ? -1 : face.intValue()))
        {
            event.setCancelled(true);
        }
    }


    /*****************************************************************************************
     * Records whether a testing RunecraftBlockBreak would have been allowed, <br>
     * then cancels it so the block isn't actually broken.                   <br>
     *                             <br>
     * @param event                                     <br>
     *****************************************************************************************/
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void canBreakTest(BlockBreakEvent event)
    {
        // Only RunecraftBlockBreak events flagged as testing are examined; ordinary breaks and
        // non-testing ones pass through untouched.
        if (event instanceof RunecraftBlockBreak)
        {
            if (((RunecraftBlockBreak) event).isTesting())
            {
                if (event.isCancelled())
                {
                    ((RunecraftBlockBreak)event).setAllowed(false);
                }
                else
                {
                    ((RunecraftBlockBreak)event).setAllowed(true);
                    // MONITOR runs after every other priority, so the break is marked allowed once
                    // all other handlers left it uncancelled, then cancelled so the test never
                    // removes the block.
                    event.setCancelled(true);
                }
            }
        }
    }

    /*****************************************************************************************
     * RunecraftBlockBreaks are ignored here. Protects Genesis bases and end portals,
     * then passes the break to Runecraft_MAIN.                                              <br>
     *                             <br>
     * @param event                                        <br>
     *****************************************************************************************/
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onBlockBreak(BlockBreakEvent event)
    {
        // Runecraft's own break events are skipped here, so a testing break is judged by the other
        // handlers and canBreakTest.
        if (event instanceof RunecraftBlockBreak)
        {
            return;
        }

        // The player's world is used both for the Genesis name check and for checkBase.
        World bukkitWorld = event.getPlayer().getWorld();
        // At LOWEST priority this runs before other plugins' handlers, so they see the break
        // already cancelled when the base check fails or the block is an end portal.
        if (bukkitWorld.getName().contains("RunecraftGenesis") &&
                (!Genesis.checkBase(bukkitWorld, event.getBlock(), event.getPlayer(), false) ||
                event.getBlock().getType().equals(Material.END_PORTAL)))
        {
            event.setCancelled(true);
        }

        // Only a break that is still uncancelled is forwarded as TP_BROKEN, with the same stored
        // left-click face as digging; a true result cancels it.
        if (event.isCancelled() == false)
        {
            RuneEntity pl = RunecraftPlayer.wrap(event.getPlayer());
            Block b = event.getBlock();

            Integer face = faceDigMap.get(event.getPlayer());
            if (instance.onDigging(ActionType.TP_BROKEN, pl, b.getX(), b.getY(), b.getZ(), face == null ? -1 : face.intValue()))
            {
                event.setCancelled(true);
            }
        }
    }

    /*****************************************************************************************
     * Forwards siege bow explosions as entity explosions of their caster, and cancels
     * explosions at the origin of position rune 93.                                          <br>
     *                            <br>
     * @param event                                               <br>
     *****************************************************************************************/
    @EventHandler
    public void blockExplodeEvent(BlockExplodeEvent event)
    {
        // There might be a better way of going about this other than iterating through
        // all position runes.
        WorldXYZ loc = new WorldXYZ(event.getBlock().getLocation());

        // Entries are keyed by the WorldXYZ of the exploding block, so an explosion matches only
        // when it happens at exactly the recorded block position.
        if (instance.siegeBowCasters.containsKey(loc))
        {
            // A siege bow explosion is re-dispatched as an EntityExplodeEvent caused by its
            // caster, with this event's block list, yield and result. This lets entity-explosion
            // handlers, including the Genesis check below, apply to it; cancelling it cancels this
            // one.
            EntityExplodeEvent forwarded = new EntityExplodeEvent(
                    instance.siegeBowCasters.get(loc),
                    event.getBlock().getLocation(),
                    event.blockList(),
                    event.getYield(),
                    event.getExplosionResult());
            Bukkit.getPluginManager().callEvent(forwarded);
            if (forwarded.isCancelled())
            {
                event.setCancelled(true);
            }

            // Each recorded caster is removed after its first explosion, so it is used once.
            instance.siegeBowCasters.remove(loc);
        }

        // Every position rune is scanned on each block explosion; any rune 93 whose origin equals
        // the exploding block cancels it. This runs after a forwarded siege explosion too,
        // whatever that forwarded event returned.
        for (PositionRune pr : Runecraft_MAIN.positionRuneList)
        {
            if (pr.runeID == 93 && pr.getOrigin().equals(loc))
            {
                event.setCancelled(true);
            }
        }
    }

    /*****************************************************************************************
     * Cancels explosions in Genesis worlds that would damage a protected base.
     *                             <br>
     * @param event                                               <br>
     *****************************************************************************************/
    @EventHandler
    public void entityExplodeEvent(EntityExplodeEvent event)
    {
        // Only worlds whose name contains RunecraftGenesis are checked.
        if (!event.getLocation().getWorld().getName().contains("RunecraftGenesis"))
        {
            return;
        }

        // One block failing checkBase cancels the whole explosion, not just that block, and the
        // loop still goes on over the rest. Siege bow explosions forwarded by blockExplodeEvent
        // arrive here with their caster as the entity.
        for (Block block : event.blockList())
        {
            if (!Genesis.checkBase(event.getLocation().getWorld(),
                    block,
                    event.getEntity(),
                    false))
            {
                event.setCancelled(true);
            }
        }
    }

    /*****************************************************************************************
     * For detecting a redstone current turning on or off, then
     * passes to {@link net.zallazo.llama.runecraft.Runecraft_MAIN}
     * for further handling in onRedstoneCurrentChange(WorldXYZ, int). <br>
     *                                                         <br>
     * @param event
     *****************************************************************************************/
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBlockRedstoneChange(BlockRedstoneEvent event)
    {
        WorldXYZ sourceLocation = new WorldXYZ(event.getBlock().getLocation());

        int oldLevel = event.getOldCurrent();
        int newLevel = event.getNewCurrent();
        // Only on and off edges pass: 0 to 15 gives edge 1, 15 to 0 gives -1, while 5 to 10 or 0
        // to 0 returns early.
        if ((oldLevel != 0) && (newLevel != 0) || (oldLevel == newLevel)) // Only react to switching on or off
        {
            return;
        }

        int edge = newLevel == 0 ? -1 : 1; // -1 when turned off, 1 when turned on
        // At MONITOR the currents read above are the final ones, after handlers of lower priority
        // had their turn.
        instance.onRedstoneCurrentChange(sourceLocation, edge);
    }

    /*****************************************************************************************
     * Handles arrows shot by players: the Bow of Translocation swaps places with the   <br>
     * hit entity, and the hit is passed to                                             <br>
     * {@link net.zallazo.llama.runecraft.Runecraft_MAIN}; the arrow is removed <br>
     * when a rune used it.                                                             <br>
     *                        <br>
     * @param event                                       <br>
     *****************************************************************************************/
    @EventHandler(ignoreCancelled = true)
    public void onProjectileHit(ProjectileHitEvent event)
    {
        Entity projectile = event.getEntity();
        // Only arrows are handled, and only when a player shot them.
        if (projectile instanceof Arrow)
        {
            try
            {
                ProjectileSource source = ((Arrow) projectile).getShooter();

                if (source instanceof Player)
                {
                    Player shooter = (Player) event.getEntity().getShooter();

                    // getItemMeta and getLore return null for an item without meta or lore, which
                    // is then no Bow of Translocation.
                    ItemMeta heldMeta = shooter.getInventory().getItemInMainHand().getItemMeta();
                    // The main-hand item must carry the exact gold-coloured lore line and the
                    // arrow must have hit an entity for the swap.
                    if (heldMeta != null && heldMeta.hasLore() && heldMeta.getLore().contains(ChatColor.GOLD + "Bow of Translocation") &&
                            event.getHitEntity() != null)
                    {
                        // Both positions are captured before any teleport, so the swap uses where
                        // each stood at the moment of the hit.
                        Location playerLocation = shooter.getLocation();
                        Location victimLocation = event.getHitEntity().getLocation();

                        // Players are teleported directly, animals and villagers through
                        // RunecraftMob with the shooter's yaw and pitch; any other hit entity
                        // stays where it is, though the shooter still moves to it.
                        if (event.getHitEntity() instanceof Player)
                        {
                            event.getHitEntity().teleport(playerLocation);
                        }
                        else if ((event.getHitEntity() instanceof Animals) || (event.getHitEntity() instanceof Villager))
                        {
                            new RunecraftMob(event.getHitEntity()).teleportToWorld(new WorldXYZ(playerLocation), playerLocation.getYaw(), playerLocation.getPitch());
                        }

                        shooter.teleport(victimLocation);
                    }

                    // The shooter is looked up by name and passed to onArrowHit in both the block
                    // and the entity branch.
                    RuneEntity myPlayer = Runecraft_MAIN.getPlayerByName(shooter.getName());
                    boolean runeUsed;

                    if (event.getHitBlock() != null)
                    {
                        // Starts as the arrow's own location, used to find which face of the hit
                        // block the arrow sits on.
                        Location normalizedHitLocation = event.getEntity().getLocation().clone();

                        // getFace returns null when the arrow's block is not a neighbour of the
                        // hit block that getFace recognises, so a location next to the hit block
                        // is derived instead.
                        if (event.getHitBlock().getFace(normalizedHitLocation.getBlock()) == null)
                        {
                            Location hitLoc = event.getHitBlock().getLocation();
                            // Differences are hit block minus arrow, truncated toward zero by the
                            // int cast, so 2.4 becomes 2 and -0.7 becomes 0.
                            int x = (int) (hitLoc.getX() - normalizedHitLocation.getX());
                            int y = (int) (hitLoc.getY() - normalizedHitLocation.getY());
                            int z = (int) (hitLoc.getZ() - normalizedHitLocation.getZ());

                            // Differences of exactly one become 0 and larger ones are clamped to
                            // one: 2 becomes 1, -1 becomes 0 and -3 becomes -1.
                            if ((x == 1) || (x == -1))
                            {
                                x = 0;
                            }

                            if ((y == 1) || (y == -1))
                            {
                                y = 0;
                            }

                            if ((z == 1) || (z == -1))
                            {
                                z = 0;
                            }

                            if (x > 1)
                            {
                                x = 1;
                            }

                            if (x < -1)
                            {
                                x = -1;
                            }

                            if (y > 1)
                            {
                                y = 1;
                            }

                            if (y < -1)
                            {
                                y = -1;
                            }

                            if (z > 1)
                            {
                                z = 1;
                            }

                            if (z < -1)
                            {
                                z = -1;
                            }

                            // The clamped offset is added to the hit block's location, giving a
                            // block whose face relative to the hit block getFace can return.
                            normalizedHitLocation = event.getHitBlock().getLocation().add(x, y, z);
                        }

                        // The WorldXYZ carries the hit block plus its face toward the derived
                        // location.
                        runeUsed = instance.onArrowHit(myPlayer, new WorldXYZ(event.getHitBlock().getLocation(), event.getHitBlock().getFace(normalizedHitLocation.getBlock())));
                    }
                    else
                    {
                        // Without a hit block, only the arrow's own position is sent, with no
                        // face.
                        runeUsed = instance.onArrowHit(myPlayer, new WorldXYZ(event.getEntity().getLocation()));
                    }

                    // An arrow that a rune used is removed from the world.
                    if (runeUsed)
                    {
                        event.getEntity().remove();
                    }
                }
            }
            catch (Exception e) { }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event)
    {
    }

    /*****************************************************************************************
     * Passes right-clicks to Runecraft_MAIN and remembers the face of left-clicked blocks. <br>
     *                            <br>
     * @param event                                        <br>
     *****************************************************************************************/
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerInteract(PlayerInteractEvent event)
    {
        RuneEntity player = RunecraftPlayer.wrap(event.getPlayer());
        EquipmentSlot hand = event.getHand();
        Action action = event.getAction();

        // Bukkit fires this event once per hand; the main hand handles every action, the off hand
        // only right-clicks in air.
        if ((hand != null) && (hand == EquipmentSlot.HAND))
        {
            Material itemID = event.getPlayer().getInventory().getItemInMainHand().getType();

            // A main-hand right-click in air is forwarded with the player's position before the
            // cancel check, so it is forwarded even when the event arrives cancelled; its result
            // is ignored.
            if ((action.equals(Action.RIGHT_CLICK_AIR)) && (event.getClickedBlock() == null))
            {
                instance.onRightClick(ActionType.TP_RIGHTCLICKAIR, player, itemID, new WorldXYZ(player));
            }
            else
            {
                // Block clicks stop here for cancelled events or when there is no block, so the
                // stored face and right-click fields keep their old values.
                if (event.isCancelled())
                {
                    return;
                }

                if (event.getClickedBlock() == null)
                {
                    return;
                }

                WorldXYZ clickedLocation = new WorldXYZ(event.getClickedBlock().getLocation());
                clickedLocation.face = getFace(event.getBlockFace());

                // The face of each left-clicked block is stored per player for onBlockDamage and
                // onBlockBreak.
                if (action == Action.LEFT_CLICK_BLOCK)
                {
                    faceDigMap.put(event.getPlayer(), Integer.valueOf(clickedLocation.face));
                }

                if (action == Action.RIGHT_CLICK_BLOCK)
                {
                    lastRightClicked = null; // an earlier click must not refuse the placements a rune tests
                    boolean cancel = instance.onRightClick(ActionType.TP_RIGHTCLICK, player, itemID, clickedLocation);

                    // The rune's answer becomes the event's cancel flag and, through
                    // lastCancelled, decides a placement against this block that may follow.
                    event.setCancelled(cancel);

                    // Remembered for onBlockPlace
                    lastRightClicked = event.getClickedBlock();
                    // lastFace is always the face of the latest right-click on any block, and
                    // becomes the face given to onBlockPlacement.
                    lastFace = clickedLocation.face;
                    lastCancelled = cancel;
                }
            }
        }
        else if ((hand != null) && (hand.equals(EquipmentSlot.OFF_HAND)) && (action.equals(Action.RIGHT_CLICK_AIR)) && (event.getClickedBlock() == null))
        {
            // An off-hand right-click in air uses the off-hand item's type and the player's
            // position; its result is ignored.
            Material itemID = event.getPlayer().getInventory().getItemInOffHand().getType();

            instance.onRightClick(ActionType.TP_RIGHTCLICKAIR, player, itemID, new WorldXYZ(player));
        }

        // Runs after both branches, for either hand: a right-click on a block with an item
        // carrying rune 76 is cancelled even when a rune let it through.
        if ((ToolRune.itemHasRune(event.getItem(), 76)) && (action.equals(Action.RIGHT_CLICK_BLOCK)))
        {
            event.setCancelled(true);
            player.sendMessage("You can't place your Spring.");
        }
    }

    // Arm swings are passed on as digging
    @EventHandler(ignoreCancelled = true)
    public void onPlayerAnimation(PlayerAnimationEvent event)
    {
        if (event.getAnimationType() == PlayerAnimationType.ARM_SWING)
        {
            RuneEntity runeEntity = RunecraftPlayer.wrap(event.getPlayer());
            // The position is cast to int, which truncates toward zero, so x -3.7 becomes -3, not
            // -4. The face is always -1 and onDigging's result is ignored, so a swing is never
            // cancelled here.
            instance.onDigging(ActionType.TP_SWING, runeEntity, (int) runeEntity.x(), (int)runeEntity.y(), (int)runeEntity.z(), -1);
        }
    }

    /*****************************************************************************************
     * Passes bow shots to Runecraft_MAIN. When a rune used the shot, the arrow is
     * cancelled and the bow still takes durability damage, respecting Unbreaking,
     * unless the bow carries rune 118.
     *                             <br>
     * @param event                                         <br>
     *****************************************************************************************/
    @EventHandler(ignoreCancelled = true)
    public void onEntityShootBow(EntityShootBowEvent event)
    {
        if (!(event.getEntity() instanceof Player))
        {
            return;
        }

        RuneEntity pl = RunecraftPlayer.wrap((Player) event.getEntity());
        // A missing bow is passed as AIR.
        Material bow = event.getBow() != null ? event.getBow().getType() : Material.AIR;
        float force = event.getForce();
        // When onBowUse returns false the shot is left alone and the method returns before any
        // durability change.
        boolean cancel = instance.onBowUse(pl, bow, force);

        if (cancel)
        {
            event.setCancelled(true);
        }
        else
        {
            return;
        }

        event.setCancelled(cancel);

        // Durability here counts damage taken, so each increment below wears the bow one more
        // point.
        short durability = event.getBow().getDurability();

        // A bow carrying rune 118 gets no durability change at all.
        if (!ToolRune.itemHasRune(event.getBow(), 118))
        {
            if (event.getBow().getItemMeta().hasEnchant(Enchantment.UNBREAKING))
            {
                int unbreaking = event.getBow().getItemMeta().getEnchantLevel(Enchantment.UNBREAKING);
                double rand = Math.random();

                // The chance of one point of damage drops with Unbreaking: level 1 gives 50%,
                // level 2 33%, level 3 25%. Example: level 2 with rand 0.2 adds a point, with 0.5
                // adds none. Levels above 3 fall to default and add none.
                switch(unbreaking)
                {
                    case 1:
                        if (rand < 0.5)
                        {
                            durability++;
                            break;
                        }
                        else
                        {
                            break;
                        }
                    case 2:

                        if (rand < 0.33)
                        {
                            durability++;
                            break;
                        }
                        else
                        {
                            break;
                        }

                    case 3:
                        if (rand < 0.25)
                        {
                            durability++;
                            break;
                        }
                        else
                        {
                            break;
                        }

                    default:
                }
            }
            else
            {
                // Without Unbreaking every shot a rune used costs one point.
                durability++;
            }
            // The value is written back even when no point was added.
            event.getBow().setDurability(durability);
        }
    }

    /*****************************************************************************************
     * Forgets the player's digging face and takes the energy bar off.  <br>
     *                             <br>
     * @param event                                     <br>
     *****************************************************************************************/
    @EventHandler(priority = EventPriority.MONITOR)
    @SuppressWarnings("deprecation")
    public void onPlayerQuit(PlayerQuitEvent event)
    {
        // faceDigMap is cleared explicitly even though it is weakly keyed. At MONITOR this runs
        // after onPlayerDisconnect on the same quit event.
        faceDigMap.remove(event.getPlayer());
        // Takes the quitting player off the energy bar.
        EnergyBar.removePlayer(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChunkUnload(ChunkUnloadEvent event)
    {
        RuneWorld world = RuneWorld.wrap(event.getWorld());

        if (world.getWorldId() != -1)
        {
            Rune ch = new Rune(event.getChunk().getX(), 0, event.getChunk().getZ(), world.getWorldId());
            if (instance.loadedChunks.contains(ch))
            {
            }
        }
    }

    /*****************************************************************************************
     * Passes the items and runes of the previous and new held slot to Runecraft_MAIN.  <br>
     *                             <br>
     * @param event                                     <br>
     *****************************************************************************************/
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerItemHeld(PlayerItemHeldEvent event)
    {
        RuneEntity player = RunecraftPlayer.wrap(event.getPlayer());

        Material itemOld;
        Material itemNew = itemOld = Material.AIR;
        List<Rune> newItemRune = new ArrayList<>();
        List<Rune> oldItemRune = new ArrayList<>();

        // getItem returns null for an empty slot, which leaves that side as AIR with an empty rune
        // list. Example: moving from a sword in slot 0 to an empty slot 1 sends the sword and its
        // runes as old, and AIR with none as new.
        if (event.getPlayer().getInventory().getItem(event.getPreviousSlot()) != null)
        {
            itemOld = event.getPlayer().getInventory().getItem(event.getPreviousSlot()).getType();
            oldItemRune = player.getSpecificSlotRunes(ActionType.TP_INV_HOLDING, event.getPreviousSlot());
        }

        if (event.getPlayer().getInventory().getItem(event.getNewSlot()) != null)
        {
            itemNew = event.getPlayer().getInventory().getItem(event.getNewSlot()).getType();
            newItemRune = player.getSpecificSlotRunes(ActionType.TP_INV_HOLDING, event.getNewSlot());
        }

        // New item and runes are passed first, then the old ones.
        instance.onInvSelectChange(player, itemNew, newItemRune, itemOld, oldItemRune);
    }

    @EventHandler(priority = EventPriority. LOWEST, ignoreCancelled = true)
    public void onPlayerDropItem(PlayerDropItemEvent event)
    {
        if (Material.ENDER_PEARL.equals(event.getItemDrop().getItemStack().getType()))
        {
        }
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event)
    {
        // Inheritance is used up only when the player respawns outside the End, not standing in an
        // end portal, with keepInventory false and while carrying an item with rune 30;
        // Boolean.FALSE.equals returns false for a null rule value.
        if (!event.getPlayer().getWorld().getEnvironment().equals(World.Environment.THE_END) &&
                !event.getPlayer().getLocation().getBlock().getType().equals(Material.END_PORTAL) &&
                Boolean.FALSE.equals(event.getPlayer().getWorld().getGameRuleValue(GameRule.KEEP_INVENTORY)) &&
                ToolRune.playerIsCarryingRune(event.getPlayer(), 30))
        {
            // Use up one item of the first Inheritance stack
            for (ItemStack item : event.getPlayer().getInventory())
            {
                if (ToolRune.itemHasRune(item, 30))
                {
                    // A stack of 3 drops to 2 and the remaining count is logged.
                    if (item.getAmount() > 1)
                    {
                        item.setAmount(item.getAmount() - 1);
                        Logger.fine(ChatColor.GOLD + event.getPlayer().getDisplayName() + ChatColor.AQUA + " has " + ChatColor.GOLD + item.getAmount() + ChatColor.AQUA + " uses left in that stack.");
                    }
                    else if (item.getAmount() == 1)
                    {
                        item.setAmount(-1);
                        Logger.fine(ChatColor.GOLD + event.getPlayer().getDisplayName() + ChatColor.AQUA + " has " + ChatColor.GOLD + item.getAmount() + ChatColor.AQUA + " uses left. Should be" + ChatColor.GOLD + "0" + ChatColor.AQUA + " in that stack.");
                    }
                    // The player is told once, whichever branch applied.
                    RunecraftPlayer.wrap(event.getPlayer()).sendMessage(ChatColor.RED + "Your Inheritance was used up.");

                    // Only the first matching stack in inventory order loses a use.
                    break;
                }
            }
        }
    }

    @EventHandler
    public void onEntitySpawn(CreatureSpawnEvent event)
    {
        String worldName = event.getEntity().getLocation().getWorld().toString();

        // Ender dragons spawning where the world's string form contains RunecraftGenesis are
        // cancelled.
        if ((worldName.contains("RunecraftGenesis")) && (event.getEntity() instanceof EnderDragon))
        {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event)
    {
        // Applies only when keepInventory is false and the player carries an item with rune 30;
        // onRespawn then takes one use from that item.
        if (Boolean.FALSE.equals(event.getEntity().getWorld().getGameRuleValue(GameRule.KEEP_INVENTORY)) &&
                ToolRune.playerIsCarryingRune(event.getEntity(), 30))
        {
            Logger.fine("Using Inheritance now!");
            // Items and levels are kept and no experience drops; the drop list is cleared too, so
            // nothing falls on the ground alongside the kept inventory.
            event.setKeepInventory(true);
            event.setKeepLevel(true);
            event.setDroppedExp(0);

            event.getDrops().clear();
        }
    }

    @EventHandler
    public void onPlayerItemBreakEvent(PlayerItemBreakEvent event)
    {
        ItemStack brokenItem = event.getBrokenItem();

        // A breaking item carrying rune 118 has its damage reset to 0 and its amount set to 1.
        if (ToolRune.itemHasRune(brokenItem, 118))
        {
            brokenItem.setDurability((short) 0);
            brokenItem.setAmount(1);
        }
    }

    @SuppressWarnings("deprecation")
    @EventHandler
    public void onVehicleMoveEvent(VehicleMoveEvent event)
    {
        // Only vehicles carrying passengers are checked.
        if (!event.getVehicle().getPassengers().isEmpty())
        {
            // Iteration holds the list's monitor, the same lock onPlayerMoveEvent takes.
            synchronized (RunePad.runePadList)
            {
                Iterator<RunePad> it = RunePad.runePadList.iterator();
                while (it.hasNext())
                {
                    RunePad rune = it.next();

                    // Only rune 80 pads in the vehicle's destination world are tested.
                    if (rune.runeID == 80 && rune.getOrigin().worldID() == RuneWorld.wrap(event.getTo().getWorld()).getWorldId())
                    {
                        double distance = new WorldXYZ(event.getTo()).distance(rune.getOrigin());
                        // A vehicle with passengers inside the field is caught when it is farther
                        // than radius - 6 from a rune 80 origin and at least 4 blocks away. Worked
                        // example: radius 20 triggers beyond 14 blocks; radius 8 would give 2, so
                        // the 4-block minimum applies.
                        if (distance > rune.getRadius() - 6 && distance >= 4.0 && RunePad.insidePadRuneField(rune, new RunecraftMob(event.getVehicle())))
                        {
                            for (Entity e : event.getVehicle().getPassengers())
                            {
                                if (e instanceof Player)
                                {
                                    // Only players whose held item differs from the pad's
                                    // toolArmorType are acted on; others ride on.
                                    if (!RunecraftPlayer.wrap((Player) e).getHeldItem().equals(rune.toolArmorType))
                                    {
                                        // Passengers are ejected from any vehicle except
                                        // minecarts, which keep them.
                                        if (!(event.getVehicle() instanceof Minecart))
                                        {
                                            event.getVehicle().eject();
                                        }

                                        // A RunecraftTask is scheduled one tick later with the
                                        // negated rune id, so -80, once for each player passenger
                                        // without the matching item.
                                        new RunecraftTask(RuneWorld.wrap(event.getFrom().getWorld()), new RunecraftMob(event.getVehicle()), -rune.runeID, rune).scheduleSync(1L);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void onPlayerMoveEvent(PlayerMoveEvent event)
    {
        // Holds the list's monitor while scanning, as onVehicleMoveEvent does.
        synchronized (RunePad.runePadList)
        {
            Iterator<RunePad> it = RunePad.runePadList.iterator();

            while (it.hasNext())
            {
                RunePad rune = it.next();

                // Only pads whose origin lies in the destination's world are considered.
                if (rune.getOrigin().worldID() == RuneWorld.wrap(event.getTo().getWorld()).getWorldId())
                {
                    // Rune 17 and 80 pads test their field; every other pad fires when the
                    // destination is within the square root of 8, about 2.83 blocks, of its
                    // origin. Example: 2 blocks over and 2 up gives 8 and fires; 3 blocks straight
                    // gives 9 and does not.
                    if (rune.runeID == 17 || rune.runeID == 80)
                    {
                        Location loc = event.getTo().clone();
                        loc.setY(rune.getOrigin().getY());

                        // The field is tested where the player moves to, level with the pad.
                        if (RunePad.insidePadRuneField(rune, new RuneDummy(new WorldXYZ(loc), event.getPlayer().getName())))
                        {
                            // The event fires on every move whose destination is inside the field,
                            // not only on first entry.
                            Bukkit.getPluginManager().callEvent(new RunePadEnterEvent(event.getPlayer(), rune));
                        }
                    }
                    else if (event.getTo().distanceSquared(rune.getOrigin()) <= 8)
                    {
                        Bukkit.getPluginManager().callEvent(new RunePadEnterEvent(event.getPlayer(), rune));
                    }
                }
            }
        }

        // Armor runes are used passively on each move while any worn piece has the Runic Armor
        // lore line.
        if (hasRunicArmor(event.getPlayer()))
        {
            RunecraftPlayer player = RunecraftPlayer.wrap(event.getPlayer());

            for (ItemStack armor : event.getPlayer().getInventory().getArmorContents())
            {
                // Every ArmorRune on every worn piece is used with TP_PASSIVE; a shortage of
                // energy is caught per rune, so the remaining runes still run.
                for (Rune armorRune : RunecraftPlayer.getRunesFromItem(armor))
                {
                    if (armorRune instanceof ArmorRune)
                    {
                        try
                        {
                            armorRune.use(player, player.getPos(), ActionType.TP_PASSIVE);
                        }
                        catch (NotEnoughRunicEnergyException e) { }
                    }
                }
            }
        }
    }

    /**
     * True as soon as any worn armor piece has a lore line equal, ignoring case, to the
     * gold-coloured Runic Armor text; empty armor slots are null and skipped.
     */
    private boolean hasRunicArmor(Player player)
    {

        for(ItemStack is : player.getInventory().getArmorContents())
        {
            if(is != null)
            {
                ItemMeta meta = is.hasItemMeta() ? is.getItemMeta() : null;
                if(meta != null && meta.hasLore())
                {
                    for(String lore : meta.getLore())
                    {
                        if(lore.equalsIgnoreCase(ChatColor.GOLD + "Runic Armor"))
                        {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @EventHandler
    public void onItemDespawnEvent(ItemDespawnEvent event)
    {
        // Items carrying rune 118 have every despawn cancelled, so they stay in the world.
        if (ToolRune.itemHasRune(event.getEntity().getItemStack(), 118))
        {
            Logger.fine("Canceling permanent item despawn at " + event.getEntity().getLocation().toString() + ".");
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onEntityDamageEvent(EntityDamageEvent event)
    {
        // final so the scheduled lambda below can capture it.
        final Entity entity = event.getEntity();

        // Lava/Fire
        if (entity instanceof Item && (
                (event.getCause() == EntityDamageEvent.DamageCause.FIRE &&
                        (entity.getLocation().getBlock().getType() == Material.FIRE || entity.getLocation().getBlock().getType() == Material.SOUL_FIRE))
                        || event.getCause() == EntityDamageEvent.DamageCause.LAVA))
        {
            // Reached for an item damaged by fire while standing in fire or soul fire, or by lava
            // from any position.
            ItemStack stack = ((Item) entity).getItemStack();

            //Permadrop.
            if (ToolRune.itemHasRune(stack, 118)) //Permadrop
            {
                // When getNearbySafeLocation returns null the item stays in place, but its damage
                // and velocity are still zeroed.
                WorldXYZ safeLocation = Teleporters.getNearbySafeLocation(new WorldXYZ(entity.getLocation()));
                WorldXYZ center = new WorldXYZ(entity.getLocation());

                // The closest player is only told where the item was moved.
                final RuneEntity closestPlayer = RuneWorld.wrap(entity.getWorld()).getClosestPlayer(center);
                if (safeLocation != null)
                {
                    if (closestPlayer != null)
                    {
                        closestPlayer.sendMessage("Item teleported to " + safeLocation);
                    }
                    entity.teleport(safeLocation);
                }

                event.setDamage(0);
                entity.setVelocity(new Vector(0, 0, 0));
                // Fire ticks are cleared in a task on the next server tick rather than at once.
                Bukkit.getScheduler().runTask(this, () -> entity.setFireTicks(0));
            }
            else
            {
                // With Permissions.fireGain on, a burning item without rune 118 is removed and
                // converted to energy for the closest player only within 10 blocks: a player 6
                // blocks away gets it, one 12 blocks away gets nothing and the item is still gone.
                if (Permissions.fireGain)
                {
                    entity.remove();

                    WorldXYZ center = new WorldXYZ(entity.getLocation());

                    final RuneEntity closestPlayer = RuneWorld.wrap(entity.getWorld()).getClosestPlayer(center);

                    if (closestPlayer != null && (center.getDistance(closestPlayer.getPos()) < 10))
                    {
                        final EnergyReservoir energyReservoir = EnergyReservoir.get(closestPlayer);
                        // The energy credited is the penalized value of the whole stack, and the
                        // player is notified of that amount.
                        final float energy = energyReservoir.addPenalizedEnergy(stack);

                        energyReservoir.notifyAddedEnergy(energy);
                    }
                }
            }
        }

        if (entity instanceof Item && (event.getCause() != EntityDamageEvent.DamageCause.FIRE &&
                entity.getLocation().getBlock().getType() != Material.FIRE || event.getCause() != EntityDamageEvent.DamageCause.LAVA))
        {
            ItemStack stack = ((Item) entity).getItemStack();

            if (ToolRune.itemHasRune(stack, 118))
            {
                event.setCancelled(true);
            }
        }

        if (entity instanceof Player)
        {
            int resistancePercent = 0;

            // Each worn piece is checked for rune 86, Endurance.
            for (ItemStack i : (((Player) entity).getInventory().getArmorContents()))
            {
                if (i != null)
                {
                    // Endurance on armor whose type isn't in runicArmor is stripped by removing
                    // its gold Endurance lore line; on runicArmor it adds 15% resistance, so four
                    // pieces give 60%.
                    if (!Runecraft_MAIN.runicArmor.contains(i.getType()) && ToolRune.itemHasRune(i, 86))
                    {
                        ItemMeta im = i.getItemMeta();
                        List<String> lore = im.getLore();
                        lore.remove(ChatColor.GOLD + "Endurance");
                        im.setLore(lore);
                        i.setItemMeta(im);
                    }
                    else if(Runecraft_MAIN.runicArmor.contains(i.getType()) && ToolRune.itemHasRune(i, 86))
                    {
                        resistancePercent += 15;
                    }
                }
            }

            // Without any Endurance resistance the damage is left untouched and no energy is
            // spent.
            if (resistancePercent > 0)
            {
                double damage = event.getDamage();

                try
                {
                    // Endurance charges energy before reducing the damage: 1500 per half of the
                    // raw damage. Worked example: damage 8 with four Endurance pieces costs 1500 *
                    // 4 = 6000 energy and becomes 8 - 8 * 0.60 = 3.2. When spending throws, the
                    // damage stays unreduced. The reservoir is charged directly, so the only
                    // notice is the throttled one below.
                    EnergyReservoir.get(RunecraftPlayer.wrap(((Player) entity).getPlayer())).spendEnergy(1500 * ((float) (damage / 2)));
                    event.setDamage(damage - damage * (resistancePercent / 100.0));
                }
                catch (NotEnoughRunicEnergyException e)
                {
                    final RunecraftPlayer player = RunecraftPlayer.wrap(((Player) entity).getPlayer());

                    // The notice is throttled per player to one every 10000 ms: shown at 0 s,
                    // suppressed at 4 s, shown again at 11 s.
                    if (!Runecraft_MAIN.getInstance().energyNoticeLast.containsKey(player.getPlayer()) ||
                            System.currentTimeMillis() - Runecraft_MAIN.getInstance().energyNoticeLast.get(player.getPlayer()) > 10000)
                    {
                        Runecraft_MAIN.getInstance().energyNoticeLast.put(player.getPlayer(), System.currentTimeMillis());

                        player.sendMessage(ChatColor.RED + "You don't have enough energy, you need " + ChatColor.GOLD + Numbers.beautify(e.getMissingEnergy()));
                    }
                }
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void OnEntityDeath(EntityDeathEvent event)
    {
        // A squid dying at an xz distance under 3 from any position rune's origin drops nothing;
        // every rune is checked under the list's monitor, and clearing the drops more than once
        // has no further effect.
        if (event.getEntity() instanceof Squid)
        {
            synchronized (Runecraft_MAIN.positionRuneList)
            {
                Iterator<PositionRune> it = Runecraft_MAIN.positionRuneList.iterator();
                PositionRune pr;
                while (it.hasNext())
                {
                    pr = it.next();

                    if ((new WorldXYZ(event.getEntity().getLocation())).xzDistance(pr.getOrigin()) < 3)
                    {
                        event.getDrops().clear();
                    }
                }
            }
        }
    }
}
