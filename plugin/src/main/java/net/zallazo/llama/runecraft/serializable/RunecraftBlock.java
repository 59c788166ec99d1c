/*
 * Captures a world block's material, block data, state and the extra contents of containers,
 * banners, signs, skulls and spawners, so that the block can be written to a stream and placed
 * again elsewhere. An instance is built from a live block, either relative to a blueprint centre
 * or at its own absolute spot. Placing runs setBlock or one of the rune-relative variants, which
 * set the material and then reapply the captured data through handleSpecialBlocks. Container items
 * are restored in a separate, later call to doInventory or doPaidInventory. writeObject and
 * readObject turn Bukkit types into strings and keys and read fields back in the order they were
 * written.
 */
package net.zallazo.llama.runecraft.serializable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.zallazo.llama.runecraft.RuneBlock;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RuneInventory;
import net.zallazo.llama.runecraft.RuneItem;
import net.zallazo.llama.runecraft.RunecraftInventory;
import net.zallazo.llama.runecraft.RunecraftItem;
import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.SkullType;
import org.bukkit.block.Banner;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.Sign;
import org.bukkit.block.Skull;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class RunecraftBlock implements RuneBlock, Serializable {

	private static final long serialVersionUID = 2062004188840504939L;
	/**
	 * Offset from the blueprint centre, set only by the blueprint constructor or the setter; the
	 * rune-relative placing methods add it to the rune origin.
	 */
	private Vector3 relativeLocation;
	/**
	 * Where the block was captured or last placed with setBlock; doInventory throws unless this is
	 * set.
	 */
	private WorldXYZ absoluteLocation;
	public Material material;
	/**
	 * One entry per slot, with null kept for empty slots so that items return to the same slot
	 * index; it stays null when the container was empty or the block holds no inventory.
	 */
	private List<SerializableStack> inventoryContents = null;
	private String[] signText = null;
	private UUID skullOwner = null;
	private SkullType skullType = null;
	private BlockFace skullRotation;
	private List<DyeColor> bannerDyeColors = null;
	private List<Pattern> bannerPatternTypes = null;
	private EntityType creatureSpawnerTypes = null;
	/**
	 * Not written by writeObject, so an instance read from a stream has it null; getDrops,
	 * getInventory and update all go through it.
	 */
	private BlockState blockState;
	private BlockData blockData;
	private BlockFace facing;

	/**
	 * Blueprint form: stores the offset from blueprintCenter, and absoluteLocation stays null
	 * until setBlock is called.
	 */
	public RunecraftBlock(final Block block, final WorldXYZ blueprintCenter) {
		facing = BlockFace.SELF;
		relativeLocation = new Vector3(blueprintCenter, new WorldXYZ(block.getLocation()));
		saveBlockInfo(block);
	}

	/**
	 * Absolute form: relativeLocation stays null until setRelativeLocation is called, and the
	 * rune-relative methods need it.
	 */
	public RunecraftBlock(final Block block) {
		facing = BlockFace.SELF;
		absoluteLocation = new WorldXYZ(block.getLocation());
		saveBlockInfo(block);
	}

	/**
	 * Reads state, material and data once from the live block; the type checks below are
	 * independent, so a block matching several interfaces records each part.
	 */
	private void saveBlockInfo(final Block block){
		blockState = block.getState();
		material = block.getType();
		blockData = block.getBlockData();

		if (this.material == Material.FLOWER_POT) {
			Logger.fine(ChatColor.AQUA + "found a flower");
		}

		if (blockState instanceof InventoryHolder) {
			final Inventory inventory = ((InventoryHolder) blockState).getInventory();

			// An empty container leaves inventoryContents null, which makes hasInventory false and
			// the inventory-restoring methods do nothing.
			if (!isInventoryEmpty(inventory)) {
				final ItemStack[] contents = inventory.getContents();
				inventoryContents = new ArrayList<>();

				for (ItemStack content : contents)
					if (content == null)
						inventoryContents.add(null);
					else
						inventoryContents.add(new SerializableStack(content));
			}
		}

		if (blockState instanceof Banner) {
			bannerPatternTypes = ((Banner) blockState).getPatterns();
		}

		if (blockState instanceof Sign) {
			signText = ((Sign) blockState).getLines();
		}

		// Only an owned skull records a UUID; skullType and skullRotation are never filled here
		// and only come back through readObject.
		if (blockState instanceof Skull && ((Skull) blockState).hasOwner()) {
			skullOwner = ((Skull) blockState).getOwningPlayer().getUniqueId();
		}

		if (blockState instanceof CreatureSpawner) {
			creatureSpawnerTypes = ((CreatureSpawner) blockState).getSpawnedType();
		}
	}

	/**
	 * Sets a block and saves it's Runecraft properties so it can be moved around.
	 * Fixes signs and banners.
	 * MUST run on MAIN thread.
	 * @param destination Absolute Location to place block
	 * @param physics apply physics to block placement
	 */
	public void setBlock(final WorldXYZ destination, final boolean physics) {

		// The material goes first, since handleSpecialBlocks reads the new block's state and only
		// finds a Banner, Sign, Skull or spawner once the type is in place.
		destination.setType(material, physics);

		handleSpecialBlocks(destination);

		// Recorded after placement so that a following doInventory writes items into this
		// destination.
		absoluteLocation = destination;
	}

	/**
	 * uses the relative location provided by the runes to move this block
	 * @param runeLocation updates block location based only on Rune orientation
	 */
	public void setBlockWithRelativeLocation(final WorldXYZ runeLocation){
		// Places without physics at the rune origin shifted by the stored offset.
		final WorldXYZ blockLocation = runeLocation.offset(relativeLocation);
		this.setBlock(blockLocation, false);
	}

	/**
	 * uses the relative location provided by the runes to move this block and applies energy cost
	 * @param player player gets energy cost applied
	 * @param rune rune the block is placed for
	 * @param runeLocation updates block location based only on Rune orientation
	 */
	public void setPayingBlockWithRelativeLocation(final RuneEntity player, final Rune rune, final WorldXYZ runeLocation) throws NotEnoughRunicEnergyException{
		// get location absolute
		final WorldXYZ blockLocation = runeLocation.offset(relativeLocation);

		// If this throws NotEnoughRunicEnergyException, the exception leaves the method before any
		// block data or special contents are applied.
		player.placeBlock(blockLocation, rune, material, false, false);

		handleSpecialBlocks(blockLocation);
		// A forced update, so the state is written even if the block's type no longer matches it.
		blockLocation.getBlockState().update(true);
	}

	/**
	 * Reapplies captured data to a block that already has the right material.
	 */
	private void handleSpecialBlocks(WorldXYZ blockLocation) {
		// Block data is null after reading a stream that held none or whose string could not be
		// parsed; the block then keeps whatever data setType gave it.
		if (blockData != null){
			blockLocation.getBlock().setBlockData(blockData);
		}

		// Read after setBlockData so the state reflects the data just applied.
		BlockState bState = blockLocation.getBlockState();

		if (bState instanceof Banner) {
			Banner banner = (Banner) bState;
			for (Pattern bannerPatternType : bannerPatternTypes) {
				Pattern pat = new Pattern(bannerPatternType.getColor(), bannerPatternType.getPattern());
				banner.addPattern(pat);
			}
		}

		if (bState instanceof Sign) {
			Sign sign = (Sign) bState;
			// Each captured line goes to the same line index on the placed sign.
			for (int i = 0; i < signText.length; i++) {
				sign.setLine(i, signText[i]);
			}
		}

		if (bState instanceof Skull && skullOwner != null) {
			((Skull) bState).setOwningPlayer(Bukkit.getOfflinePlayer(skullOwner));
		}

		if (bState instanceof CreatureSpawner && creatureSpawnerTypes != null) {
			((CreatureSpawner) bState).setSpawnedType(creatureSpawnerTypes);
		}

		// The state is a snapshot; edits reach the world only through update, which is called just
		// for the four types edited above.
		if (bState instanceof Banner || bState instanceof Sign || bState instanceof Skull || bState instanceof CreatureSpawner){
			bState.update();
		}
	}

	/**
	 * Restores saved items into the block at absoluteLocation, so it must follow setBlock or the
	 * absolute constructor; blocks with no saved items, or that are no longer containers, are left
	 * alone.
	 */
	public void doInventory() {

		if (absoluteLocation == null)
			throw new NullPointerException("Absolute Location not initialized!");

		BlockState blockState = absoluteLocation.getBlockState();

		if (blockState instanceof InventoryHolder && inventoryContents != null) {
			// Sized to the saved slot count; moveContents fills it slot by slot.
			ItemStack[] contents = new ItemStack[inventoryContents.size()];
			moveContents((InventoryHolder) blockState, contents);
		}
	}

	/**
	 * Turns each saved stack back into an ItemStack, keeps null for empty slots, and writes the
	 * array into the holder's inventory.
	 */
	private void moveContents(InventoryHolder blockState, ItemStack[] contents) {
		for (int i = 0; i < inventoryContents.size(); i++) {
			final SerializableStack serializableStack = inventoryContents.get(i);

			if (serializableStack == null)
				contents[i] = null;
			else
				contents[i] = serializableStack.toItemStack();

			blockState.getInventory().setContents(contents);
		}
	}

	/**
	 * Items are written into the block at the rune-relative position. The player then pays the
	 * container's worth, computed from what the block now holds; a player who cannot pay leaves
	 * the block with what it held before.
	 */
	public void doPaidInventory(final RuneEntity player, final WorldXYZ runeLocation) throws NotEnoughRunicEnergyException {
		// Targets the same spot that setPayingBlockWithRelativeLocation places at.
		final BlockState blockState = runeLocation.offset(relativeLocation).getBlock().getState();

		if (blockState instanceof InventoryHolder && inventoryContents != null) {
			final ItemStack[] contents = new ItemStack[inventoryContents.size()];
			// Taken before the saved items overwrite the block, for the rollback below.
			final ItemStack[] previous = ((InventoryHolder) blockState).getInventory().getContents();
			moveContents((InventoryHolder) blockState, contents);

			// The cost is worked out from the container after the new items are in it, so it
			// prices what was placed.
			final float inventoryWorth = Energy.getNoEntropyContainerWorth((InventoryHolder) blockState);
			try {
				Energy.spendPlayerEnergy(player, inventoryWorth);
			} catch (final NotEnoughRunicEnergyException e) {
				((InventoryHolder) blockState).getInventory().setContents(previous);
				throw e;
			}
		}
	}

	/**
	 * True only when the captured container had at least one item.
	 */
	public Boolean hasInventory(){
		return (inventoryContents != null);
	}

	/**
	 * Walks every slot and returns false at the first non-null stack; an inventory with no slots,
	 * or only empty ones, counts as empty.
	 */
	public static Boolean isInventoryEmpty(final Inventory inventory) {
		Iterator iterator = inventory.iterator();
		while (iterator.hasNext()) {
			ItemStack itemStack = (ItemStack) iterator.next();
			if (itemStack != null)
				return false;
		}
		return true;
	}

	public Vector3 getRelativeLocation() {
		return relativeLocation;
	}

	public WorldXYZ getAbsoluteLocation() {
		return absoluteLocation;
	}

	public void setRelativeLocation(Vector3 relativeLocation) {
		this.relativeLocation = relativeLocation;
	}

	@Override
	public Collection<RuneItem> getDrops() {
		final List<RuneItem> drops = new ArrayList<>();

		final Collection<ItemStack> cDrops = blockState.getBlock().getDrops();
		for (ItemStack item : cDrops)
			drops.add(new RunecraftItem(item));

		return drops;
	}

	@Override
	public Collection<RuneItem> getDrops(final RuneItem tool) {
		final List<RuneItem> drops = new ArrayList<>();

		// Drops are computed for a plain one-item stack of the tool's material, so the tool's
		// enchantments and other metadata play no part.
		final Collection<ItemStack> cDrops = blockState.getBlock().getDrops(new ItemStack(tool.getType()));
		for (final ItemStack item : cDrops)
			drops.add(new RunecraftItem(item));

		return drops;
	}

	@Override
	public RuneInventory getInventory() {
		return new RunecraftInventory(blockState.getBlock());
	}

	/**
	 * Field order must match readObject.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		// Stream order: relative location, absolute location, material, inventory, sign text,
		// skull owner, skull type, skull rotation, banner colours, banner keys, spawner type and
		// block data string; blockState and facing are not in the stream.
		oos.writeObject(relativeLocation);
		oos.writeObject(absoluteLocation);
		oos.writeObject(material);
		oos.writeObject(inventoryContents);
		oos.writeObject(signText);
		oos.writeObject(skullOwner);
		oos.writeObject(skullType);
		oos.writeObject(skullRotation);
		// Banner patterns are not serializable; each is kept as its colour and its pattern's key.
		List<DyeColor> patternColors = null;
		// Two parallel lists, so colour i and key i belong to the same pattern; the key is the
		// pattern type's namespaced key as a string.
		List<String> patternKeys = null;
		if (bannerPatternTypes != null) {
			patternColors = new ArrayList<>();
			patternKeys = new ArrayList<>();
			for (Pattern pattern : bannerPatternTypes) {
				patternColors.add(pattern.getColor());
				patternKeys.add(pattern.getPattern().getKey().toString());
			}
		}
		oos.writeObject(patternColors);
		oos.writeObject(patternKeys);
		oos.writeObject(creatureSpawnerTypes);
		// BlockData is stored as its string form and rebuilt with createBlockData on read, so
		// reading needs a running server. An instance read without block data writes null.
		oos.writeObject(blockData == null ? null : blockData.getAsString());
	}

	/**
	 * Field order must match writeObject.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		{
			// Each field is read into a local and assigned only when it is non-null, so a null in
			// the stream leaves the field at its default.
			Vector3 rL = (Vector3) ois.readObject();
			if (rL != null)
				relativeLocation = new Vector3(rL);
		}
		{
			WorldXYZ aL = (WorldXYZ) ois.readObject();
			if (aL != null)
				absoluteLocation = new WorldXYZ(aL);
		}
		{
			Material m = (Material) ois.readObject();
			if (m != null)
				material = m;
		}
		{
			List<SerializableStack> iC = (List<SerializableStack>) ois.readObject();
			if (iC != null)
				inventoryContents = iC;
		}
		{
			String[] sT = (String[]) ois.readObject();
			if (sT != null)
				signText = sT;
		}
		{
			UUID sO = (UUID) ois.readObject();
			if (sO != null)
				skullOwner = sO;
		}
		{
			SkullType skT = (SkullType) ois.readObject();
			if (skT != null)
				skullType = skT;
		}
		{
			BlockFace bF = (BlockFace) ois.readObject();
			if (bF != null)
				skullRotation = bF;
		}
		{
			// The colours are held in bannerDyeColors so that the next block can pair them with
			// the keys.
			List<DyeColor> bDC = (List<DyeColor>) ois.readObject();
			if (bDC != null)
				bannerDyeColors = bDC;
		}
		{
			List<String> bPT = (List<String>) ois.readObject();
			// Index i is used in both lists, so a key the banner registry no longer knows is
			// dropped without shifting the colours of the patterns after it.
			if (bPT != null && bannerDyeColors != null) {
				bannerPatternTypes = new ArrayList<>();
				for (int i = 0; i < bPT.size(); i++) {
					PatternType patternType = Registry.BANNER_PATTERN.get(NamespacedKey.fromString(bPT.get(i)));
					if (patternType != null)
						bannerPatternTypes.add(new Pattern(bannerDyeColors.get(i), patternType));
				}
			}
		}
		{
			EntityType cST = (EntityType) ois.readObject();
			if (cST != null)
				creatureSpawnerTypes = cST;
		}
		// Parsing needs a running server; any failure here, including a stream that ends before
		// this field, is swallowed and leaves blockData null, so placement then relies on the
		// material alone.
		try {
			String blockData = (String) ois.readObject();
			if (blockData != null)
				this.blockData = Bukkit.getServer().createBlockData(blockData);
		}catch (Exception e){
			//Must be serialized block with no version of block data
		}

	}

	public BlockFace getFacing() {
		return facing;
	}

	public void setFacing(BlockFace blockFace) {
		facing = blockFace;
	}

	/**
	 * Pushes the captured snapshot back to its own block.
	 */
	public void update(){
		blockState.update();
	}
}
