/*
 * Adapts a Bukkit entity to the RuneEntity interface so rune code can act on creatures as it does
 * on players. Position, facing, motion, fire, air and potion calls go to the wrapped entity, and
 * its location is read afresh on each call. Calls that need an inventory, a held item, chat,
 * flight or block editing get a fixed answer such as false, null, AIR or an empty list, and change
 * nothing. The display name is worked out once, in the constructor. The energy flag is the only
 * state that changes after construction.
 */
package net.zallazo.llama.runecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.util.Numbers;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class RunecraftMob implements RuneEntity
{
    /**
     * The wrapped entity. Every position and orientation query reads from it, so the values follow
     * the entity as it moves.
     */
    private final Entity ent;
    private final String name;
    /**
     * Set to false by outOfEnergy and to true by setHasEnergy.
     */
    private boolean hasEnergy; 
    
    
    @Override
    public boolean flightOn() {
        return false;
    }
    
    @Override
    public boolean flightOff() {
        return false;
    }
    
    @Override
    public Entity getEntity()
    {
        return ent;
    }
    
    public RunecraftMob(Entity entity)
    {
        ent = entity;
        // The name is fixed here, so renaming the entity later does not change what getName
        // reports.
        name = mobName(entity);
    }
    
    /**
     * Starts from a generic label and uses the entity's custom name instead when one is set. The
     * checks after that turn a few internal-style names into readable ones: a custom name of
     * "LavaSlime", for example, comes back as "Magma Cube". An exception while reading the name
     * leaves the label as it stood, so the result is never null.
     */
    private static String mobName(Entity ent)
    {
        String name = "An unknown creature";
        try {
            String customName = ent.getCustomName();
            if (customName != null) name = customName;
            if (name.equals("PigZombie")) name = "Zombie Pigman";
            if (name.equals("CaveSpider")) name = "Cave Spider";
            if (name.equals("LavaSlime")) name = "Magma Cube";
            if (name.equals("MushroomCow")) name = "Mooshroom";
        } catch (Exception e) {}
        
        return name;
    }
    
    @Override
    public boolean clearBlock(WorldXYZ loc, Rune info) throws NotEnoughRunicEnergyException {
        return false;
    }
    
    @Override
    public boolean breakBlockAndDrop(WorldXYZ loc, Rune info) throws NotEnoughRunicEnergyException {
        return false;
    }
    
    @Override
    public boolean placeBlock(WorldXYZ loc, Rune info, Material mat, boolean physics) throws NotEnoughRunicEnergyException {
        return false;
    }
    
    @Override
    public boolean placeBlock(WorldXYZ loc, Rune info, Material mat, boolean physics, boolean doFacing) throws NotEnoughRunicEnergyException {
        return false;
    }
    
    @Override
    public boolean placeItemAsBlock(WorldXYZ loc, Rune info, ItemStack stack, boolean physics, boolean doFacing) throws NotEnoughRunicEnergyException {
       return false;
    }
    
    /**
     * Mobs pass every permission check, whatever the name and action.
     */
    @Override
    public boolean check_permission(String name, String action) {
        return true;
    }
    
    @Override
    public boolean isDead()
    {
        return ent.isDead();
    }
    
    @Override
    public EntityType getType()
    {
        return ent.getType();
    }
    
    @Override
    public boolean isDummy()
    {
        return false;
    }
    
    @Override
    public boolean isPlayer()
    {
        return false;
    }
    
    @Override
    public RuneWorld getWorld()
    {
        return RuneWorld.wrap(ent.getWorld());
    }
    
    @Override
    public String getName()
    {
        return name;
    }
    
    @Override
    public int getHeldItemSlotNumber()
    {
        return 0; // Always return 0
    }
    
    @Override
    public ItemStack getItemStackInSlot(int slotNumber)
    {
        return null;
    }
    
    @Override
    public boolean isOnline()
    {
        // Always true, so a check that skips offline targets never excludes a mob.
        return true;
    }
    
    @Override
    public boolean giveItem(Material item, int meta, int quantity)
    {
        return false;
    }
    
    @Override
    public Material getHeldItem()
    {
        return Material.AIR;
    }
    
    @Override
    public int getHeldItemQuantity()
    {
        return 0;
    }
    
    @Override
    public void setHeldItem(Material id, int amt, short dat)
    {
        
    }
    
    @Override
    public boolean takeAmountOfHeldItem(Material t, int c)
    {
        return false;
    }
    
    @Override
    public boolean removeFromInventory(int t)
    {
        return false;
    }
    
    @Override
    public Material[] getArmorIds()
    {
        // Four AIR entries, one per armor slot. RunecraftParser.armorOrToolMatch can therefore
        // match a mob's armor only against AIR.
        return new Material[] { Material.AIR, Material.AIR, Material.AIR, Material.AIR };
    }
    
    @Override
    public double x()
    {
        return ent.getLocation().getX();
    }
    
    @Override
    public double y()
    {
        return ent.getLocation().getY();
    }
    
    @Override
    public double z()
    {
        return ent.getLocation().getZ();
    }
    
    @Override
    public float yaw()
    {
        return ent.getLocation().getYaw();
    }
    
    @Override
    public float pitch()
    {
        return ent.getLocation().getPitch();
    }
    
    @Override
    public void teleportPlayer(Vector3 vector)
    {
        // Keeps the entity's current yaw and pitch, so only the position changes.
        teleportPlayer(vector, yaw(), pitch());
    }
    
    @Override
    public void teleportPlayer(Vector3 vector, float yaw, float pitch)
    {
        // Uses the entity's current world, so this cannot move it to another world;
        // teleportToWorld does that.
        ent.teleport(new Location(ent.getWorld(), vector.getX(), vector.getY(), vector.getZ(), yaw, pitch));
    }
    
    /**
     * The target chunk is loaded before the teleport and, if it was not loaded already and the
     * teleport fails, unloaded again afterwards; a chunk the entity arrives in stays loaded.
     */
    @Override
    public void teleportToWorld(WorldXYZ location, float yaw, float pitch)
    {
        // Works on a clone so that setting the yaw and pitch does not change the caller's
        // location.
        WorldXYZ targetLocation = location.clone();
        targetLocation.setYaw(yaw);
        targetLocation.setPitch(pitch);
        
        Chunk chunk = targetLocation.getChunk();
        boolean loaded = true;
        if (!chunk.isLoaded()) {
            targetLocation.getChunk().load();
            loaded = false;
        }
        
        if (!ent.teleport(targetLocation) && !loaded) {
            chunk.unload();
        }
    }
    
    @Override
    public boolean inventoryContains(int type)
    {
        return false;
    }
    
    @Override
    public void setVelocity(double x, double y, double z)
    {
        // Replaces the entity's velocity, given in blocks per tick along each axis.
        ent.setVelocity(new Vector(x, y, z));
    }
    
    @Override
    public void setCurrentFallDistance(float distance)
    {
        // The value replaces the fall distance Bukkit uses to work out fall damage; it is not
        // added to it.
        ent.setFallDistance(distance);
    }
    
    @Override
    public void sendMessage(String m)
    {
        
    }
    
    @Override
    public void setBurningDuration(int ticks)
    {
        // Fire ticks are game ticks at 20 per second, so a value of 100 burns for five seconds.
        ent.setFireTicks(ticks);
    }
    
    @Override
    public void setAirTicksRemaining(int ticks)
    {
        // Only living entities have an air supply; for any other entity the call does nothing.
        if (ent instanceof LivingEntity) {
        	LivingEntity livent = (LivingEntity)ent;
            livent.setRemainingAir(ticks);
        }
    }
    
    @Override
    public void applyPotion(PotionEffectType id, int dur, int amp)
    {
        // Unlike setAirTicksRemaining, this casts without checking, so the wrapped entity must be
        // a LivingEntity or a ClassCastException is thrown.
        LivingEntity handle = (LivingEntity) ent;
        
        // dur is in ticks and amp is the zero-based amplifier, so amp 1 gives level II.
        handle.addPotionEffect(new PotionEffect(id, dur, amp));
    }
    
    @Override
    public Player getPlayer()
    {
        // Returns the entity itself only when it is a Player; every other entity gives null.
        if (ent instanceof Player) {
            return (Player) getEntity();
        }
        return null;
        
    }
    
    @Override
    public boolean isFlying()
    {
        return false;
    }
    
    @Override
    public void dropSkull(WorldXYZ dropLocation) throws NotEnoughRunicEnergyException
    {
        
    }
    
    @Override
    public RuneEntity getTargetPlayerViaTrueName()
    {
        // A mob is its own target, so a true-name lookup resolves to this wrapper.
        return this;
    }
    
    @Override
    public void destroyHelmet()
    {
    
    }
    
    @Override
    public boolean isCreative()
    {
       return false;
    }
    
    @Override
    public boolean isSpectator()
    {
        return false;
    }
    
    @Override
    public boolean isSneaking()
    {
        return false;
    }
    
    @Override
    public RuneInventory getInventory()
    {
        return null;
    }
    
    @Override
    public List<Rune> getSpecificSlotRunes(ActionType triggerType, int slot)
    {
        // Each call returns a new empty list, so a caller may add to it without affecting later
        // calls.
        return new ArrayList<>();
    }
    
    @Override
    public List<Rune> getAllItemRunes()
    {
        return new ArrayList<>();
    }
    
    @Override
    public List<Rune> getAllItemRunes(int runeID)
    {
        return new ArrayList<>();
    }
    
    @Override
    public ArrayList<Rune> getToolRunesFromHeldItem()
    {
       return new ArrayList<>();
    }
    
    @Override
    public ArrayList<Rune> getToolRunesFromOffHandItem()
    {
       return new ArrayList<>();
    }

    @Override
    public WorldXYZ getPos() {
        // Builds a new WorldXYZ from the current location on every call.
        return new WorldXYZ(ent.getLocation());
    }

    @Override
    public void outOfEnergy(float amount) {
        // sendMessage does nothing for a mob, so clearing the energy flag is this method's only
        // effect.
        sendMessage(ChatColor.RED + "Not enough runic energy" + " you need " + ChatColor.GOLD + Numbers.beautify(amount));
        hasEnergy = false;
    }

    @Override
    public void setHasEnergy() {
        hasEnergy = true;
    }

    @Override
    public UUID getUniqueId() {
        // Goes through getPlayer, so any entity that is not a Player yields null.
        Player player = getPlayer();
        if (player != null) return player.getUniqueId();
        return null;
    }
}
