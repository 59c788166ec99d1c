/*
 * Turns the blocks in a box around a rune into runic energy for the acting entity, replaces them
 * with a filler, and values or empties containers. Each consumeRune overload walks the box layer
 * by layer from the top down and hands every cell to consumeBlock. consumeBlock is where protected
 * blocks are skipped, a RunecraftPlayer's reservoir is credited, and the filler is written.
 * Passing a null entity, as every clearRune does, replaces blocks without giving any energy or
 * firing events. Whole-rune consumption works out the box from the rune's registry template.
 */
package net.zallazo.llama.runecraft.energy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.zallazo.llama.runecraft.Permissions;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.RunecraftPlayer;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.runes.RuneRegistry;
import net.zallazo.llama.runecraft.util.RuneDimension;
import net.zallazo.llama.runecraft.util.RuneMaterial;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Class containing all energy conversions.
 */

public class Energy {
	//	================================================================================
	//	Methods to break particular blocks and add energy to the player
	//	================================================================================

	public static int spendPlayerEnergy(RuneEntity player, float energy) throws NotEnoughRunicEnergyException {
		// Only players pay. Others get 0 back and nothing is deducted. The result is the drop in
		// the reservoir's stored integer energy, measured before and after spending. If the
		// reservoir runs short, the entity is told through outOfEnergy and the exception is thrown
		// again to the caller.
		if(player.isPlayer()) {
			try {
				EnergyReservoir reservoir = EnergyReservoir.get(player);
				int toReturn = reservoir.getEnergy();
				reservoir.spendEnergy(energy);
				return toReturn - reservoir.getEnergy();
			} catch (NotEnoughRunicEnergyException e) {
				player.outOfEnergy(energy);
				throw e;
			}
		}
		else {
			return 0;
		}
	}

	/**
	 * Columns run from xo - u/2 to xo + u/2 inclusive, using integer division, so u = 5 and u = 4
	 * both cover xo-2..xo+2, which is five columns. Exceptions here are matched by Material only,
	 * so every state of an excepted type is kept.
	 */
	public static float consumeRune(RuneEntity player, Rune rune, int u, int v, int d, int xo, int yo, int zo, Material material_filler, Set<Material> exceptions) {
		float toA = 0;
		for(int y = d - 1; y >= 0; y--) {	//Remove all of this layer
			for(int x = xo - u / 2; x <= xo + u / 2; x++) {
				for(int z = zo - v / 2; z <= zo + v / 2; z++) {
					WorldXYZ atLocation = rune.origin.offset(x, yo + y, z);
					if(!exceptions.contains(atLocation.getMaterial())) {
						toA += consumeBlock(player, atLocation, material_filler);
					}
				}
			}
		}
		return toA;
	}
	/**
	 * Blocks that Runecraft_MAIN.isAttachedBlock flags are consumed in a first pass over the whole
	 * box, before the second pass takes everything else. In the second pass, cells already set to
	 * the filler return 0 from consumeBlock, so no block is counted twice.
	 */
	public static float consumeRune(RuneEntity player, Rune rune, int u, int v, int d, int xo, int yo, int zo, BlockData materialData_filler, Set<BlockData> exceptions) {
		float toA = 0;

		// Attached blocks first
		for(int y = d - 1; y >= 0; y--) {	//Remove all of this layer
			for(int x = xo - u / 2; x <= xo + u / 2; x++) {
				for(int z = zo - v / 2; z <= zo + v / 2; z++) {
					WorldXYZ atLocation = rune.origin.offset(x, yo + y, z);
					if(Runecraft_MAIN.isAttachedBlock(atLocation.getMaterial())) {
						// Exceptions here match full BlockData, so an exception in its default state
						// does not protect other states of that type.
						if(!exceptions.contains(atLocation.getBlock().getBlockData())) {
							toA += consumeBlock(player, atLocation, materialData_filler);
						}
					}
				}
			}
		}

		for(int y = d - 1; y >= 0; y--) {	//Remove all of this layer
			for(int x = xo - u / 2; x <= xo + u / 2; x++) {
				for(int z = zo - v / 2; z <= zo + v / 2; z++) {
					WorldXYZ atLocation = rune.origin.offset(x, yo + y, z);
					if(!exceptions.contains(atLocation.getBlock().getBlockData())) {
						toA += consumeBlock(player, atLocation, materialData_filler);
					}
				}
			}
		}



		return toA;
	}
	public static float consumeRune(RuneEntity player, Rune rune, int u, int v, int d) {
		// Uses a box centred on the origin with no offset, fills it with air and keeps nothing.
		return consumeRune(player, rune, u, v, d, 0, 0, 0, Material.AIR, new HashSet<Material>());
	}

