/*
 * Declares what runes need from whoever acts: block changes that throw
 * NotEnoughRunicEnergyException, identity and permission checks, inventory access, the runes
 * carried on items, and position, movement and effects. Runecraft_MAIN gathers a hand's runes
 * through getToolRunesFromHeldItem and getToolRunesFromOffHandItem and passes the entity on to
 * Rune.use. Permissions calls check_permission with "runes." plus the rune's admin name.
 */
package net.zallazo.llama.runecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

/**
 * Whoever works a rune: a player (RunecraftPlayer), another entity (RunecraftMob) or no one at all
 * (RuneDummy, for redstone). Block changes go through it so that permissions and energy apply.
 */
public interface RuneEntity {

	// Blocks. These cost energy and throw when the entity cannot pay.

	boolean clearBlock(WorldXYZ location, Rune info) throws NotEnoughRunicEnergyException;

	boolean breakBlockAndDrop(WorldXYZ location, Rune info) throws NotEnoughRunicEnergyException;

	boolean placeBlock(WorldXYZ location, Rune info, Material material, boolean physics) throws NotEnoughRunicEnergyException;

	boolean placeBlock(WorldXYZ location, Rune info, Material material, boolean physics, boolean doFacing) throws NotEnoughRunicEnergyException;

	boolean placeItemAsBlock(WorldXYZ location, Rune info, ItemStack item, boolean physics, boolean doFacing) throws NotEnoughRunicEnergyException;

	// Identity

	boolean check_permission(String name, String action);

	boolean isDead();

	EntityType getType();

	/**
	 * When true, detectRunes hands the parser a null entity, so a template's held item rules are
	 * not applied; onRedstoneCurrentChange fires sensors through a RuneDummy.
	 */
	boolean isDummy();

	boolean isPlayer();

	RuneWorld getWorld();

	/**
	 * Rune.playersLastActivation is keyed by this name, so entities with the same name share one
	 * cooldown map.
	 */
	String getName();

	boolean isOnline();

	Player getPlayer();

	/**
	 * onArrowHit credits explosions to this entity in siegeBowCasters, and skips that when it is
	 * null.
	 */
	Entity getEntity();

	UUID getUniqueId();

	boolean isCreative();

	boolean isSpectator();

	boolean isSneaking();

	boolean isFlying();

	// Items

	int getHeldItemSlotNumber();

	ItemStack getItemStackInSlot(int slotNumber);

	boolean giveItem(Material item, int meta, int quantity);

	/**
	 * On an air click, onRightClick compares the clicked item with this material to choose the
	 * main hand (equal) or the off hand; onBowUse picks the bow's hand the same way.
	 */
	Material getHeldItem();

	int getHeldItemQuantity();

	void setHeldItem(Material id, int amount, short data);

	boolean takeAmountOfHeldItem(Material type, int count);

	boolean removeFromInventory(int type);

	boolean inventoryContains(int type);

	Material[] getArmorIds();

	RuneInventory getInventory();

	void destroyHelmet();

	// Runes carried on items

	List<Rune> getSpecificSlotRunes(ActionType triggerType, int slot);

	List<Rune> getAllItemRunes();

	List<Rune> getAllItemRunes(int runeID);

	ArrayList<Rune> getToolRunesFromHeldItem();

	/**
	 * useHeldItemRunes adds these after the main hand runes, and fires only those whose triggers
	 * contain the action.
	 */
	ArrayList<Rune> getToolRunesFromOffHandItem();

	// Position, movement and effects

	double x();

	double y();

	double z();

	float yaw();

	float pitch();

	WorldXYZ getPos();

	void teleportPlayer(Vector3 vector);

	void teleportPlayer(Vector3 vector, float yaw, float pitch);

	void teleportToWorld(WorldXYZ location, float yaw, float pitch);

	void setVelocity(double x, double y, double z);

	void setCurrentFallDistance(float distance);

	boolean flightOn();

	boolean flightOff();

	void setBurningDuration(int ticks);

	void setAirTicksRemaining(int ticks);

	void applyPotion(PotionEffectType type, int duration, int amplifier);

	void sendMessage(String message);

	void dropSkull(WorldXYZ dropLocation) throws NotEnoughRunicEnergyException;

	RuneEntity getTargetPlayerViaTrueName();

	void outOfEnergy(float amount);

	void setHasEnergy();
}
