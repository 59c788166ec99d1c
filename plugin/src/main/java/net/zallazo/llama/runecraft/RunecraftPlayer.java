package net.zallazo.llama.runecraft;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.MaterialNotRegistered;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.energy.Tiers;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.runes.RuneRegistry;
import net.zallazo.llama.runecraft.runes.ToolRune;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.util.Vector;

public final class RunecraftPlayer extends RunecraftMob implements RuneEntity {

    /**
     * Each call builds a new wrapper, so equals and hashCode compare by player UUID, not identity.
     */
    public static RunecraftPlayer wrap(Player player) {
        return new RunecraftPlayer(player);
    }

    private RunecraftPlayer(Player player) {
        super(player);
    }

    /**
     * Break a block, no drops.
     */
    @Override
    public boolean clearBlock(WorldXYZ location, Rune info) throws NotEnoughRunicEnergyException {
        // The permission and air checks come before any energy is spent, so a denied or empty
        // block costs nothing.
        if (Permissions.blockAlterationDenied(this, location, info)) {
            return false;
        }

        // Do nothing if the block is air.
        if (location.getMaterial() == Material.AIR) {
            return false;
        }

        // Minimum energy cost

        final float cost = 16.0f;

        // If spending throws, the block is left untouched.
        Energy.spendPlayerEnergy(this, cost);
        // Break the block
        breakBlockEvent(location.getBlock());
        return location.setBlockAndUpdate(Material.AIR);
    }

    /**
     * Break a block and perform all the drops.
     */
    @Override
    public boolean breakBlockAndDrop(WorldXYZ location, Rune info) throws NotEnoughRunicEnergyException {

        // Check for special blocks
        boolean silkSensitive = Tiers.silkBlocks.contains(location.getMaterial());
        boolean fortuneSensitive = Tiers.fortuneBlocks.contains(location.getMaterial());

        // No silk logic here, this is just setup
        ItemStack itemInHand = getPlayer().getInventory().getItemInMainHand();
        // Drops must be computed before clearBlock turns the block to air; afterwards the block
        // would yield nothing.
        Collection<ItemStack> drops = location.getBlock().getDrops(itemInHand);

        // Check blocks with inventories
        if (Runecraft_MAIN.shulkerBoxes.contains(location.getBlock().getType()))
            return false;

        // Do the fortune
        if (fortuneSensitive && itemInHand.containsEnchantment(Enchantment.FORTUNE) && !drops.isEmpty()) {
            // Extra fortune drops are copies of the first computed drop only, each a separate
            // clone.
            ItemStack template = drops.iterator().next();
            for (int i = 0; i < additionalFortuneDrops(); i++) {
                drops.add(template.clone());
            }
        }

        boolean successful;
        if (silkSensitive && itemInHand.containsEnchantment(Enchantment.SILK_TOUCH)) {
            ItemStack drop = new ItemStack(location.getMaterial(), 1);
            // With silk touch on a listed block, the block itself is dropped instead of the
            // computed drops, and only if clearing succeeded. Drops land at the player's location,
            // not the block's.
            successful = clearBlock(location, info);
            if (successful) {
                new WorldXYZ(getPlayer().getLocation()).dropItem(drop);
            }
        } else {
            // Clear the block.
            successful = clearBlock(location, info);

            // If successful, drop items
            if (successful) {
                for (ItemStack drop : drops) {
                    new WorldXYZ(getPlayer().getLocation()).dropItem(drop);
                }
            }
        }
        return successful;

    }

    public void breakBlockEvent(Block block) {

        Bukkit.getPluginManager().callEvent(new RunecraftBlockBreak(block, getPlayer()));

    }

    public void placeBlockEvent(Block currentBlock, BlockState oldState) {
        // Notify other plugins
        Bukkit.getPluginManager().callEvent(new RunecraftBlockPlace(currentBlock, oldState,
                currentBlock, getItemStackInSlot(getHeldItemSlotNumber()), getPlayer(), true, null));
    }