	public static void clearRune(Rune rune, int u, int v, int d, int xo, int yo, int zo, BlockData material_filler, Set<BlockData> exceptions) {
		// A null entity fails consumeBlock's RunecraftPlayer check, so blocks are only replaced.
		consumeRune(null, rune, u, v, d, xo, yo, zo, material_filler, exceptions);
	}

	public static void clearRune(Rune rune, int u, int v, int d, int xo, int yo, int zo, Material material_filler, Set<Material> exceptions) {
		// Filler and exceptions are converted to their default BlockData, so only blocks of an
		// excepted type in its default state survive the clear.
		BlockData m_filler = material_filler.createBlockData();
		Set<BlockData> mexceptions = new HashSet<BlockData>();
		for(Material mt : exceptions) {
			mexceptions.add(mt.createBlockData());
		}
		consumeRune(null, rune, u, v, d, xo, yo, zo, m_filler, mexceptions);
	}

	public static void clearRune(Rune rune, int u, int v, int d) {
		clearRune(rune, u, v, d, 0, 0, 0, Material.AIR, new HashSet<Material>());
	}

	public static float consumeBlock(RuneEntity player, WorldXYZ atLocation, Material material_filler) {
		// Material fillers become their default BlockData. This is the value the equality check in
		// the other overload compares against.
		BlockData m_filler = material_filler.createBlockData();
		return consumeBlock(player, atLocation, m_filler);
	}


	public static float consumeBlock(RuneEntity player, WorldXYZ atLocation, BlockData materialData_filler) {
		Material current = atLocation.getMaterial();
		float energy = 0f;
		// A cell that already holds exactly the filler data is left alone and yields 0.
		if(!atLocation.getBlock().getBlockData().equals(materialData_filler)) {
			// Bedrock, dragon eggs while Permissions.consumeDragonEggs is off, and any material of
			// tier 0 stay in place and give 0 energy.
			if(current == Material.BEDROCK || (!Permissions.consumeDragonEggs && current == Material.DRAGON_EGG) || Tiers.getTier(current) == 0) return 0f;

			// Only a player has a reservoir and fires the break event; mobs and dummies just clear.
			if(player instanceof RunecraftPlayer) {
				int count = 1;
				// Exactly one block of the current material is credited. The amount the reservoir
				// adds is what this method returns.
				energy = EnergyReservoir.get(player).addPenalizedEnergy(current, count);
				// A container's contents are consumed with it, and announced on their own.
				BlockState state = atLocation.getBlockState();
				// The items' value is credited and announced by consumeAllBlocksInContainer. It is
				// not added to this method's return value. Empty containers skip that call
				// entirely.
				if(state instanceof InventoryHolder && !getItemsFromContainer((InventoryHolder) state).isEmpty()) {
					consumeAllBlocksInContainer(player.getPlayer(), (InventoryHolder) state);
				}

				((RunecraftPlayer)player).breakBlockEvent(atLocation.getBlock());
			}
			// The false argument sets the block without a physics update, so neighbours are not
			// updated on each replacement.
			atLocation.getBlock().setBlockData(materialData_filler, false);
		}
		return energy;
	}
	public static void clearBlock(WorldXYZ atLocation) {
		BlockData m_filler = Material.AIR.createBlockData();
		consumeBlock(null, atLocation, m_filler);
	}

