/*
 * Keeps a per-player energy balance and turns consumed item stacks into energy, with a penalty on
 * materials a player has fed in more than everything else combined and a bonus on materials they
 * have used less. A static map keyed by UUID holds one reservoir per player. The get methods
 * create and register a reservoir on first lookup, and saveEnergyReservoirs and
 * loadEnergyReservoirs write or replace that whole map as one serialized object in the default
 * world's folder. Gains go through addPenalizedEnergy, which values the item and the materials in
 * its rune patterns, updates the lifetime total and per-material history, refreshes the energy bar
 * and flags data for saving. spendEnergy deducts energy or throws NotEnoughRunicEnergyException,
 * and creative-mode players skip both gaining and spending.
 */
package net.zallazo.llama.runecraft.energy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.zallazo.llama.runecraft.Permissions;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.Runecraft;
import net.zallazo.llama.runecraft.RunecraftPlayer;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.runes.Faith;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.runes.RuneRegistry;
import net.zallazo.llama.runecraft.runes.ToolRune;
import net.zallazo.llama.runecraft.serializable.Key;
import net.zallazo.llama.runecraft.util.Numbers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;

public class EnergyReservoir implements Serializable {
	
	private static final long serialVersionUID = 5809502160702012380L;
	
	/**
	 * The minimum base of the log function.
	 */
	private static final float LOG_BASE = 20f;
	/**
	 * Lower clamp for the per-material overTheTop value, set to the negated energy of a dragon
	 * egg, so a material's bonus for being underused cannot grow without limit.
	 */
	private static final float CAP = -Tiers.getEnergy(Material.DRAGON_EGG);
	
	/**
	 * Shared by every reservoir. It is filled by the constructor and replaced wholesale by
	 * loadEnergyReservoirs, so all lookups go through it.
	 */
	private static Map<UUID, EnergyReservoir> playerEnergyReservoirs = Collections.synchronizedMap(new HashMap<UUID, EnergyReservoir>());
	
	/**
	 * Spendable balance: it rises in addPenalizedEnergy and falls in spendEnergy.
	 */
	protected float energy;
	/**
	 * Running total of all energy ever added. It never drops on spending and is the reference each
	 * material's share is measured against.
	 */
	private float lifeTimeEnergy;
	private UUID owner;
	/**
	 * Per-material history as a two-element list: index 0 holds the maxEnergy value and index 1
	 * holds the total energy gotten from that material.
	 */
	private Map<Key, List<Float>> energyMap;

	private EnergyReservoir(UUID owner) {
		this.owner = owner;
		energy = 0;
		lifeTimeEnergy = 0;
		energyMap = new HashMap<Key, List<Float>>();
		// Registering here means any reservoir built through get is already in the map that
		// saveEnergyReservoirs writes.
		playerEnergyReservoirs.put(owner, this);
	}
	