    /**
     * checks how many times you get a fortune
     */
    public int additionalFortuneDrops() {
        int fortuneLevel = getPlayer().getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.FORTUNE);

        Random ran = new Random();
        // nextInt(fortuneLevel + 2) - 1 ranges from -1 to fortuneLevel, and -1 is clamped to 0.
        // Example: Fortune III rolls 0..4, giving -1..3, so no extra drop has a 2 in 5 chance and
        // 1, 2 or 3 extra drops each have a 1 in 5 chance.
        int additionalDrops = ran.nextInt(fortuneLevel + 2) - 1;
        if (additionalDrops < 0) {
            additionalDrops = 0;
        }
        return additionalDrops;
    }

    /**
     * Place a block and calculate energy correctly.
     */
    @Override
    public boolean placeBlock(WorldXYZ location, Rune info, Material materialData, boolean physics) throws NotEnoughRunicEnergyException {
        return placeBlock(location, info, materialData, physics, true);
    }

    /**
     * Place a block and calculate energy correctly.
     */
    @Override
    public boolean placeBlock(WorldXYZ location, Rune info, Material materialData, boolean physics, boolean doFacing) throws NotEnoughRunicEnergyException {
        if (Permissions.blockAlterationDenied(this, location, info)) {
            return false;
        }

        Material itemType = materialData;

        // Energy cost of the block
        float cost = 0f;

        try {
            // Placing AIR costs the same flat 16 as clearBlock. An unregistered material fails
            // before any energy is spent.
            cost = itemType == Material.AIR ? 16.0f : Tiers.getSafeEnergy(materialData);
        } catch (MaterialNotRegistered e) {
            return false;
        }

        // Do not replace the same block, blocks above tier 3 or chests
        if (location.getMaterialData().equals(materialData) || Tiers.getTier(location.getMaterialData()) > 3 || location.getMaterial() == Material.CHEST || location.getMaterial() == Material.TRAPPED_CHEST) {
            return false;
        }

        // Check permission node
        if (!Permissions.creationAllowed(itemType)) {
            sendMessage(ChatColor.RED + "Creation of " + ChatColor.GOLD + itemType.name() + ChatColor.RED + " is not allowed.");
            return false;
        }

        // Check chests
        if (!canPlaceChest(location, itemType)) {
            return false;
        }

        // Use energy after we validate the player can place block
        Energy.spendPlayerEnergy(this, cost);

        // The old state is captured before the change so the place event can report it.
        BlockState oldState = location.getBlock().getState();

        if (physics) {// Block update
            location.setBlockAndUpdate(materialData);
        } else {
            location.setBlockNoPhys(materialData);
        }

        // Notify other plugins
        Block newBlock = location.getBlock();

        placeBlockEvent(newBlock, oldState);

        return true;
    }

    /**
     * Place a block from an item.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean placeItemAsBlock(WorldXYZ location, Rune info, ItemStack item, boolean physics, boolean doFacing) throws NotEnoughRunicEnergyException {
        Material materialData = item.getType();

        // String is placed as tripwire
        if (materialData == Material.STRING) {
            materialData = Material.TRIPWIRE;
        }
        // Items that are not blocks are placed as air
        if (!materialData.isBlock()) {
            // A non-block item clears the target and costs the flat AIR price.
            materialData = Material.AIR;
        }
        if (Permissions.blockAlterationDenied(this, location, info)) {
            return false;
        }

        // Get the correct facing for directional blocks
        BlockFace face = getAccurateFacing(location, materialData, doFacing);

        float cost = 0f;

        try {
            // The cost comes from the whole item stack, not just its material.
            cost = materialData == Material.AIR ? 16.0f : Tiers.getSafeEnergy(item);
        } catch (MaterialNotRegistered e) {
            return false;
        }

        // Do not replace the same block, blocks above tier 3, chests or end portals
        if (location.getMaterial().equals(materialData) || Tiers.getTier(location.getMaterial()) > 3
                || (location.getMaterial() == Material.CHEST || location.getMaterial() == Material.TRAPPED_CHEST)
                || location.getMaterial() == Material.END_PORTAL) {
            return false;
        }

        // Check permission node
        if (!Permissions.creationAllowed(materialData)) {
            sendMessage(ChatColor.RED + "Creation of " + ChatColor.GOLD + materialData.name() + ChatColor.RED + " is not allowed.");
            return false;
        }
        // Check chests
        if (!canPlaceChest(location, materialData)) {
            return false;
        }

        BlockState oldState = location.getBlockState();

        // Rune 33 alone may place materials above tier 3. This is checked before energy is spent.
        if (Tiers.getTier(materialData) > 3 && !(info.runeID == 33)) {
            sendMessage(ChatColor.RED + "You must use an Advanced Transmutation tool to transmute materials" +
                    " that are higher than Tier 3.");
            return false;
        }

        // Use energy after the placement has been validated
        Energy.spendPlayerEnergy(this, cost);

        // Place the block.
        location.setType(materialData, physics);


        //If the item is a container, clear rune lore and unbreakability from its contents.
        if (item.getItemMeta() instanceof BlockStateMeta) {
            BlockStateMeta blockMeta = (BlockStateMeta) item.getItemMeta();
            if (blockMeta.getBlockState() instanceof InventoryHolder) {
                InventoryHolder inventoryHolder = (InventoryHolder) blockMeta.getBlockState();
                BlockState blockState = location.getBlockState();

                ItemStack[] inv = inventoryHolder.getInventory().getContents();
                int count = 0;

                for (ItemStack i : inv) {
                    //If current item has lore
                    if (i != null && i.getItemMeta().hasLore()) {
                        ItemMeta meta = i.getItemMeta();

                        //Check lore to find innate modifiers that are related to a rune. If the rune is in a container, remove the modifiers.
                        for (String lore : meta.getLore()) {
                            if (lore.contains("Ankheg Armor"))
                                meta.removeAttributeModifier(Attribute.ARMOR_TOUGHNESS);
                            if (lore.contains("Dragon Heart"))
                                meta.removeAttributeModifier(Attribute.MAX_HEALTH);
                        }

                        //Reset lore to null.
                        meta.setLore(null);
                        i.setItemMeta(meta);
                    }

                    //Clear unbreakability from the item.
                    if (i != null && i.getItemMeta().isUnbreakable()) {
                        ItemMeta im = i.getItemMeta();
                        im.setUnbreakable(false);
                        i.setItemMeta(im);
                        if (i.getDurability() < 0)
                            i.setDurability(i.getType().getMaxDurability());
                    }

                    //Delete invalid items from the container: ores, potions, spawners, wither skeleton skulls, tiered items without energy and items whose creation is not allowed.
                    if (i != null && i.getType() != null && (i.getType().equals(Material.COAL_ORE) || i.getType().equals(Material.REDSTONE_ORE) || i.getType().equals(Material.LAPIS_ORE) || i.getType().equals(Material.NETHER_QUARTZ_ORE) || i.getType().equals(Material.IRON_ORE) || i.getType().equals(Material.GOLD_ORE) || i.getType().equals(Material.DIAMOND_ORE) || i.getType().equals(Material.EMERALD_ORE)
                            || i.getType().equals(Material.POTION) || i.getType().equals(Material.LINGERING_POTION) || i.getType().equals(Material.SPLASH_POTION) || i.getType().equals(Material.SPAWNER) || i.getType().equals(Material.WITHER_SKELETON_SKULL) || ((Tiers.getEnergy(i.getType()) == 0) && (Tiers.getTier(i.getType()) > 0) || !Permissions.creationAllowed(i.getType())))) {
                        i.setType(Material.AIR);
                    }

                    //Items above tier 3 require the Advanced Transmutation tool.
                    if (i != null && i.getType() != null && Tiers.getTier(i.getType()) > 3 && !(info.runeID == 33)) {
                        count++;
                        i.setType(Material.AIR);
                    }
                }


                // blockState was read after setType, so it is the placed container, and the
                // cleaned array is written into its inventory rather than the item's.
                blockState.update(true, false);
                ((InventoryHolder) blockState).getInventory().setContents(inv);

                //If items above tier 3 were removed, inform the player.
                if (count > 0) {
                    sendMessage(ChatColor.RED + "You must use an Advanced Transmutation tool to transmute materials" +
                            " that are higher than Tier 3.");
                }

            }
        }

        // Rotate the block's facing (if supported: a standing torch has none)
        if (face != BlockFace.SELF && location.getBlock().getBlockData() instanceof Directional) {
            BlockData data = location.getBlock().getBlockData();
            ((Directional) data).setFacing(face);
            location.getBlock().setBlockData(data);
            location.getBlockState().update();
        }

        // Notify other plugins
        Bukkit.getPluginManager().callEvent(new BlockPlaceEvent(location.getBlock(), oldState,
                location.getBlock(), new ItemStack(Material.AIR), getPlayer(), true, null));

        return true;
    }

    private BlockFace getAccurateFacing(WorldXYZ location, Material material, boolean doFacing) {
        // Update player look direction for torch material
        if (doFacing && (material == Material.TORCH
                || material == Material.REDSTONE_TORCH)) {
            // For torches the result is the opposite of the clicked face, so the torch points away
            // from the block it sits on. Face 0 has no case and falls through to SELF.
            switch (location.face) {
                case 1: // UP
                {
                    return BlockFace.UP;
                }
                case 2: // WEST
                {
                    return BlockFace.EAST;
                }
                case 3: // EAST
                {
                    return BlockFace.WEST;
                }
                case 4: // SOUTH
                {
                    return BlockFace.NORTH;
                }
                case 5: // NORTH
                {
                    return BlockFace.SOUTH;
                }
            }
        } else if (doFacing && Runecraft_MAIN.shulkerBoxes.contains(material)) {
            // Shulker boxes keep the clicked face as it is, including both vertical faces 0 and 1.
            switch (location.face) {
                case 0: // UP reversed
                {
                    return BlockFace.UP;
                }
                case 1: // DOWN reversed
                {
                    return BlockFace.DOWN;
                }
                case 2: // WEST
                {
                    return BlockFace.WEST;
                }
                case 3: // EAST
                {
                    return BlockFace.EAST;
                }
                case 4: // SOUTH
                {
                    return BlockFace.SOUTH;
                }
                case 5: // NORTH
                {
                    return BlockFace.NORTH;
                }
            }
        } else if (material.name().contains("STAIR")) {
            if (Runecraft_MAIN.isAtLeast("1.13.1"))
                return getPlayer().getFacing();
            else
                return BlockFace.SELF;
        }
        return BlockFace.SELF; // Do not set Directional
    }

    @SuppressWarnings("deprecation")
    private boolean canPlaceChest(WorldXYZ location, Material chestType) {
        int adjacentChests = 0;
        if (chestType == Material.CHEST || chestType == Material.TRAPPED_CHEST) {
            for (Vector3 adjacent : Vector3.xzRotationOrder) {
                WorldXYZ adjacentLocation = location.offset(adjacent);
                if (adjacentLocation.getMaterial() == chestType) {
                    // If the adjacent chest is full size, you can't place another chest
                    if (((InventoryHolder) adjacentLocation.getBlockState()).getInventory().getSize() == 9 * 6)
                        return false;
                    // If there is 2+ chests already adjacent, you can't place another chest
                    adjacentChests += 1;
                    // One adjacent single chest may be joined, but a second would leave the new
                    // chest between two others.
                    if (adjacentChests > 1)
                        return false;
                }
            }
        }
        return true; // If you made it all the way to here, you can build whatever you want
    }

    public RuneEntity getTargetLivingEntity(double radius) {
        // The search box is a cube of side 2 * radius around the player.
        List<Entity> nearbyEntities = getPlayer().getNearbyEntities(radius, radius, radius);
        Entity target = getTarget(getPlayer(), nearbyEntities);
        if (target != null) {
            if (target instanceof Player) {
                return wrap((Player) target);
            } else {
                return new RunecraftMob(target);
            }
        }
        return null;
    }

    public Entity getTargetEntity() {
        // Every entity in the world is scanned, not just nearby ones.
        return getTarget(getPlayer(), getPlayer().getWorld().getEntities());
    }

    public static <T extends Entity> T getTarget(Entity user, Iterable<T> entities) {
        if (user == null) {
            return null;
        }

        T target = null;
        final double threshold = 1;

        for (T other : entities) {
            if (!(other instanceof Creature || other instanceof Player)) {
                continue;
            }

            Vector n = other.getLocation().toVector().subtract(user.getLocation().toVector());
            Vector entityVector = user.getLocation().getDirection().normalize();
            // The direction is unit length, so the cross product's length is the entity's distance
            // from the look ray; below 1 squared means within one block of it. Example: an entity
            // 10 blocks ahead and 0.5 to the side gives 0.25 and counts, while one 2 blocks to the
            // side gives 4 and does not. The dot test keeps only entities in front. The ray starts
            // at the user's feet location, not the eyes. The user itself gives a zero vector,
            // whose normalized dot product is NaN, so it never becomes its own target.
            if (entityVector.crossProduct(n).lengthSquared() < threshold
                    && n.normalize().dot(entityVector) >= 0) {
                if (target == null
                        || target.getLocation().distanceSquared(user.getLocation()) > other.getLocation().distanceSquared(user.getLocation())) {
                    target = other;
                }
            }
        }
        return target;
    }

    @Override
    public boolean isFlying() {
        Player bukkitPlayer = getPlayer();
        return bukkitPlayer != null && bukkitPlayer.isFlying();
    }

    @Override
    public boolean flightOn() {
        return flightOn(false);
    }

    public boolean flightOn(boolean setFlying) {
        Player bukkitPlayer = getPlayer();
        if (bukkitPlayer != null) {
            bukkitPlayer.setAllowFlight(true);
            bukkitPlayer.setFlying(setFlying);
            return true;
        }
        return false;

    }

    @Override
    public boolean flightOff() {
        Player bukkitPlayer = getPlayer();
        if (bukkitPlayer != null) {
            // Creative and spectator players keep flight. The fall distance is reset in every
            // mode.
            if (!(bukkitPlayer.getGameMode() == GameMode.CREATIVE) && !isSpectator()) {
                bukkitPlayer.setAllowFlight(false);
                bukkitPlayer.setFlying(false);
            }
            setCurrentFallDistance(-300);
            return true;
        }
        return false;
    }

    @Override
    public Player getPlayer() {
        // This is null when the wrapped entity is not a Player, which the null checks in this
        // class rely on.
        return getEntity() instanceof Player ? (Player) getEntity() : null;
    }

    @Override
    public boolean check_permission(String name, String action) {
        final String perm = "runecraft." + name;
        // The most specific node that is explicitly set decides. Example: name "runes.x" and
        // action "use" check runecraft.runes.x.use, then runecraft.runes.x, then fall back to
        // runecraft.runes.
        if (action != null && getPlayer().isPermissionSet(perm + "." + action)) {
            return getPlayer().hasPermission(perm + "." + action);
        } else if (getPlayer().isPermissionSet(perm)) {
            return getPlayer().hasPermission(perm);
        } else if (name.startsWith("runes.")) { // Default to runecraft.runes
            return getPlayer().hasPermission("runecraft.runes");
        } else {
            return false;
        }
    }

    // Reads the "handle" field of an ItemStack via reflection
    static ItemStack toNMS(ItemStack item) {
        try {
            Field handle = ItemStack.class.getDeclaredField("handle");
            handle.setAccessible(true);
            return (ItemStack) handle.get(item);
        } catch (Exception e) {
            // Any failure to read the field gives null.
            return null;
        }
    }

    public void addLore(String lore, ItemStack itemStack) {
        ItemMeta itemMeta = itemStack.getItemMeta();
        // This replaces all existing lore with the single line.
        itemMeta.setLore(Arrays.asList(lore));
        itemStack.setItemMeta(itemMeta);
    }

    @Override
    public List<Rune> getAllItemRunes() {
        ArrayList<Rune> allRunesOnPlayer = new ArrayList<>();
        for (ItemStack item : getPlayer().getInventory().getContents()) {
            allRunesOnPlayer.addAll(getRunesFromItem(item));
        }
        return allRunesOnPlayer;
    }

    @Override
    public List<Rune> getAllItemRunes(int runeID) {
        ArrayList<Rune> filtered = new ArrayList<>();
        for (Rune rune : getAllItemRunes()) {
            if (rune.runeID == runeID) {
                filtered.add(rune);
            }
        }
        return filtered;
    }

    /**
     * The runes on the item in the given inventory slot; empty for an empty slot.
     */
    @Override
    public List<Rune> getSpecificSlotRunes(ActionType triggerType, int slot) {
        return getRunesFromItem(getItemStackInSlot(slot));
    }

    @Override
    public ArrayList<Rune> getToolRunesFromHeldItem() {
        ItemStack item;
        item = getPlayer().getInventory().getItemInMainHand();
        ArrayList<Rune> allRunes = getRunesFromItem(item);
        return allRunes;
    }

    @Override
    public ArrayList<Rune> getToolRunesFromOffHandItem() {
        ItemStack item;
        item = getPlayer().getInventory().getItemInOffHand();
        ArrayList<Rune> allRunes = getRunesFromItem(item);
        return allRunes;
    }

    public static ArrayList<Rune> getRunesFromItem(ItemStack item) {
        ArrayList<Rune> allRunes = new ArrayList<>();
        if (item == null) {
            return allRunes;
        }
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            if (!meta.hasLore()) {
                return allRunes;
            }
            List<String> lorelist = meta.getLore();

            for (String lore : lorelist) {
                // The first two characters, such as a ChatColor code, are dropped before matching,
                // and lines of two characters or fewer are skipped. At most one rune is taken per
                // lore line, and which one wins depends on registry order.
                if (lore.length() > 2) {
                    lore = lore.substring(2).toLowerCase();
                    for (Rune value : RuneRegistry.registeredRunes.values()) {
                        // A rune that keeps data (a Zeerix chest's number) is followed by ": " and the data.
                        if (lore.equalsIgnoreCase(value.name.toLowerCase()) || lore.startsWith(value.name.toLowerCase() + ":")) {
                            allRunes.add(value.fromLore(lore));
                            break;
                        } else if (lore.contains("recall") && value.name.equalsIgnoreCase("recall")) {
                            allRunes.add(value.fromLore(lore));
                            break;
                        } else if (lore.contains("power tool") && value.name.equalsIgnoreCase("power tool")) {
                            allRunes.add(value.fromLore(lore));
                            break;
                        } else if (lore.contains("rubrik") && value.name.equalsIgnoreCase("rubrik")) {
                            allRunes.add(value.fromLore(lore));
                            break;
                        } else if (lore.contains("flotilla") && value.name.equalsIgnoreCase("flotilla")) {
                            allRunes.add(value.fromLore(lore));
                            break;
                        } else if (lore.contains("designator") && lore.startsWith(value.name.toLowerCase())) {
                            allRunes.add(value.fromLore(lore));
                            break;
                        }
                    }
                }
            }
        }
        return allRunes;
    }

    @Override
    public boolean isDummy() {
        return false;
    }

    @Override
    public boolean isPlayer() {
        return true;
    }

    // Mob-specific stuff
    @Override
    public String getName() {
        return getPlayer().getName();
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null && getPlayer().isOnline();
    }

    /**
     * Gives an item to the player.
     *
     * @param meta Metadata to give
     */
    @Override
    public boolean giveItem(Material item, int meta, int quantity) {
        PlayerInventory inv = getPlayer().getInventory();
        ItemStack is = null;

        if (item != Material.AIR && quantity != 0) {
            is = new ItemStack(item, quantity, (short) meta);
        }
        HashMap<Integer, ItemStack> returnv = is == null ? new HashMap<>() : inv.addItem(is);
        if (returnv.size() > 0) {
            // Leftovers are dropped at the player's feet and pushed in the look direction. False
            // means not everything fit.
            Item dropped = getPlayer().getWorld().dropItem(getPlayer().getLocation(), is);
            dropped.setVelocity(getPlayer().getLocation().getDirection().normalize());
            return false;
        }
        getPlayer().updateInventory();
        return true;
    }

    /**
     * @return which slot the player is currently holding an item in (0 - 8)
     */
    @Override
    public int getHeldItemSlotNumber() {
        return getPlayer().getInventory().getHeldItemSlot();
    }

    /**
     * @return the ItemStack in the specified slot, or null if slot is empty or
     * invalid.
     */
    @Override
    public ItemStack getItemStackInSlot(int slotNumber) {
        return getPlayer().getInventory().getItem(slotNumber);
    }

    /**
     * @return the item the player is currently holding
     */
    @Override
    public Material getHeldItem() {
        ItemStack item = getPlayer().getInventory().getItemInMainHand();

        return item.getType();
    }

    /**
     * @return The quantity of the item the player is holding; zero if nothing
     * is held
     */
    @Override
    public int getHeldItemQuantity() {
        ItemStack item = getPlayer().getItemInHand();

        return item != null ? item.getAmount() : 0;
    }

    @Override
    public void setHeldItem(Material id, int amt, short dat) {
        PlayerInventory inv = getPlayer().getInventory();
        ItemStack item = null;

        // AIR or a zero amount empties the held slot.
        if (id != Material.AIR && amt != 0) {
            item = new ItemStack(id, amt, dat);
        }
        inv.setItem(inv.getHeldItemSlot(), item);
    }

    /**
     * If at least the specified amount of the specified Material are in the
     * player's currently-held inventory slot, then subtract the specified
     * amount<BR>
     *
     * @param t Material
     * @param c count
     * @return true if successful, false if not.
     */
    @Override
    public boolean takeAmountOfHeldItem(Material t, int c) {
        PlayerInventory inv = getPlayer().getInventory();
        ItemStack s = inv.getItem(inv.getHeldItemSlot());

        // A request for more than the stack holds takes nothing. A stack that reaches zero is
        // cleared from the slot.
        if (s != null && s.getType() == t && s.getAmount() >= c) {
            s.setAmount(s.getAmount() - c);
            inv.setItem(inv.getHeldItemSlot(), s.getAmount() > 0 ? s : null);
            return true;
        }
        return false;
    }

    @Override
    public boolean removeFromInventory(int t) {
        return true;
    }

    @Override
    public boolean inventoryContains(int type) {
        return true;
    }

    /**
     * @return The materials of the player's armor. Empty slots are AIR.
     */
    @Override
    public Material[] getArmorIds() {
        ItemStack[] items = getPlayer().getInventory().getArmorContents();
        Material[] types = new Material[items.length];
        for (int i = 0; i < types.length; i++) {
            // Empty armor slots are reported as AIR, never null.
            types[i] = items[i] != null ? items[i].getType() : Material.AIR;
        }
        return types;
    }

    @Override
    public void setVelocity(double dx, double dy, double dz) {
        super.setVelocity(dx, dy, dz);
    }

    /**
     * Sends m as a chat message to this player.
     *
     * @param m message
     */
    @Override
    public void sendMessage(String m) {
        if (getPlayer() != null && getPlayer().isOnline()) {
            // The green prefix comes first, so callers that start with RED still show red.
            getPlayer().sendMessage(ChatColor.GREEN + m);
        }
    }

    /**
     * drops a player head of the player on WorldXYZ dropLocation.
     */
    @Override
    public void dropSkull(WorldXYZ dropLocation) throws NotEnoughRunicEnergyException {
        // Energy is spent first, so a failed payment drops no skull.
        Energy.spendPlayerEnergy(this, Tiers.trueNameCost);

        ItemStack skull = getTrueName();

        dropLocation.dropItem(skull);
    }

    public ItemStack getTrueName() {

        ItemStack skull = new ItemStack(Material.PLAYER_HEAD, 1);

        // Get the skull meta
        SkullMeta skullmeta = (SkullMeta) skull.getItemMeta();
        skullmeta.setOwner(getPlayer().getName());

        Logger.fine(ChatColor.AQUA + "Dropped a skull item, owner = " + ChatColor.GOLD + skullmeta.getOwner());

        // Set the skull meta we just made
        skull.setItemMeta(skullmeta);

        Rune rune = RuneRegistry.registeredRunes.get(25);

        ToolRune.engraveToolRuneLore(rune.name, rune, skull);
        return skull;
    }

    /**
     * checks for a player head in the players armor inventory, and finds the
     * player with the correct name.
     *
     * @return that player.
     */
    @Override
    public RuneEntity getTargetPlayerViaTrueName() {
        String skullName = "";
        Player player = getPlayer().getPlayer();

        //Retrieve the players inventory
        PlayerInventory inventory = player.getInventory();

        //If they have any armor
        if (inventory != null) {
            ItemStack[] bisa = inventory.getArmorContents();

            // An empty slot throws and is ignored. The first player head ends the search even if
            // it is not a true name skull, and a head with no lore also throws, leaving the name
            // empty.
            for (ItemStack bis : bisa) {
                try {
                    //Get the item type
                    if (bis.getType().equals(Material.PLAYER_HEAD)) {
                        SkullMeta skullmeta = (SkullMeta) bis.getItemMeta();
                        //if the skull has an owner
                        if (skullmeta.hasOwner() && skullmeta.getLore().contains(ChatColor.GOLD + "True Name")) {
                            //Get the skull owners name
                            skullName = skullmeta.getOwner();
                        }
                        break;
                    }
                } catch (Exception e) {
                } //Do nothing if there is no item in that slot
            }
        }


        RuneEntity target = RuneWorld.getPlayerByDisplayName(skullName);
        if (target != null) {
            if (!Permissions.notifyIfBlockedByWard(this, target.getPos(), Rune.WardType.Target)) {
                return target;
            } else {
                sendMessage(ChatColor.RED + "The Aether cannot find your target because of a Ward.");
            }

        } else if (!skullName.isEmpty()) {
            sendMessage(ChatColor.RED + "The Aether cannot find your target.");
        }
        // With no name, no match or a ward, the caster itself is returned as the target.
        return this;

    }

    @Override
    public void destroyHelmet() {
        getPlayer().getInventory().setHelmet(new ItemStack(Material.AIR));
        getPlayer().updateInventory();
    }

    /**
     * Checks to see if the player is currently Creative.
     *
     * @return boolean Returns true if the player is in creative mode, false
     * otherwise.
     */
    @Override
    public boolean isCreative() {
        return getPlayer() != null && getPlayer().getGameMode() == GameMode.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return getPlayer() != null && getPlayer().getGameMode() == GameMode.SPECTATOR;
    }

    @Override
    public boolean isSneaking() {
        return getPlayer() != null && getPlayer().isSneaking();
    }

    @Override
    public RuneInventory getInventory() {
        return new RunecraftInventory(getPlayer());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RunecraftPlayer)) return false;
        RunecraftPlayer that = (RunecraftPlayer) o;
        Player player = getPlayer();
        if (player != null) {
            Player other = that.getPlayer();
            // Wrappers with no player are equal only to themselves, matching the identity hash
            // below.
            return other != null && player.getUniqueId().equals(other.getUniqueId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        Player player = getPlayer();
        if (player != null) {
            return player.getUniqueId().hashCode();
        }
        return super.hashCode();
    }
}
