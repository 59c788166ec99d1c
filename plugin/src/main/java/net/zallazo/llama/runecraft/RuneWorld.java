package net.zallazo.llama.runecraft;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.serializable.RunecraftBlock;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.block.Skull;

public final class RuneWorld {
    /**
     * Registered worlds by world id
     */
    public static final Map<Integer, RuneWorld> worlds = new HashMap<>();
    public static final HashMap<World, RuneWorld> wrappedWorlds = new HashMap<>();

    private final World bukkitWorld;
    private Integer worldId = null;

    public static RuneWorld defaultWorld(){
        // The first world in the server's list.
        return wrap(Runecraft.self.getServer().getWorlds().get(0));
    }

    public static RuneWorld wrap(World world){
        // One wrapper per Bukkit world; the first wrap also registers it, which reads or creates
        // its world.id file.
        RuneWorld wrapper = wrappedWorlds.get(world);
        if(wrapper == null){
            wrapper = new RuneWorld(world);
            wrappedWorlds.put(world, wrapper);
            registerWorld(wrapper);
        }
        return wrapper;
    }

    private RuneWorld(World world){
        bukkitWorld = world;
    }

    /**
     * Randomly generates new worldID
     *
     * @return a new world id.
     */
    private static int generateNewWorldID() {
        // Range is 0 to 0x3FFFFFFF, so a generated id can never equal the -1 "generate" sentinel
        // used by setWorldId and registerWorld.
        return Runecraft_MAIN.rand.nextInt(0x40000000);
    }

    /**
     * @param id world id
     * @return <code>RuneWorld</code> with the requested id, may be
     * <code>null</code>
     */
    public static RuneWorld getWorldById(int id) {
        return getWorldById(id, /* error if not found */true);
    }

    /**
     * @param id world id
     * @return <code>RuneWorld</code> with the requested id, may be
     * <code>null</code>
     */
    public static RuneWorld getWorldById(int id, boolean printError) {
        RuneWorld runeWorld = worlds.get(id);
        if (runeWorld == null && printError)
            Logger.console(Level.SEVERE, id + " World ID is not registered!  Runes in this world will not be loaded.");
        return runeWorld;
    }

    /**
     * Registers a world by its id, generating the id if necessary.
     */
    static void registerWorld(RuneWorld world) {
        synchronized (worlds) {
            int id = world.getWorldId();
            // getWorldId only yields -1 when world.id itself stores -1, since generated ids are
            // never negative; that value is replaced here and -1 is never registered.
            if (id == -1)
                id = world.setWorldId(-1);
            if ((id != -1))
                worlds.put(id, world);
        }
    }

    public World getWorld(){ return bukkitWorld; }

    /**
     * Retrieves the list of players in range, based on x, y, z of the center,
     * and the threshold range.
     */
    public List<RuneEntity> getPlayersInRange(WorldXYZ center, int radius) {
        List<RuneEntity> out = new ArrayList<>();
        for (RuneEntity player : this.getPlayers()) {
            Location location = player.getPlayer().getLocation();
            // Strict comparison, so a player exactly radius away is excluded; players in other
            // worlds are out of range.
            if (location.getWorld() == center.getWorld() && location.distance(center) < radius) {
                out.add(player);
            }
        }
        return out;
    }

    public RuneEntity getClosestPlayer(WorldXYZ center){
        // Any online player counts, and null is returned when nobody is online.
        Collection<? extends Player> allPlayers = Bukkit.getOnlinePlayers();
        if (allPlayers.size() == 0)
            return null;

        Iterator<? extends Player> iterator = allPlayers.iterator();
        RuneEntity closestPlayer = RunecraftPlayer.wrap(iterator.next());
        double closestDistance = center.getDistance(closestPlayer.getPos());

        while (iterator.hasNext()) {
            RuneEntity player = RunecraftPlayer.wrap(iterator.next());
            double distance = center.getDistance(player.getPos());
            if (distance < closestDistance && !player.isDead()) {
                closestPlayer = player;
                closestDistance = distance;
            }
        }
        return closestPlayer;
    }

    /**
     * Gets all online players.
     * @return An array of RuneEntities
     */
    public static RuneEntity[] getPlayers() {
        Collection<? extends Player> players = Bukkit.getOnlinePlayers();
        // A snapshot sized when called; players joining or leaving afterwards are not reflected.
        RuneEntity[] result = new RuneEntity[players.size()];

        int i = 0;
        for (Player player : players)
            result[i++] = RunecraftPlayer.wrap(player);

        return result;
    }

