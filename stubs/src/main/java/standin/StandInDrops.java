/*
 * Stand-in for a Minecraft server's loot and light tables, written from this plug-in's calls; it is not Bukkit.
 * A short table: what a broken block or a killed creature drops, and how much light a block gives.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Lightable;
import org.bukkit.block.data.type.Slab;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

final class StandInDrops {
	private StandInDrops() {
	}

	/** Blocks that drop only when mined with a pickaxe. */
	private static boolean needsPickaxe(String n) {
		return n.endsWith("_ORE") || n.contains("STONE") || n.contains("DEEPSLATE") || n.contains("BRICK") || n.contains("OBSIDIAN")
				|| n.endsWith("_BLOCK") && !n.equals("HAY_BLOCK") && !n.equals("SNOW_BLOCK") && !n.equals("SLIME_BLOCK")
						&& !n.equals("GRASS_BLOCK") && !n.equals("NOTE_BLOCK") || n.contains("ANDESITE")
				|| n.contains("DIORITE") || n.contains("GRANITE")
				|| n.endsWith("FURNACE") || n.equals("SMOKER") || n.equals("DISPENSER") || n.equals("DROPPER") || n.equals("HOPPER")
				|| n.equals("NETHERRACK") || n.equals("TUFF") || n.equals("END_STONE")
				|| n.equals("SANDSTONE") || n.equals("RED_SANDSTONE") || n.endsWith("ANVIL") || n.equals("IRON_DOOR") || n.equals("BREWING_STAND");
	}

	/** The drop of a block broken by hand or with a fitting tool, before silk touch and tool checks. */
	private static Material dropOf(Material m) {
		switch (m.name()) {
			case "STONE":
				return Material.COBBLESTONE;
			case "DEEPSLATE":
				return Material.COBBLED_DEEPSLATE;
			case "GRASS_BLOCK":
			case "PODZOL":
			case "DIRT_PATH":
			case "FARMLAND":
				return Material.DIRT;
			// Each ore drops exactly one item; the game drops four to nine lapis, four or five
			// redstone, two to four glowstone dust, and more with Fortune.
			case "COAL_ORE":
				return Material.COAL;
			case "DIAMOND_ORE":
				return Material.DIAMOND;
			case "EMERALD_ORE":
				return Material.EMERALD;
			case "LAPIS_ORE":
				return Material.LAPIS_LAZULI;
			case "REDSTONE_ORE":
				return Material.REDSTONE;
			case "NETHER_QUARTZ_ORE":
				return Material.QUARTZ;
			case "IRON_ORE":
				return Material.RAW_IRON;
			case "GOLD_ORE":
				return Material.RAW_GOLD;
			case "GLOWSTONE":
				return Material.GLOWSTONE_DUST;
			case "REDSTONE_WALL_TORCH":
				return Material.REDSTONE_TORCH;
			case "REDSTONE_WIRE":
				return Material.REDSTONE;
			default:
		}
		String n = m.name();
		if (n.contains("_WALL_")) {
			Material standing = Material.getMaterial(n.replace("_WALL_", "_"));
			return standing != null ? standing : m;
		}
		if (m.isAir() || !m.isItem() || n.contains("GLASS") || n.endsWith("LEAVES") || n.endsWith("ICE") && !n.equals("PACKED_ICE")
				&& !n.equals("BLUE_ICE") || n.equals("FIRE") || n.equals("SOUL_FIRE") || n.equals("WATER") || n.equals("LAVA")
				|| n.equals("BEDROCK") || n.endsWith("PORTAL") || n.equals("SPAWNER") || n.equals("BUDDING_AMETHYST") || n.equals("BARRIER")
				|| n.equals("LIGHT") || n.contains("COMMAND_BLOCK") || n.startsWith("STRUCTURE_") || n.equals("JIGSAW")
				|| n.equals("REINFORCED_DEEPSLATE") || n.equals("TALL_GRASS") || n.equals("SHORT_GRASS") || n.endsWith("FERN")
				|| n.equals("DEAD_BUSH") || n.equals("BUBBLE_COLUMN")) {
			return null;
		}
		return m;
	}

	/** What breaking the block gives: with no tool, its drops regardless of tool; else what that tool gets. */
	static List<ItemStack> drops(BlockData data, ItemStack tool) {
		List<ItemStack> out = new ArrayList<>();
		Material m = data.getMaterial();
		boolean silk = tool != null && tool.containsEnchantment(Enchantment.SILK_TOUCH);
		if (tool != null && needsPickaxe(m.name()) && !tool.getType().name().endsWith("_PICKAXE")) {
			return out;
		}
		Material drop = silk && m.isItem() && !m.isAir() && !m.name().contains("_WALL_") ? m : dropOf(m);
		if (drop != null) {
			out.add(new ItemStack(drop, data instanceof Slab && ((Slab) data).getType() == Slab.Type.DOUBLE ? 2 : 1));
		}
		return out;
	}

	/** What a creature drops on death, before looting: one item of its usual drop, none for the rest. */
	static List<ItemStack> drops(EntityType type) {
		List<ItemStack> out = new ArrayList<>();
		// One item of a single kind; the game drops a random count, e.g. zero to two bones per
		// skeleton, and some creatures drop other items too.
		Material drop = type == EntityType.SQUID ? Material.INK_SAC : type == EntityType.SKELETON ? Material.BONE
				: type == EntityType.CREEPER ? Material.GUNPOWDER : type == EntityType.SPIDER ? Material.STRING
						: type == EntityType.COW ? Material.LEATHER : type == EntityType.CHICKEN ? Material.FEATHER : null;
		if (drop != null) {
			out.add(new ItemStack(drop));
		}
		return out;
	}

	/** The light a block gives, 0 for most. */
	static int emission(BlockData data) {
		switch (data.getMaterial().name()) {
			case "GLOWSTONE":
			case "LAVA":
			case "FIRE":
			case "SEA_LANTERN":
			case "JACK_O_LANTERN":
			case "BEACON":
			case "CONDUIT":
			case "END_GATEWAY":
				return 15;
			case "TORCH":
				return 14;
			case "NETHER_PORTAL":
				return 11;
			case "SOUL_FIRE":
				return 10;
			case "CAMPFIRE":
				return data instanceof Lightable && ((Lightable) data).isLit() ? 15 : 0;
			case "SOUL_CAMPFIRE":
				return data instanceof Lightable && ((Lightable) data).isLit() ? 10 : 0;
			case "REDSTONE_TORCH":
			case "REDSTONE_WALL_TORCH":
				return data instanceof Lightable && ((Lightable) data).isLit() ? 7 : 0;
			case "LIGHT":
				return data instanceof org.bukkit.block.data.Levelled ? ((org.bukkit.block.data.Levelled) data).getLevel() : 15;
			default:
				return 0;
		}
	}
}
