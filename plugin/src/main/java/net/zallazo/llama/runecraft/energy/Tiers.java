package net.zallazo.llama.runecraft.energy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The registry of runic energy and tier per material.
 * <p>
 * Tiers: 0 counts as air (never ink, never consumed, ignored in signatures), 1 common, 2
 * uncommon, 3 precious, 4 beyond; a tier above 3 needs the Advanced Transmutation rune (33).
 * Tables indexed by tier (the Faith radius list, faithHeightOffset) therefore hold 5 entries,
 * for tiers 0 to 4. A material without an entry has tier 0 and energy 0, and getSafeEnergy
 * refuses it. A few materials have a tier but no energy: they can be neither made nor valued.
 * <p>
 * The registry must be filled before EnergyReservoir loads, since its CAP is read from it once.
 */
public class Tiers {

	/**
	 * Energy per material, as the description of that block.
	 */
	private static final Map<Material, BlockDescription> energyRegistry = new HashMap<Material, BlockDescription>();
	private static final Map<Material, Integer> tierRegistry = new HashMap<Material, Integer>();
	/**
	 * The materials of tier 1 and up in the order they are registered. A material's place here,
	 * from 1, is its compact id in signatures, so new materials go at the end only.
	 */
	private static final List<Material> tiered = new ArrayList<Material>();

	/**
	 * Blocks whose silk touch drop is the block itself instead of the usual drops.
	 */
	public static final Set<Material> silkBlocks = new HashSet<Material>();
	/**
	 * Blocks whose drops fortune multiplies.
	 */
	public static final Set<Material> fortuneBlocks = new HashSet<Material>();

	/**
	 * Cost of a True Name skull.
	 */
	public static float trueNameCost;