    /**
     * Gets all living entities and vehicles within the given range.
     * @return An array of RuneEntities
     */
    public RuneEntity[]  getMobs(int x, int y, int z, int xr, int yr, int zr, boolean getplayers) {
        List<RuneEntity> out = new ArrayList<>();
        // Steps one chunk at a time from the chunk of the +x and +z edges to that of the -x and -z
        // edges; >> 4 gives the chunk index, e.g. 120 >> 4 = 7 and -1 >> 4 = -1.
        for(int xi = (x + xr) >> 4; xi >= (x - xr) >> 4; xi--) {
            for(int zi = (z + zr) >> 4; zi >= (z - zr) >> 4; zi--) {
                for(Entity e : bukkitWorld.getChunkAt(xi, zi).getEntities()) {
                    if(e instanceof LivingEntity || e instanceof Vehicle) {
                        Location l = e.getLocation();
                        double ox = l.getX();
                        double oy = l.getY();
                        double oz = l.getZ();
                        // The box test is strict, so an entity exactly xr, yr or zr away is
                        // excluded.
                        if(Math.abs(x - ox) < xr &&  Math.abs(y - oy) < yr && Math.abs(z - oz) < zr) {
                            // Each non-player gets a new RunecraftMob on every call; players are
                            // added only when getplayers is true.
                            if(!(e instanceof Player))
                                out.add(new RunecraftMob(e));
                            else if (getplayers) out.add(RunecraftPlayer.wrap((Player) e));
                        }
                    }
                }
            }
        }
        return out.toArray(new RuneEntity[out.size()]);
    }

    public String getName() {
        return bukkitWorld.getName();
    }

    /**
     * Gets the RuneWorld's id number based off the <code>worldDirectory</code>.
     * If one doesn't yet exist, it is generated in the corresponding
     * <code>worldDirectory</code> and stored until the world folder is deleted.
     */
    public int getWorldId() {
        // The id is read from disk once and then cached in worldId.
        if (worldId == null) try {
            Logger.console("Checking" + getWorldFolder());
            try(FileInputStream in = new FileInputStream(new File(getWorldFolder(), "world.id"))) {
                Properties properties = new Properties();
                properties.load(in);
                worldId = Integer.parseInt(properties.getProperty("id"));
                Logger.console("Found: " + worldId);
            }
        } catch (NumberFormatException | FileNotFoundException ignored) {
        } catch (IOException e) { e.printStackTrace(); }
        // A missing file, a missing or non-numeric "id" property, or any other read error all end
        // here, so a fresh id is generated and written over world.id.
        return worldId == null ? setWorldId(-1) : worldId;
    }