	public static void saveEnergyReservoirs() {
		// The map is first written to a temporary file, so an I/O failure during writing leaves
		// the existing energy.dat untouched.
		File newSaveFile = new File(RuneWorld.defaultWorld().getWorldFolder(), "energy.dat_new");
		File oldSaveFile = new File(RuneWorld.defaultWorld().getWorldFolder(), "energy.dat");
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(newSaveFile);
			ObjectOutputStream out = new ObjectOutputStream(fileOutputStream);
			out.writeObject(playerEnergyReservoirs);
			out.close();
			fileOutputStream.close();
			// The old file is deleted only after the new one was fully written and closed, then
			// the new file takes its name.
			if (oldSaveFile.exists()) oldSaveFile.delete();
			newSaveFile.renameTo(oldSaveFile);
		} catch (IOException e) {
			e.printStackTrace();
			Logger.console(ChatColor.RED + "Error saving energyReservoirs");
		}
	}
	
	public static void loadEnergyReservoirs() {
		ObjectInputStream in;
		FileInputStream fileInputStream;

		File energyDataFile = new File(RuneWorld.defaultWorld().getWorldFolder(), "energy.dat");
		if (!energyDataFile.exists()){
			Logger.console("Loaded 0 energy records");
			return;
		}
		try {
			fileInputStream = new FileInputStream(energyDataFile);
			in = new ObjectInputStream(fileInputStream) {
				@Override              
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Classes are looked up through the plugin's loader instead of the stream's
					// default lookup.
					return Class.forName(desc.getName(), false, Runecraft.self.getLoader());
				}
			};
			// On any failure this assignment is skipped, so the map held before loading stays in
			// use and the count logged below reflects it.
			playerEnergyReservoirs = Collections.synchronizedMap((Map<UUID, EnergyReservoir>)in.readObject());
			in.close();
			fileInputStream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			Logger.console(ChatColor.RED + "Error loading energyReservoirs");
		}
		Logger.console("Loaded " + playerEnergyReservoirs.size() + " energy records");
	}
	
	/**
	 * Returns stored EnergyReservoir info for the player.
	 * If not stored already creates new record and stores
	 * @param player for whom EnergyReservoir will be returned.
	 * @return EnergyReservoir registered to player.
	 */
	public static EnergyReservoir get(RuneEntity player) {
		UUID playerUID = player.getPlayer().getUniqueId();
		if(playerEnergyReservoirs.containsKey(playerUID))
			return playerEnergyReservoirs.get(playerUID);
		// The constructor puts the new reservoir into the shared map, so a second call for the
		// same UUID returns this instance.
		return new EnergyReservoir(playerUID);
	}
	
	public static EnergyReservoir get(OfflinePlayer player) {
		UUID playerUID = player.getUniqueId();
		if(playerEnergyReservoirs.containsKey(playerUID))
			return playerEnergyReservoirs.get(playerUID);
		return new EnergyReservoir(playerUID);
	}
	
	/**
	 * Returns a hash map of all of the materials and the
	 * number of each found in the patterns of the runes on the item
	 * @param itemStack
	 * @return HashMap<Material, Integer> The occurrences of various materials, null if none
	 */
	private static HashMap<Material, Integer> getToolEnchantMaterials(ItemStack itemStack) {
		// Counts how often each material appears across the patterns of the item's runes whose
		// consumedBlocksGrantEnergy flag is false. Runes with a null flag are logged and skipped.
		HashMap<Material, Integer> occurrenceMap = new HashMap<Material, Integer>();
		Integer numOccurrence;
		List<Material> materialList = new ArrayList<Material>();
		
		if (itemStack == null) return null;
		ArrayList<Rune> runesFromItem = RunecraftPlayer.getRunesFromItem(itemStack);
		if (runesFromItem.isEmpty()) return null;
		for (Rune rune: runesFromItem) {
			if(rune.consumedBlocksGrantEnergy == null) Logger.fine(rune.runeID+ " has no data about blocks being consumed");
			else if(!rune.consumedBlocksGrantEnergy) materialList.addAll(getMaterialsFromPattern(RuneRegistry.runeTemplateArray[rune.runeID]));
		}
		
		for (Material runeMaterial : materialList) {
			numOccurrence = occurrenceMap.get(runeMaterial);
			if (numOccurrence == null) occurrenceMap.put(runeMaterial, 1);
			else occurrenceMap.put(runeMaterial, numOccurrence + 1);
		}
		return occurrenceMap;
	}
	
	private static List<Material> getMaterialsFromPattern(Enum[] pattern) {
		List<Material> returnList = new ArrayList<Material>();
		
		for (Enum id : pattern)
		{
			// Only Material cells count, and tier 0 ones are skipped. Dragon eggs count only when
			// Permissions.consumeDragonEggs is set.
			if (id instanceof Material && Tiers.getTier((Material) id) != 0 && (id != Material.DRAGON_EGG || Permissions.consumeDragonEggs)){
				returnList.add((Material) id);
			}
		}
		return returnList;
	}
	
	/**
	 * Returns the worth of the runes/enchantments on a tool
	 * @param itemStack to check
	 * @return float energyValue, 0 if no values found
	 */
	private static float getToolEnchantValue(ItemStack itemStack) {
		// Sums the pattern energy of each rune whose consumedBlocksGrantEnergy flag is false,
		// using the same material filter as getMaterialsFromPattern.
		float energyValue = 0;
		if (itemStack == null) return energyValue;
		ArrayList<Rune> runesFromItem = RunecraftPlayer.getRunesFromItem(itemStack);
		if (runesFromItem == null) return energyValue;
		for (Rune rune: runesFromItem) {
			if(rune.consumedBlocksGrantEnergy == null) Logger.fine(ChatColor.RED+"Rune with ID "+ChatColor.GOLD+rune.runeID+
					ChatColor.RED+" doesn't have runeInfo.consumedBlocksGrantEnergy value.");
			else if(!rune.consumedBlocksGrantEnergy) 
				energyValue += getEnergyFromPattern(RuneRegistry.runeTemplateArray[rune.runeID]);
		}
		return energyValue;
	}
	/**
	 * Gets the energy value of the materials in a rune pattern
	 */
	private static float getEnergyFromPattern(Enum[] pattern) {
		float energyValue = 0;
		
		for (Enum id : pattern)
		{
			if (!(id instanceof Material) || Tiers.getTier((Material) id) == 0 || (id == Material.DRAGON_EGG && !Permissions.consumeDragonEggs)) continue;

			energyValue += Tiers.getEnergy((Material) id);
		}
		return energyValue;
	}
	
	private static float getDurabilityMultiplier(ItemStack stack){
		// Returns the fraction of durability left: max 250 with damage 50 gives 200/250 = 0.8.
		// Items without durability count as 1.
		short maxDurability = stack.getType().getMaxDurability();
		if (maxDurability > 0) {
			return ((float) (maxDurability - stack.getDurability()))/((float) maxDurability);			
		} else  {
			return 1.0f;
		}
	}
	
	
	/**
	 * Gets the value of the item stack without entropy being applied.
	 * @param stack
	 */
	static float getNoEntropyStackValue(ItemStack stack){
		// Worth ignoring entropy: (durability × tier energy + rune pattern energy) × amount. For
		// example, energy 10, multiplier 0.8, pattern 30 and amount 2 gives (8+30)×2 = 76.
		if (stack.getAmount() == 0) {
			return 0.0f;
		}
		return (getDurabilityMultiplier(stack)*Tiers.getEnergy(stack.getType()) + getToolEnchantValue(stack))*stack.getAmount();	
	}
	

	
	public RuneEntity getPlayer() {
		// Returns null for offline owners, and callers check for null before messaging.
		if (Bukkit.getOfflinePlayer(owner).isOnline()){
			return RunecraftPlayer.wrap(Bukkit.getPlayer(owner));
		} else {
			return null;
		}
	}
	
	/**
	 * Rounds energy down to whole int
	 */
	public int getEnergy() {
		return (int)energy;
	}
	
	/**
	 * Attempts to subtract the energy provided from the energy reservoir
	 * @param energyCost as float (Float)
	 * @throws a NotEnoughRunicEnergyException
	 */
	public void spendEnergy(float energyCost) throws NotEnoughRunicEnergyException {
		// Creative players return here without deducting and without throwing.
		if(Bukkit.getPlayer(owner) != null &&
		   Bukkit.getPlayer(owner).getGameMode() == GameMode.CREATIVE)
			return;
		
		// negative costs is evil
		if (energyCost < 0) energyCost = -energyCost;
		
		// Check for and throw exception
		if(energy < energyCost)
			throw new NotEnoughRunicEnergyException(energyCost);
		
		// Sub energy
		energy -= energyCost;
		
		// Update hud
		EnergyBar.updateBar(Bukkit.getPlayer(owner), (int) energy);

		Runecraft_MAIN.setMagicDatNeedsSaved();	// Autosaves player data
	}

	
	/**
	 * Fetches the energy value of an item stack while penalizing based 
	 * on value level in the players energy reservoir
	 * @param itemStack to be added
	 * @return float totalEnergy get
	 */
	public float addPenalizedEnergy(ItemStack itemStack) {
		// Rune of forgetting removal
		if (ToolRune.itemHasRune(itemStack, 12)) {
			// Deletion happens before valuation, and the stack is still valued below.
			Faith.deleteRubrik(itemStack);
			RuneEntity player = getPlayer();
			if (player != null && player.isOnline()) {
				player.sendMessage(ChatColor.GREEN+"The Aether forgets about " +
						"this book as it turns to ashes.");
			}
		}
		
		float totalEnergy = 0;
		
		// Each rune pattern material is added through the two-argument overload, so it is valued
		// as if at full durability. The stack's own material then uses the stack's real
		// durability.
		HashMap<Material, Integer> runeMaterials = getToolEnchantMaterials(itemStack);
		if (runeMaterials != null) {
			for (Map.Entry<Material, Integer> materialIntegerEntry : runeMaterials.entrySet()) {
				totalEnergy += addPenalizedEnergy(materialIntegerEntry.getKey(), materialIntegerEntry.getValue());
			}
		}
		totalEnergy += addPenalizedEnergy(itemStack.getType(), itemStack.getAmount(), getDurabilityMultiplier(itemStack));
		return totalEnergy;
	}

	
	/**
	 * Fetches the energy value of a material while penalizing based 
	 * on value level in the players energy reservoir
	 * @param materialData Material to be added to energy reservoir
	 * @param stackSize number of items to add
	 * @return float totalEnergy gotten
	 */
	/*package*/ float addPenalizedEnergy(Material materialData, int stackSize) {
		return addPenalizedEnergy(materialData, stackSize, getDurabilityMultiplier(new ItemStack(materialData)));
	}
	
	
	private float addPenalizedEnergy(Material materialData, int stackSize, float durabilityMultiplier) {
		// Get player for exemption check
		RuneEntity player = getPlayer();
		// Creative players gain nothing and their history is left unchanged.
		if(player != null && player.isCreative()) return 0;
		
		// Fetches the base energy
		Float baseEnergy = Tiers.getEnergy(materialData);
		
		// Creates info needed
		Float maxEnergy = lifeTimeEnergy;
		Float energyGotten = 0f;
				
		// Gets best info if it already has it
		Key key = new Key(materialData);
		if(energyMap.containsKey(key)){
			List<Float> materialEnergyInfo = energyMap.get(key);
			maxEnergy = materialEnergyInfo.get(0);
			energyGotten = materialEnergyInfo.get(1);
		}
		
		// overTheTop equals energyGotten − (lifetime − energyGotten), the lead of this material
		// over all other materials combined. With lifetime 100 and nothing from this material it
		// is −100.
		Float overTheTop = energyGotten - (lifeTimeEnergy - energyGotten); 
		if(overTheTop < CAP){
			overTheTop = CAP;
			// When clamped, energyGotten is reset so that 2×energyGotten − lifetime equals CAP
			// again, which keeps the two values consistent.
			energyGotten = (lifeTimeEnergy + CAP)/2;
		}
		
		Float totalEnergy = 0f;
		// Each item is priced separately, so later items in one stack already feel the raise from
		// earlier ones.
		for(int i = 0; i < stackSize; i++){
			Float materialEnergy = calculateEnergy(baseEnergy, overTheTop, durabilityMultiplier);
			if (Float.isNaN(materialEnergy)){
				materialEnergy = 1f;
				Logger.fine(ChatColor.GOLD + materialData.name() + 
						ChatColor.RED + " has invalid energy!");
			}
			// Adding an item raises both energyGotten and lifetime by the same amount, so
			// overTheTop moves by that amount once.
			overTheTop += materialEnergy;
			totalEnergy += materialEnergy;
			energyGotten += materialEnergy;
		}
		if(totalEnergy < 0) totalEnergy = -totalEnergy;

		lifeTimeEnergy += totalEnergy;
		energy += totalEnergy;
		
		// While the material is not ahead of the others, maxEnergy follows the lifetime total.
		if(overTheTop <= 0) maxEnergy = lifeTimeEnergy;
		
		// Store updated material info
		updateEnergyMap(key, maxEnergy, energyGotten);
		
		// Player related operations
		if(player != null){
			player.setHasEnergy();
			EnergyBar.updateBar(Bukkit.getPlayer(owner), (int) energy);
		}
		
		// Autosaves data
		Runecraft_MAIN.setMagicDatNeedsSaved();
		
		return totalEnergy;
	}
	
	public float getMaterialWorth(Material materialData){
		// Uses the same pricing as addPenalizedEnergy for one full-durability item, without
		// changing any state and without the creative check.
		Float baseEnergy = Tiers.getEnergy(materialData);
		Float energyGotten = 0f;
		Key key = new Key(materialData);
		if(energyMap.containsKey(key)){
			List<Float> materialEnergyInfo = energyMap.get(key);
			energyGotten = materialEnergyInfo.get(1);
		}
		Float overTheTop = energyGotten - (lifeTimeEnergy - energyGotten); 
		if(overTheTop < CAP){
			overTheTop = CAP;
		}
		Float durabilityMultiplier = 1f;
		return calculateEnergy(baseEnergy, overTheTop, durabilityMultiplier);
	}
	
	private void updateEnergyMap(Key key, Float pushedAboveMax, Float energyGotten){
		List<Float> materialEnergyInfo = new ArrayList<Float>();
		materialEnergyInfo.add(pushedAboveMax);
		materialEnergyInfo.add(energyGotten);
		energyMap.put(key, materialEnergyInfo);
	}
	

	
	/**
	 * Below zero the multiplier is log(|o|/base+200)/log(200), which is at least 1. For base 10
	 * and o −100: log 210/log 200 ≈ 1.009, so 10.09 rounds up to 11. At zero or above it is log
	 * 20/log(o/base+20), which is at most 1. For o 180: log 20/log 38 ≈ 0.82, so 8.24 rounds up to
	 * 9.
	 */
	private float calculateEnergy(Float baseEnergy, Float overTheTop,  Float durabilityMultiplier){
		double entropyMultiplier;
		if(overTheTop < 0){
			entropyMultiplier = Math.log(Math.abs(overTheTop)/baseEnergy + 200)/Math.log(200);
		} else {
			entropyMultiplier = Math.log(LOG_BASE)/Math.log(overTheTop/baseEnergy + LOG_BASE); 
		}
		return (float) Math.ceil(baseEnergy * durabilityMultiplier * entropyMultiplier);
	}
	
	public void notifyAddedEnergy(float amount) {
		// This is the only notify method that checks the owner is online before messaging.
		if (Bukkit.getOfflinePlayer(owner).isOnline()) {
			Bukkit.getPlayer(owner).sendMessage(ChatColor.GREEN + "Added " + ChatColor.GOLD + Numbers.beautify(amount) +
					ChatColor.GREEN + " energy, you have " + ChatColor.GOLD + Numbers.beautify(energy) +
					" energy.");
		}
	}
	
	public void notifySpentEnergy(float amount) {
		if (amount > 0) {
			Bukkit.getPlayer(owner).sendMessage(ChatColor.GREEN + "Spent " + ChatColor.GOLD + Numbers.beautify(amount) +
					ChatColor.GREEN + " energy, you have " + ChatColor.GOLD + Numbers.beautify(energy) + 
					ChatColor.GREEN + " energy.");
		}
	}
	
	public void notifyTotalEnergy() {
		Bukkit.getPlayer(owner).sendMessage(ChatColor.GREEN + "You have " + ChatColor.GOLD + Numbers.beautify(energy) + 
				ChatColor.GREEN + " energy.");
	}

	
	public static void printEnergyMaps(){
		for(EnergyReservoir energyReservoir:playerEnergyReservoirs.values()){
			float lifeTimeEnergy = energyReservoir.lifeTimeEnergy;
			Logger.fine("Owner: " + Bukkit.getPlayer(energyReservoir.owner));
			Logger.fine("Total Energy: " + lifeTimeEnergy);
			Logger.fine("Current Energy: " + energyReservoir.energy);
			for(Map.Entry<Key, List<Float>> entry:energyReservoir.energyMap.entrySet()){
				Float energyGotten = entry.getValue().get(1);
				Material materialData = entry.getKey().getMaterial();
				float baseEnergy = Tiers.getEnergy(materialData);
			
				Logger.fine("Material: "+ entry.getKey().material.name() + "-" + entry.getKey().data +
						"\tBlocks Burned: " + entry.getValue().get(0) +
						"\tEnergy Gotten: " + energyGotten +
						"\tBase Energy: " + baseEnergy + 
						"\tExpected Blocks " + (lifeTimeEnergy - energyGotten)/baseEnergy +
						"\tMaterial Worth: " + energyReservoir.getMaterialWorth(materialData));
			}
		}
	}
	
	/**
	 * Clears the lifetime total and per-material history for every player, so all materials price
	 * as fresh. The spendable energy is kept.
	 */
	public static void resetEnergyMaps(){
		for(EnergyReservoir energyReservoir:playerEnergyReservoirs.values()){
			energyReservoir.lifeTimeEnergy = 0;
			energyReservoir.energyMap = new HashMap<Key, List<Float>>();
		}
	}
}