	/**
	 * Every table is cleared first, so calling this again rebuilds the registry instead of
	 * appending to it. The order of the add calls below sets the compact ids, so reordering them
	 * changes every signature id.
	 */
	public void initializeEnergyRegistry() {
		// Without these clears a second run would append every tiered material to the list again.
		energyRegistry.clear();
		tierRegistry.clear();
		tiered.clear();
		silkBlocks.clear();
		fortuneBlocks.clear();

		//	tier, energy, natural, crushable, sensitive (silk), interactive

		// Tier 0: air, liquids and loose plants, which anything may replace
		add(0, 0f, true, true, false, false, Material.AIR, Material.CAVE_AIR, Material.VOID_AIR);
		add(0, 1f, true, true, false, false, Material.WATER, Material.SNOW, Material.SHORT_GRASS, Material.TALL_GRASS,
				Material.FERN, Material.LARGE_FERN, Material.DEAD_BUSH, Material.VINE, Material.WHEAT);
		add(0, 32f, true, true, false, false, Material.LAVA);
		add(0, 1f, false, true, false, false, Material.FIRE, Material.SOUL_FIRE);
		add(0, 4f, true, true, false, false, Material.DANDELION);
		// Tier 0: the ground
		add(0, 1f, true, false, false, false, Material.DIRT, Material.COARSE_DIRT, Material.DIRT_PATH, Material.FARMLAND,
				Material.SAND, Material.RED_SAND, Material.GRAVEL, Material.GRANITE, Material.DIORITE, Material.ANDESITE,
				Material.TUFF);
		// These are tier 0 yet sensitive, so they still join silkBlocks while reading as air
		// everywhere else.
		add(0, 1f, true, false, true, false, Material.STONE, Material.DEEPSLATE, Material.GRASS_BLOCK, Material.PODZOL);

		// Tier 1: wool, the usual signature blocks, then common building blocks
		add(1, 16f, false, false, false, false, Material.WHITE_WOOL, Material.ORANGE_WOOL, Material.MAGENTA_WOOL,
				Material.LIGHT_BLUE_WOOL, Material.YELLOW_WOOL, Material.LIME_WOOL, Material.PINK_WOOL, Material.GRAY_WOOL,
				Material.LIGHT_GRAY_WOOL, Material.CYAN_WOOL, Material.PURPLE_WOOL, Material.BLUE_WOOL,
				Material.BROWN_WOOL, Material.GREEN_WOOL, Material.RED_WOOL, Material.BLACK_WOOL);
		add(1, 1f, true, false, false, false, Material.COBBLESTONE, Material.NETHERRACK, Material.END_STONE);
		add(1, 1f, false, false, false, false, Material.STONE_BRICKS);
		add(1, 2f, false, false, false, false, Material.MOSSY_COBBLESTONE, Material.SMOOTH_STONE);
		add(1, 4f, true, false, false, false, Material.SANDSTONE, Material.RED_SANDSTONE);
		add(1, 8f, true, false, false, false, Material.SOUL_SAND);
		add(1, 16f, false, false, false, false, Material.BRICKS);
		add(1, 16f, true, false, true, false, Material.CLAY);
		add(1, 2f, false, false, true, false, Material.GLASS);
		add(1, 4f, true, false, true, false, Material.ICE, Material.SNOW_BLOCK);
		add(1, 36f, true, false, true, false, Material.PACKED_ICE);
		add(1, 324f, true, false, true, false, Material.BLUE_ICE);
		add(1, 8f, true, false, false, false, Material.OAK_LOG, Material.SPRUCE_LOG, Material.BIRCH_LOG,
				Material.JUNGLE_LOG, Material.ACACIA_LOG, Material.DARK_OAK_LOG);
		add(1, 2f, false, false, false, false, Material.OAK_PLANKS);
		add(1, 1f, true, false, true, false, Material.OAK_LEAVES, Material.SPRUCE_LEAVES, Material.BIRCH_LEAVES,
				Material.JUNGLE_LEAVES, Material.ACACIA_LEAVES, Material.DARK_OAK_LEAVES);
		add(1, 3f, false, false, false, false, Material.OAK_FENCE, Material.SPRUCE_FENCE, Material.BIRCH_FENCE,
				Material.JUNGLE_FENCE, Material.ACACIA_FENCE, Material.DARK_OAK_FENCE);
		add(1, 3f, false, false, false, false, Material.OAK_STAIRS, Material.SPRUCE_STAIRS, Material.BIRCH_STAIRS,
				Material.JUNGLE_STAIRS, Material.ACACIA_STAIRS, Material.DARK_OAK_STAIRS);
		add(1, 1f, false, false, false, false, Material.STICK);
		add(1, 4f, false, false, false, false, Material.STRING);
		add(1, 2f, false, false, false, false, Material.TORCH);
		add(1, 33f, false, false, false, false, Material.REDSTONE_TORCH);
		add(1, 16f, true, false, false, false, Material.PUMPKIN);
		add(1, 18f, false, false, false, false, Material.JACK_O_LANTERN);
		add(1, 8f, true, false, false, false, Material.CACTUS, Material.SUGAR_CANE);
		add(1, 16f, false, false, false, true, Material.CHEST);
		add(1, 20f, false, false, false, true, Material.TRAPPED_CHEST);
		add(1, 16f, false, false, false, false, Material.LEATHER);

		// Tier 2: uncommon
		add(2, 32f, false, false, false, false, Material.COAL, Material.REDSTONE);
		add(2, 64f, false, false, false, false, Material.LAPIS_LAZULI, Material.QUARTZ);
		add(2, 32f, true, false, true, false, Material.COAL_ORE);
		add(2, 64f, true, false, true, false, Material.NETHER_QUARTZ_ORE);
		add(2, 128f, true, false, true, false, Material.IRON_ORE);
		add(2, 160f, true, false, true, false, Material.REDSTONE_ORE);
		add(2, 320f, true, false, true, false, Material.LAPIS_ORE);
		add(2, 288f, false, false, false, false, Material.COAL_BLOCK);
		add(2, 256f, false, false, false, false, Material.QUARTZ_BLOCK);
		add(2, 64f, true, false, false, false, Material.OBSIDIAN);
		add(2, 120f, false, false, false, true, Material.TNT);
		add(2, 60f, false, false, true, false, Material.BOOKSHELF);
		add(2, 256f, false, false, false, false, Material.ENDER_PEARL, Material.BLAZE_ROD);

		// Tier 3: precious
		add(3, 96f, false, false, false, false, Material.GLOWSTONE_DUST);
		add(3, 384f, true, false, true, false, Material.GLOWSTONE);
		add(3, 288f, false, false, false, false, Material.REDSTONE_BLOCK);
		add(3, 576f, false, false, false, false, Material.LAPIS_BLOCK);
		add(3, 1152f, false, false, false, false, Material.IRON_BLOCK);
		add(3, 512f, false, false, false, false, Material.GOLD_INGOT);
		add(3, 512f, true, false, true, false, Material.GOLD_ORE);
		add(3, 4608f, false, false, false, false, Material.GOLD_BLOCK);
		add(3, 1000f, false, false, false, false, Material.DIAMOND, Material.EMERALD);
		add(3, 1000f, true, false, true, false, Material.DIAMOND_ORE, Material.EMERALD_ORE);
		add(3, 2600f, false, false, true, true, Material.ENDER_CHEST);

		// Tier 4: beyond, only for the Advanced Transmutation rune
		add(4, 9000f, false, false, false, false, Material.DIAMOND_BLOCK, Material.EMERALD_BLOCK);
		add(4, 180000f, false, false, false, false, Material.NETHERITE_BLOCK);
		add(4, 50000f, false, false, false, true, Material.BEACON);
		add(4, 100000f, false, false, false, true, Material.DRAGON_EGG);
		// Tiered but without energy: never made, never valued, and never replaced by placing
		for (Material unmakeable : Arrays.asList(Material.BEDROCK, Material.SPAWNER, Material.END_PORTAL_FRAME)) {
			tierRegistry.put(unmakeable, 4);
			tiered.add(unmakeable);
		}

		// Armour is worth its pieces of material: 5 helmet, 8 chestplate, 7 leggings, 4 boots
		addArmour(1, 16f, Material.LEATHER_HELMET, Material.LEATHER_CHESTPLATE, Material.LEATHER_LEGGINGS, Material.LEATHER_BOOTS);
		addArmour(2, 64f, Material.CHAINMAIL_HELMET, Material.CHAINMAIL_CHESTPLATE, Material.CHAINMAIL_LEGGINGS, Material.CHAINMAIL_BOOTS);
		addArmour(2, 128f, Material.IRON_HELMET, Material.IRON_CHESTPLATE, Material.IRON_LEGGINGS, Material.IRON_BOOTS);
		addArmour(3, 512f, Material.GOLDEN_HELMET, Material.GOLDEN_CHESTPLATE, Material.GOLDEN_LEGGINGS, Material.GOLDEN_BOOTS);
		addArmour(3, 1000f, Material.DIAMOND_HELMET, Material.DIAMOND_CHESTPLATE, Material.DIAMOND_LEGGINGS, Material.DIAMOND_BOOTS);

		fortuneBlocks.addAll(Arrays.asList(Material.COAL_ORE, Material.IRON_ORE, Material.GOLD_ORE, Material.REDSTONE_ORE,
				Material.LAPIS_ORE, Material.NETHER_QUARTZ_ORE, Material.DIAMOND_ORE, Material.EMERALD_ORE,
				Material.GLOWSTONE));

		// Five diamonds
		trueNameCost = 5 * getEnergy(Material.DIAMOND);
	}