	//	================================================================================
	//	Methods to break particular runes and add the used power to the player
	//	================================================================================

	public static void consumeRune(RuneEntity player, Rune rune) {
		// Entries 0 and 1 of the template give the base width u and depth v. Later entries are
		// layout steps.
		Enum[] template = RuneRegistry.runeTemplateArray[rune.runeID];
		int u = -RuneDimension.valueOf(template[0].name()).getDim();
		int v = -RuneDimension.valueOf(template[1].name()).getDim();
		// The height spans every layer the MOVE_UP and MOVE_DOWN steps reach from the origin, and
		// a NEW_LAYER_DIMENSION may widen the box.
		int y = 0, lowest = 0, highest = 0;
		for(int i = 2; i < template.length; i++) {
			// For example, the steps UP, UP, DOWN, DOWN, DOWN give highest 2 and lowest -1. That
			// makes d = 4 and yo = -1, so consumeRune covers heights -1 to 2 relative to the
			// origin.
			if(template[i] == RuneMaterial.MOVE_UP) highest = Math.max(highest, ++y);
			else if(template[i] == RuneMaterial.MOVE_DOWN) lowest = Math.min(lowest, --y);
			else if(template[i] == RuneMaterial.NEW_LAYER_DIMENSION) {
				// Both ++i increments consume the two dimension entries that follow, so they are
				// not read as steps. Math.max keeps the widest layer seen.
				u = Math.max(u, -RuneDimension.valueOf(template[++i].name()).getDim());
				v = Math.max(v, -RuneDimension.valueOf(template[++i].name()).getDim());
			}
		}
		consumeRuneForPlayer(player, rune, u, v, highest - lowest + 1, lowest);
	}

	public static void consumeRuneForPlayer(RuneEntity player, Rune rune, int u, int v, int d, int yo) {
		float energy = consumeRune(player, rune, u, v, d, 0, yo, 0, Material.AIR, new HashSet<Material>());
		// The reservoir is notified once, with the total from all blocks. Container contents were
		// already notified separately.
		if(player instanceof RunecraftPlayer) EnergyReservoir.get(player).notifyAddedEnergy(energy);
	}

	public static void clearFlatRune(Rune rune, int u, int v) {
		// With d = 1, only the origin's own layer is cleared.
		consumeRune(null, rune, u, v, 1, 0, 0, 0, Material.AIR, new HashSet<Material>());
	}

	public static void clearRune(Rune rune) {
		consumeRune(null, rune);
	}

	private static float consumeFlatRune(RuneEntity player, Rune rune, int u, int v, int xo, int yo, int zo, BlockData filler) {
		return consumeRune(player, rune, u, v, 0, xo, yo, zo, filler, new HashSet<BlockData>());
	}

	public static void consumeSigBlocks(RuneEntity player, Rune rune) {
		// A rune carried on an item (the Scapebows) has no place, so no signature blocks.
		if (rune.getOrigin() == null) return;
		// The position is built from the entity's world, so player must not be null here.
		WorldXYZ origin = new WorldXYZ(player.getWorld(),rune.x(),rune.y(),rune.z());

		// Each of these ids takes four blocks, each two away from the origin, and turns them to
		// stone. Id 2 uses the x/z plane, 84 uses x/y, and 85 uses z/y.
		if(rune.runeID == 2) {
			consumeBlock(player, origin.offset(0,0,-2),Material.STONE);
			consumeBlock(player, origin.offset(0,0,2),Material.STONE);
			consumeBlock(player, origin.offset(-2,0,0),Material.STONE);
			consumeBlock(player, origin.offset(2,0,0),Material.STONE);
		}
		else if(rune.runeID == 84) {
			consumeBlock(player, origin.offset(0,2,0),Material.STONE);
			consumeBlock(player, origin.offset(0,-2,0),Material.STONE);
			consumeBlock(player, origin.offset(-2,0,0),Material.STONE);
			consumeBlock(player, origin.offset(2,0,0),Material.STONE);
		}
		else if(rune.runeID == 85) {
			consumeBlock(player, origin.offset(0,0,-2),Material.STONE);
			consumeBlock(player, origin.offset(0,0,2),Material.STONE);
			consumeBlock(player, origin.offset(0,2,0),Material.STONE);
			consumeBlock(player, origin.offset(0,-2,0),Material.STONE);
		}

	}