    /**
     * Sets the worldID of the RuneWorld.
     * @param id The world id, if specified as <code>-1</code>, a <code>new</code> id will be generated.
     * @return The new world ID
     */
    public int setWorldId(int id) {
        if (id == -1) // Authorize world id to autogenerate
            Logger.console("World '" + getName() + "': new id " + (id = generateNewWorldID()));
        try {
            // The id is kept in memory before the write, so a failed write still leaves this
            // wrapper with a usable id until restart.
            worldId = id;
            FileOutputStream out = new FileOutputStream(new File(getWorldFolder(), "world.id"));
            try {
                Properties p = new Properties();
                p.setProperty("id", id + "");
                p.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return id;
    }

    public File getWorldFolder() {
        return bukkitWorld.getWorldFolder();
    }

    public int getMaxY() {
        return getWorld().getMaxHeight();
    }

    public int getMinY() {
        return getWorld().getMinHeight();
    }

    public Material getBlockType(int x, int y, int z) {
        return bukkitWorld.getBlockAt(x,y,z).getType();
    }

    public Material getBlockType(WorldXYZ location) {
        return bukkitWorld.getBlockAt(location).getType();
    }

    @Deprecated
    public int getMeta(int x, int y, int z) {
        // Legacy numeric data value of the block.
        return bukkitWorld.getBlockAt(x, y, z).getData();
    }

    public int getHighestOpaqueBlock(int x, int z) {
        // Scans from getMaxHeight down to y = 1 and returns the first occluding block.
        for(int i = bukkitWorld.getMaxHeight(); i >=1; i--)
            if(bukkitWorld.getBlockAt(x, i, z).getType().isOccluding())
                return i;
        // Sentinel for a column with no occluding block, one above the scan start.
        return bukkitWorld.getMaxHeight() + 1;
    }

    public void setBlock(int x, int y, int z, Material block) {
        bukkitWorld.getBlockAt(x,y,z).setType(block);
    }

    public void setBlock(int x, int y, int z, Material blockID, RuneEntity entity) {
        BlockState oldState = bukkitWorld.getBlockAt(x,y,z).getState();
        setBlock(x, y, z, blockID);
        if (entity instanceof RunecraftPlayer)
            ((RunecraftPlayer)entity).placeBlockEvent(bukkitWorld.getBlockAt(x,y,z), oldState);
    }

    public void setMeta(int x, int y, int z, BlockData blockData) {
        bukkitWorld.getBlockAt(x,y,z).setBlockData(blockData);
    }

    /**
     * Sets the type and data of a block.
     */
    public void setBlockMeta(int x, int y, int z, Material b, BlockData d) {
        // The type is set before the data, so d is applied on top of the new type.
        bukkitWorld.getBlockAt(x,y,z).setType(b);
        bukkitWorld.getBlockAt(x,y,z).setBlockData(d);
    }

    /**
     * Modifies a block without triggering a physics event.
     */
    public void modifyBlockNoPhysics(int x, int y, int z, Material b, int data) {
        // The false flag suppresses the physics update for the type change.
        bukkitWorld.getBlockAt(x,y,z).setType(b, false);

        // Only fluids use data, as their Levelled level; it is written back, also without physics,
        // because getBlockData returns a copy.
        if(b == Material.WATER || b == Material.LAVA) {
            BlockData bd = bukkitWorld.getBlockAt(x,y,z).getBlockData();
            ((Levelled)bd).setLevel(data);
            bukkitWorld.getBlockAt(x,y,z).setBlockData(bd, false);
        }
    }

    /**
     * Modifies a block without triggering a physics event.
     */
    public void modifyBlockNoPhysics(int x, int y, int z, Material b) {
        bukkitWorld.getBlockAt(x,y,z).setType(b,false);
    }

    /**
     * Drops an item at the center of a block.
     * @param itemID <code>Material</code> of item to be dropped.
     */
    public void dropItem(double x, double y, double z, Material itemID, int quantity, short meta) {
        // Air or a non-positive quantity drops nothing.
        if((itemID == Material.AIR) || !(quantity > 0))
            return;
        ItemStack itm = new ItemStack(itemID, quantity);
        // The 0.5 offsets centre the drop on the block in x and z; y is used as given.
        bukkitWorld.dropItemNaturally(new Location(bukkitWorld, x + 0.5, y, z + 0.5), itm);
    }

    public void dropItem(double x, double y, double z, ItemStack item, String rune) {
        if(item == null || !(item.getAmount() > 0))
            return;

        // The item's lore is replaced by a single gold line naming the rune, and the caller's
        // ItemStack itself is modified.
        ItemMeta im = item.getItemMeta();
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GOLD + rune);
        im.setLore(lore);
        item.setItemMeta(im);
        bukkitWorld.dropItemNaturally(new Location(bukkitWorld, x + 0.5, y, z + 0.5), item);
    }

    /**
     * <p>Tests whether a player can place a block at a location</p>
     *
     * @param player <code>RuneEntity</code> of the player to test
     * @param location <code>WorldXYZ</code> of the location of the block
     * @param materialData <code>Material</code> object representing the block
     * @return <code>boolean</code> denoting whether placement is allowed
     */
    public boolean canPlaceBlock(RuneEntity player, WorldXYZ location, Material materialData) {
        Block placed = location.getBlock();
        BlockState replaced = location.getBlockState();
        // The block below is given as the block placed against.
        Block against = location.offset(Vector3.DOWN).getBlock();
        ItemStack item = new ItemStack(materialData, 1);

        BlockPlaceEvent event;
        if (player.isPlayer()) {
            event = new BlockPlaceEvent(placed, replaced, against, item, player.getPlayer(), true, EquipmentSlot.HAND);
        }else{
            // Non-player entities fire the event with no player.
            event = new BlockPlaceEvent(placed, replaced, against, item, null, true, EquipmentSlot.HAND);
        } 

        // Plugins listening for BlockPlaceEvent decide; a cancel means placement is not allowed.
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    /**
     * <p>Tests whether a <code>RuneEntity</code> can break a block at a given location</p>
     *
     * @param player <code>RuneEntity</code> of the player
     * @param location <code>WorldXYZ</code> of the block
     * @return whether to allow the block break
     */
    public boolean tryBlockBreak(RuneEntity player, WorldXYZ location) {
        if (player instanceof RunecraftPlayer)
            return tryBlockBreak((RunecraftPlayer)player, location.getBlock());

        // Non-player entities are checked with a null player and testing left false.
        RunecraftBlockBreak event = new RunecraftBlockBreak(location.getBlock(), null);
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    /**
     * <p>Tests whether a <code>RuneEntity</code> can place a block at a given location</p>
     *
     * @param player <code>RuneEntity</code> of the player
     * @param location <code>WorldXYZ</code> of the block
     * @param oldState The old <code>BlockState</code>
     * @return whether to allow the block placement
     */
    public boolean tryBlockPlace(RuneEntity player, WorldXYZ location, BlockState oldState) {
        if (player instanceof RunecraftPlayer)
            return tryBlockPlace((RunecraftPlayer)player, location.getBlock(), oldState);

        // Like the RunecraftPlayer overload, with an air item standing for the placed block.
        RunecraftBlockPlace event = new RunecraftBlockPlace(location.getBlock(), oldState, location.getBlock(), new ItemStack(Material.AIR), player.getPlayer(), true, null);
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    /**
     * <p>Tests whether a <code>RunecraftPlayer</code> can place a block at a given location</p>
     *
     * @param pl   <code>RunecraftPlayer</code> of the player
     * @param block <code>Block</code> of the block
     * @param oldState The old <code>BlockState</code>
     * @return whether to allow the block placement
     */
    public boolean tryBlockPlace(RunecraftPlayer pl, Block block, BlockState oldState) {
        RunecraftBlockPlace event = new RunecraftBlockPlace(block, oldState, block, new ItemStack(Material.AIR), pl.getPlayer(), true, null);
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    /**
     * <p>Tests whether a <code>RunecraftPlayer</code> can break a block at a given location</p>
     * @param pl  <code>RunecraftPlayer</code> of the player within a specific world
     * @param block <code>Block</code> of the block
     * @return whether to allow the block break
     */
    protected boolean tryBlockBreak(RunecraftPlayer pl, Block block) {
        RunecraftBlockBreak event = new RunecraftBlockBreak(block, pl.getPlayer(), true);
        Bukkit.getPluginManager().callEvent(event);
        // A listener may cancel the event yet still call setAllowed(true); that override wins and
        // the break is permitted.
        return !event.isCancelled() || event.isAllowed();
    }

    /**
     * Metadata handler so that it can be OK to erase useless values.
     * @param blockID <code>BlockID</code> of the material being checked.
     * @param meta Meta value of the block
     * @return A <code>short</code> representing the meta value, if it is useful, or <code>0</code> if not useful.
     */
    @Deprecated
    public static short getOnlyValuableMeta(int blockID, byte meta) {

        // Takes legacy numeric block ids; listed ids keep their meta, all others collapse to 0 so
        // their variants compare equal.
        switch (blockID) {
            // Damaged elements:
            case 5: // Wooden Planks
            case 18: // Oak Leaves
            case 24: // Sandstone
            case 38: // Flower
            case 59: // Wheat Plant
            case 126: // Wooden Slab
            case 154: // Hopper
            case 155: // Quartz Block
            case 17: // Logs
            case 162: // Wood
            case 161:
            case 43: // Slab
            case 159: // Stained Clay
            case 158: // Wood Slab
            case 23: // Dispenser
            case 6: // Sapling
            case 35: // Colored Wool
            case 31: // Tallgrass
            case 160: // Stained Glass Pane
            case 95: // Locked Chest
            case 97: // Silverfish Block
            case 98: // Stone Bricks
            case 175: // Tall Flower
                return meta;

            // Orientation:
            case 144: // Mob head
            case 139: // Cobblestone Wall
            case 140: // Flower Pot
            case 145: // Anvil
            case 171: // Carpet
            case 115:
            case 44: // Single Stone Slab
                return meta;

            default:
                return 0;
        }
    }

    /**
     * Simulates breaking a block naturally. (With applied item interaction, etc.)
     */
    public boolean breakBlockAndDrop(RuneEntity player, int x, int y, int z) {
        Block b = bukkitWorld.getBlockAt(x,y,z);
        // Drops are computed as if mined with the entity's main-hand item; the entity must be a
        // player, and the result is always true.
        b.breakNaturally(player.getPlayer().getInventory().getItemInMainHand());
        return true;
    }

    public long getWorldTime() {
        return bukkitWorld.getTime();
    }

    public void setWorldTime(long time) {
        bukkitWorld.setTime(time);
    }

    public boolean isChunkLoaded(int x, int z) {
        // Takes block coordinates and converts them to chunk coordinates.
        return bukkitWorld.isChunkLoaded(x >> 4, z >> 4);
    }

    public boolean isChunkLoaded(WorldXYZ location) {
        return bukkitWorld.isChunkLoaded(location.x() >> 4, location.z() >> 4);
    }

    /**
     * Loads the chunk containing the given block coordinates.
     */
    public void forceChunkLoad(int x, int z) {
        // x and z are block coordinates, shifted to a chunk index.
        bukkitWorld.loadChunk(x >> 4, z >> 4);
    }

    public void spawnBoat(int x, int y, int z, Material type) {
        Location loc = new Location(bukkitWorld, x + 0.5, y, z + 0.5);
        // Each wood makes its own kind of boat entity.
        EntityType typeForBoat;
        if(type == Material.ACACIA_LOG)
            typeForBoat = EntityType.ACACIA_BOAT;
        else if(type == Material.BIRCH_LOG)
            typeForBoat = EntityType.BIRCH_BOAT;
        else if(type == Material.DARK_OAK_LOG)
            typeForBoat = EntityType.DARK_OAK_BOAT;
        else if(type == Material.JUNGLE_LOG)
            typeForBoat = EntityType.JUNGLE_BOAT;
        else if(type == Material.OAK_LOG)
            typeForBoat = EntityType.OAK_BOAT;
        else
            typeForBoat = EntityType.SPRUCE_BOAT;
        bukkitWorld.spawnEntity(loc, typeForBoat);
    }

    public void spawnArrow(RuneEntity pl, float force, float spread, boolean isLootable) {
        Location eyeLocation = pl.getPlayer().getEyeLocation();
        Arrow arrow = getWorld().spawnArrow(eyeLocation, eyeLocation.getDirection(), force, spread);
        arrow.setPickupStatus(isLootable ? AbstractArrow.PickupStatus.ALLOWED : AbstractArrow.PickupStatus.DISALLOWED);
        // Makes the player the arrow's shooter.
        arrow.setShooter(pl.getPlayer());
    }

    public String[] readSign(int x, int y, int z) {
        BlockState state = bukkitWorld.getBlockAt(x,y,z).getState();
        // Always four entries, left empty when the block is not a sign.
        String[] results = {"","","",""};
        if(state instanceof Sign) {
            Sign sign = (Sign) state;
            results[0] = sign.getLine(0);
            results[1] = sign.getLine(1);
            results[2] = sign.getLine(2);
            results[3] = sign.getLine(3);
        }
        return results;
    }

    public boolean unloadsChunkInMemory(int x, int z) {
        // This is only a request; the return is whether the chunk is still loaded right
        // afterwards, so true means it has not unloaded yet.
        bukkitWorld.unloadChunkRequest(x >> 4, z >> 4);
        return bukkitWorld.isChunkLoaded(x >> 4, z >> 4);
    }

    /**
     * <p>Returns the <code>RuneEntity</code> of a player by their username.</p>
     * <p> Players that log on or off shortly after this method is called may
     * not have their player returned correctly.</p>
     *
     * @param username The display name of the player on whom to search.
     * @return The <code>RuneEntity</code> of the player being searched for.
     */
    public static RuneEntity getPlayerByDisplayName(String username) {
        for (RuneEntity pl : getPlayers())
            if (username.equalsIgnoreCase(pl.getName()))
                return pl;
        return null;
    }

    /**
     * <p>Sets the weather on the world</p>
     *
     * @param weather The type of weather to set, <b>0</b> = Clear, <b>1</b> = Rain, <b>2</b> = Thunderstorm
     */
    public void setWeather(int weather) {
        // Values outside 0 to 2 leave the weather unchanged.
        if(weather >= 0 && weather <= 2){
            switch (weather) {
                case 0:
                    // Duration 1 tick makes the clear state expire almost at once.
                    bukkitWorld.setWeatherDuration(1);
                    bukkitWorld.setThundering(false);
                    bukkitWorld.setThunderDuration(1);
                    bukkitWorld.setStorm(false);
                    break;
                case 1:
                    // 24000 ticks is one in-game day.
                    bukkitWorld.setWeatherDuration(24000);
                    bukkitWorld.setThundering(false);
                    bukkitWorld.setThunderDuration(1);
                    bukkitWorld.setStorm(true);
                    break;
                case 2:
                    bukkitWorld.setWeatherDuration(24000);
                    bukkitWorld.setThundering(true);
                    bukkitWorld.setThunderDuration(24000);
                    bukkitWorld.setStorm(true);
                    break;
            }
        }
    }

    public void lightningStrike(WorldXYZ location) {
        bukkitWorld.strikeLightning(location);
    }

    public RuneBlock getBlock(int x, int y, int z) {
        Block b = bukkitWorld.getBlockAt(x,y,z);
        return new RunecraftBlock(b);
    }

    public RuneBlock getBlock(WorldXYZ location) {
        Block b = bukkitWorld.getBlockAt(location);
        return new RunecraftBlock(b);
    }

    public RuneItem getItem(Material id, int data, int amount) {
        return new RunecraftItem(id, data, amount);
    }

    public void Explode(WorldXYZ landing, float force, boolean real) {
        // setFire is false; real is passed as the break-blocks flag.
        bukkitWorld.createExplosion(landing.x(), landing.y(), landing.z(), force, false, real);
    }

    public void setSkullFacing(int x, int y, int z, int ordinal) {
        BlockFace bf = BlockFace.NORTH;
        BlockState b = bukkitWorld.getBlockAt(x,y,z).getState();
        // Leaves the block untouched and only logs when it is not a head.
        if(b.getType() != Material.PLAYER_HEAD && !(b instanceof Skull)) {
            Logger.fine(ChatColor.RED + "Block [" + ChatColor.GOLD + b.getType() + ChatColor.RED + "] at [" + ChatColor.GOLD + x + "," + y + "," + z + ChatColor.RED + "] is not a skull");
            return;
        }
        // Ordinals 0 to 32 map onto the 16 compass faces, two ordinals per face, from west (0 and
        // 32) through north (8) and east (16) to south (24); any other value keeps the NORTH default.
        switch(ordinal){
            case 32:
            case 0 :
            case 1 : bf = BlockFace.WEST; break;
            case 2 :
            case 3 : bf = BlockFace.WEST_NORTH_WEST; break;
            case 4 :
            case 5 : bf = BlockFace.NORTH_WEST; break;
            case 6 :
            case 7 : bf = BlockFace.NORTH_NORTH_WEST; break;
            case 8 :
            case 9 : bf = BlockFace.NORTH; break;
            case 10:
            case 11: bf = BlockFace.NORTH_NORTH_EAST; break;
            case 12:
            case 13: bf = BlockFace.NORTH_EAST; break;
            case 14:
            case 15: bf = BlockFace.EAST_NORTH_EAST; break;
            case 16:
            case 17: bf = BlockFace.EAST; break;
            case 18:
            case 19: bf = BlockFace.EAST_SOUTH_EAST; break;
            case 20:
            case 21: bf = BlockFace.SOUTH_EAST; break;
            case 22:
            case 23: bf = BlockFace.SOUTH_SOUTH_EAST; break;
            case 24:
            case 25: bf = BlockFace.SOUTH; break;
            case 26:
            case 27: bf = BlockFace.SOUTH_SOUTH_WEST; break;
            case 28:
            case 29: bf = BlockFace.SOUTH_WEST; break;
            case 30:
            case 31: bf = BlockFace.WEST_SOUTH_WEST; break;
        }

        org.bukkit.block.Skull s = (org.bukkit.block.Skull)b;
        s.setRotation(bf);
        // Forced update without applying physics to neighbours.
        s.update(true, false);
    }

    public World unwrap(){ return bukkitWorld; }
}