	/**
	 * Registers each type with its own description; sensitive types are the silk touch blocks.
	 */
	private static void add(int tier, float energy, boolean natural, boolean crushable, boolean sensitive, boolean interactive, Material... types) {
		for (Material type : types) {
			// A type registered twice keeps the later description and tier but its first place in
			// tiered.
			energyRegistry.put(type, new BlockDescription(type, energy, natural, crushable, sensitive, interactive));
			tierRegistry.put(type, tier);
			// Tier 0 types stay out of tiered, so their compact id is 0.
			if (tier > 0) tiered.add(type);
			if (sensitive) silkBlocks.add(type);
		}
	}

	private static void addArmour(int tier, float materialEnergy, Material helmet, Material chestplate, Material leggings, Material boots) {
		add(tier, 5 * materialEnergy, false, false, false, false, helmet);
		add(tier, 8 * materialEnergy, false, false, false, false, chestplate);
		add(tier, 7 * materialEnergy, false, false, false, false, leggings);
		add(tier, 4 * materialEnergy, false, false, false, false, boots);
	}

	/**
	 * Energy of one item or block of this material, 0 when it is not registered.
	 */
	public static float getEnergy(Material material) {
		BlockDescription description = energyRegistry.get(material);
		if (description == null) return 0f;
		return description.getEnergy(material);
	}

	/**
	 * This throws for unregistered materials and for the tier-only ones (bedrock, spawner, end
	 * portal frame), where getEnergy would quietly return 0.
	 */
	public static float getSafeEnergy(Material material) throws MaterialNotRegistered {
		BlockDescription description = energyRegistry.get(material);
		if (description == null) throw new MaterialNotRegistered();
		return description.getEnergy(material);
	}

	/**
	 * Energy of one item of the stack, with the worth of what a container item holds.
	 */
	public static float getSafeEnergy(ItemStack item) throws MaterialNotRegistered {
		// An unregistered type throws here, before the item meta is read.
		float energy = getSafeEnergy(item.getType());
		ItemMeta meta = item.getItemMeta();
		// The cast below is valid only when the stored block state holds an inventory, such as a
		// chest item carrying its contents.
		if (meta instanceof BlockStateMeta && ((BlockStateMeta) meta).getBlockState() instanceof InventoryHolder) {
			energy += Energy.getNoEntropyContainerWorth((InventoryHolder) ((BlockStateMeta) meta).getBlockState());
		}
		return energy;
	}

	/**
	 * An unregistered material reads as tier 0, so it counts as air in aliasT0toAir and gets
	 * compact id 0.
	 */
	public static int getTier(Material material) {
		Integer tier = tierRegistry.get(material);
		if (tier == null) return 0;
		return tier;
	}

	/**
	 * Tier 0 blocks read as air.
	 */
	public static Material aliasT0toAir(Material material) {
		// This also maps unregistered materials and tier 0 ones with energy, such as lava, water
		// or dirt.
		if (getTier(material) == 0) return Material.AIR;
		return material;
	}

	/**
	 * The compact id of a material in signatures: 0 for air and tier 0, 1 to 255 otherwise, so four
	 * ids fit in one int.
	 */
	public static int getCompactId(Material material) {
		// indexOf gives -1 when the material is absent, so tier 0 and unregistered materials map
		// to 0. WHITE_WOOL, the first tiered entry, gets 1. The id fits a byte only while tiered
		// holds at most 255 entries.
		return tiered.indexOf(material) + 1;
	}

	/**
	 * This is false for unregistered materials and for the tier-only materials, which have no
	 * description.
	 */
	public static boolean isCrushable(Material material) {
		BlockDescription description = energyRegistry.get(material);
		return description != null && description.crushable;
	}
}