	public static void consumeFTPSignature(RuneEntity player, Rune rune) {
		// The blocks three away from the origin become air. Id 5 takes the z and x pairs, 171 the
		// x and y pairs, and 172 the z and y pairs.
		if(rune.runeID == 5 || rune.runeID == 172) {
			consumeBlock(player, rune.origin.offset(0, 0, -3), Material.AIR);
			consumeBlock(player, rune.origin.offset(0, 0, 3), Material.AIR);
		}

		if(rune.runeID == 5 || rune.runeID == 171) {
			consumeBlock(player, rune.origin.offset(-3, 0, 0), Material.AIR);
			consumeBlock(player, rune.origin.offset(3, 0, 0), Material.AIR);
		}

		if(rune.runeID == 171 || rune.runeID == 172) {
			consumeBlock(player, rune.origin.offset(0, -3, 0), Material.AIR);
			consumeBlock(player, rune.origin.offset(0, 3, 0), Material.AIR);
		}
	}
	//	================================================================================
	//	Methods to convert container contents into energy
	//	================================================================================

	public static float consumeAllBlocksInContainer(OfflinePlayer player, InventoryHolder container) {
		float toAdd = 0f;
		EnergyReservoir reservoir = EnergyReservoir.get(player);
		Inventory inv = container.getInventory();
		// The item list is collected into its own list before the inventory is cleared at the end.
		// Each stack is therefore valued before the container is emptied.
		List<ItemStack> items = getItemsFromContainer(container);
		for(ItemStack stack: items) {
			toAdd += reservoir.addPenalizedEnergy(stack);
		}
		// One notification covers the whole container. An empty container notifies 0.
		reservoir.notifyAddedEnergy(toAdd);
		inv.clear();
		return toAdd;
	}

	public static float getNoEntropyContainerWorth(InventoryHolder container) {
		// Adds up getNoEntropyStackValue for each non-empty stack without touching the reservoir
		// or the inventory. An empty container is worth 0.
		return getItemsFromContainer(container)
				.stream()
				.reduce(0f, (sum, stack) -> sum + EnergyReservoir.getNoEntropyStackValue(stack), (a, b) -> a + b);
	}

	public static List<ItemStack> getItemsFromContainer(InventoryHolder container) {
		// Null slots and stacks with an amount of 0 or less are left out.
		return Arrays.stream(container.getInventory().getContents())
				.filter((stack) -> stack != null && stack.getAmount() > 0)
				.collect(Collectors.toList());
	}

	@Deprecated
	public static void clearWarpZone(RuneWorld world, Rune rune, int u, int v, int yo, Material ovr) {

		// Works on a single layer at rune.y() + yo, centred on the rune's x and z. No energy is
		// given for what it removes.
		for(int x = rune.x() - u / 2; x <= rune.x() + u / 2; x++) {
			for(int z = rune.z() - v / 2; z <= rune.z() + v / 2; z++) {
				Material targetID = world.getBlockType(x, rune.y() + yo, z);
				// With ovr null every block of non-zero tier is cleared; otherwise only blocks of
				// the material ovr.
				if(ovr == null ? Tiers.getTier(targetID) != 0 : targetID == ovr) {
					world.setBlock(x, rune.y() + yo, z, Material.AIR);
				}
			}
		}
	}
}
