/*
 * An entity with no player or Bukkit entity behind it, holding only a name and a location. Every
 * call that would place, break or clear a block returns false. Permission checks and item-taking
 * calls return true, and inventory and rune queries return empty collections, zero, AIR or null.
 * The world, coordinates and position all come from the single stored location, which setPos and
 * teleportToWorld replace.
 */
package net.zallazo.llama.runecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

public final class RuneDummy implements RuneEntity {

	private final String name;
	/**
	 * The only mutable state that getWorld, x(), y(), z() and getPos read. Reassigning it moves
	 * the dummy in every one of those at once.
	 */
	private WorldXYZ location;

	private double x;
	private double y;
	private double z;
	
	/**
	 * Places the dummy at coordinates 0, 0, 0 in the given world.
	 */
	RuneDummy(RuneWorld runeWorld, String name) {
		this.location = new WorldXYZ(runeWorld, 0, 0, 0);
		this.name = name;
	}
	
	RuneDummy(WorldXYZ location, String name) {
		this.name = name;
		this.location = location;
		// setPos stores the same reference that the line above already assigned, so the dummy
		// shares the caller's WorldXYZ object.
		setPos(location);
	}
	
	public void setPos(WorldXYZ loc) {
		this.location = loc;
	}
	
	@Override
	public boolean isDead() {return false;}

	@Override
	public boolean clearBlock(WorldXYZ loc, Rune info) {	
		return false;
	}

	@Override
	public boolean breakBlockAndDrop(WorldXYZ loc, Rune info) {
		return false;
	}

	@Override
	public boolean placeBlock(WorldXYZ loc, Rune info, Material mat, boolean physics) {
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
	 * Always grants, so any permission-gated path continues for this entity.
	 */
	@Override
	public boolean check_permission(String requiredPermission, String reason) {return true;}

	@Override
	public boolean flightOn() {return false;}

	@Override
	public boolean flightOff() {return false;}

	@Override
	public EntityType getType() {
		// Returns null rather than an EntityType, so callers must handle null before switching on
		// the type.
		return null;
	}

	@Override
	public boolean isDummy() {
		return true;
	}

	@Override
	public boolean isPlayer() {
		return false;
	}

	@Override
	public RuneWorld getWorld() {
		return location.getRuneWorld();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getHeldItemSlotNumber() {
		return 0;
	}

	@Override
	public ItemStack getItemStackInSlot(int slotNumber) {
		return null;
	}

	@Override
	public boolean isOnline() {
		// Reports online, so checks that skip offline entities still run for the dummy.
		return true;
	}

	@Override
	public Material getHeldItem() {
		return Material.AIR;
	}

	@Override
	public boolean giveItem(Material item, int meta, int quantity) {
		return false;
	}

	@Override
	public int getHeldItemQuantity() {
		return 0;
	}

	@Override
	public void setHeldItem(Material id, int amount, short data) {}

	@Override
	public boolean takeAmountOfHeldItem(Material type, int count) {
		// Succeeds without removing anything, so cost checks pass even though there is no held
		// item.
		return true;
	}

	@Override
	public boolean removeFromInventory(int typeId) {
		return true;
	}

	@Override
	public Material[] getArmorIds() {
		// Returns an empty array rather than null, so loops over the armour run zero times.
		return new Material[0];
	}

	@Override
	public double x() {
		return location.getX();
	}

	@Override
	public double y() {
		return location.getY();
	}

	@Override
	public double z() {
		return location.getZ();
	}

	@Override
	public float yaw() {
		return 0;
	}

	@Override
	public float pitch() {
		return 0;
	}

	@Override
	public void teleportPlayer(Vector3 vector) {}

	@Override
	public void teleportPlayer(Vector3 vector, float yaw, float pitch) {}

	@Override
	public void teleportToWorld(WorldXYZ targetLocation, float yaw, float pitch) {
		// Stores a clone rather than the caller's object. Yaw and pitch are ignored because yaw()
		// and pitch() always return 0.
		this.location = targetLocation.clone();
	}

	@Override
	public void setVelocity(double x, double y, double z) {}

	@Override
	public void setCurrentFallDistance(float fallDistance) {}

	@Override
	public void sendMessage(String message) {}

	@Override
	public void setBurningDuration(int duration) {}

	@Override
	public void setAirTicksRemaining(int airTicks) {}

	@Override
	public void applyPotion(PotionEffectType id, int duration, int amplifier) {}

	@Override
	public Player getPlayer() {
		return null;
	}

	@Override
	public boolean isFlying() {
		return false;
	}

	@Override
	public void dropSkull(WorldXYZ dropLocation) {
		// Only writes the current location to the console. No item is dropped at dropLocation.
		Logger.console("Someone triggered redstone to call identity, but I don't have a player to reference: " + location.toString());
	}

	@Override
	public RuneEntity getTargetPlayerViaTrueName() {
		// Resolves to itself, so callers act on the dummy again.
		return this;
	}

	@Override
	public void destroyHelmet() {}

	@Override
	public boolean inventoryContains(int typeId) {
		return false;
	}

	@Override
	public boolean isCreative() {
		return false;
	}

	@Override
	public boolean isSpectator() {
		return false;
	}

	@Override
	public boolean isSneaking() {
		return false;
	}

	@Override
	public RuneInventory getInventory() {
		return null;
	}

	@Override
	public List<Rune> getSpecificSlotRunes(ActionType triggerType, int slot) {
		// Each call builds a new empty list, so callers may add to it without affecting later
		// calls.
		return new ArrayList<Rune>();
	}

	@Override
	public List<Rune> getAllItemRunes() {
		return new ArrayList<Rune>();
	}

	@Override
	public List<Rune> getAllItemRunes(int runeID) {
		return new ArrayList<Rune>();
	}

	@Override
	public WorldXYZ getPos() {
		// Builds a new WorldXYZ from the current world and coordinates on each call, so changes to
		// the result do not move the dummy.
		return new WorldXYZ(this.getWorld(), this.x(), y(), this.z());
	}

	@Override
	public void outOfEnergy(float reducedRunicEnergy) {
	}

	@Override
	public void setHasEnergy() {
	}

	@Override
	public Entity getEntity() {
		return null;
	}

	@Override
	public ArrayList<Rune> getToolRunesFromHeldItem() {
		return new ArrayList<Rune>();
	}

	@Override
	public ArrayList<Rune> getToolRunesFromOffHandItem() {
		return new ArrayList<Rune>();
	}

	@Override
	public UUID getUniqueId() {
		// Returns null, so code that keys maps or lookups by UUID must handle the dummy
		// separately.
		return null;
	}
	
}
