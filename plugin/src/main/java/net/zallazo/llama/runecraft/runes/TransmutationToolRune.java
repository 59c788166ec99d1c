/*
 * Tool rune that acts on the block the player looks at and uses the item in the hotbar slot right
 * of the held one as its material. For rune IDs 78 and 33 on right-click, dig or swing, a blaze
 * rod places that item at the traced target, and MUSIC_DISC_13 paints a disc of it whose radius is
 * the stack size. Bedrock is never replaced.
 */
package net.zallazo.llama.runecraft.runes;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.Runecraft;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.util.SphereUtils;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BlockIterator;

public class TransmutationToolRune extends ToolRune {
	
	TransmutationToolRune(final int runeID, final String name, final ActionType[] triggers, final String message) {
		super(runeID, name, triggers, message, Material.AIR);
	}

	@Override
	public void poke(final RuneEntity player, final WorldXYZ initialPokeBlock, final ActionType actionType) throws NotEnoughRunicEnergyException {
		// The next slot's stack sets the radius through its amount, and the radius stays 2 when
		// the held slot is 8 or the next slot holds null; a stack of 5 gives radius 5.
		final int currentSlot = player.getHeldItemSlotNumber();
		Material paint = Material.AIR;
		ItemStack tempItem = currentSlot < 8 ? player.getItemStackInSlot(currentSlot + 1) : null;
		int radius = 2;
		
		// Both checks for slot 8 apply because slot 8 is the last hotbar slot, so there is no slot to
		// its right.
		if (currentSlot < 8 && tempItem != null) {
			radius = tempItem.getAmount();			
			
			if (tempItem.getType().isBlock()) paint = tempItem.getType();
		}
		
		// A null stack becomes an AIR stack so the getType and getAmount calls below have an
		// object to read.
		if (tempItem == null) {
			tempItem = new ItemStack(Material.AIR);
		}
		
		if (actionType == ActionType.TP_RIGHTCLICKAIR || actionType == ActionType.TP_RIGHTCLICK || actionType == ActionType.TP_DIGGING || actionType == ActionType.TP_SWING)	{
			boolean stopBeforeObstacle = false;
			
			if (actionType == ActionType.TP_DIGGING || actionType == ActionType.TP_SWING) {
				stopBeforeObstacle = true;
			}
			
			// Right-click actions target the air block before the first solid block, while dig and
			// swing target the solid block itself.
			final WorldXYZ target = rayTraceTarget(player, stopBeforeObstacle, paint);
			
			if (runeID == 78 || runeID == 33) {			
				if (target.getMaterial() != Material.BEDROCK) {
					if (player.getHeldItem() == Material.BLAZE_ROD) {

						// Shulker boxes are placed by type alone, while other items go through
						// placeItemAsBlock with the full stack.
						if (Runecraft_MAIN.shulkerBoxes.contains(tempItem.getType())) {
							player.placeBlock(target, this, tempItem.getType(), false);
						}
						else {
							player.placeItemAsBlock(target, this, tempItem, false, true);
						}
					}
					else if (player.getHeldItem() == Material.MUSIC_DISC_13) {
						// The cap reads the same stack amount that set radius, so a disc never
						// exceeds radius 23.
						if (tempItem.getAmount() <= 23) {
							paintDisc(target, tempItem, radius, player);
						}
						else {
							player.sendMessage("We cannot allow you to make this big of a radius.");
						}	
					}
				}
				else {
					player.sendMessage(ChatColor.RED + "You cannot break Bedrock!");
				}
			}
		}
	}

	public void paintDisc(WorldXYZ target, ItemStack paint, int radius, RuneEntity player) throws NotEnoughRunicEnergyException {	
		// The disc is centred on the target and oriented by the face that rayTraceTarget stored;
		// each bedrock spot is skipped with its own message.
		for (final WorldXYZ current : SphereUtils.getDisc(target, radius, Vector3.facing[target.face])) {
			if (current.getMaterial() != Material.BEDROCK) {
				if (Runecraft_MAIN.shulkerBoxes.contains(paint.getType())) {
					player.placeBlock(current, this, paint.getType(), false);
				}
				else {
					player.placeItemAsBlock(current, this, paint, false, true);
				}
			}
			else {
				player.sendMessage(ChatColor.RED + "You cannot change Bedrock!");
			}
		}
	}

	public static WorldXYZ rayTraceTarget(RuneEntity player, boolean stopBeforeObstacle, Material paint) {
		// Walks at most 10 blocks along the line of sight and stops at the first block that is not
		// one of the three air types; if none is found, current ends as the last block walked.
		BlockIterator path = new BlockIterator(player.getPlayer(), 10); // Predict location of solid block player is looking at
		Block previous = path.next();
		Block current = previous;

		while(path.hasNext() == true) {
			previous = current;
			current = path.next();
			if (current.getType() != Material.AIR &&
					current.getType() != Material.CAVE_AIR &&
					current.getType() != Material.VOID_AIR) break;
		}
		
		WorldXYZ target = new WorldXYZ(previous.getLocation());
		
		if (stopBeforeObstacle) target = new WorldXYZ(current.getLocation());
		
		// The face is the direction from the last air block to the hit block, converted by
		// Runecraft.getFace into the index that paintDisc uses in Vector3.facing.
		target.face = Runecraft.getFace(previous.getFace(current));
		
		return target;
	}
	
	/**
	 * Maps eye yaw to a facing in 90-degree sectors: 0 gives WEST, 90 gives NORTH, 180 gives EAST,
	 * and 270 or -90 gives SOUTH. Sectors are tested in order, so a boundary such as 45 goes to
	 * WEST, and yaw outside -360 to 360 falls back to NORTH.
	 */
	public BlockFace getBlockOrientation(final RuneEntity player, final Location loc) {
	    final Location eyes = player.getPlayer().getEyeLocation();
	    final double yaw = eyes.getYaw();

	    if ( ( (yaw >= 315) && (yaw <= 360) ) || ( (yaw >= 0) && (yaw <= 45) ) || ( (yaw <= 0) && (yaw >= -45) ) || ( (yaw <= -315) && (yaw >= -360) ) ) {
	    	return BlockFace.WEST;
	    }
	    else if ( ( (yaw >= 45) && (yaw <= 135) ) || ( (yaw >= -315) && (yaw <= -225) ) ) {
	    	return BlockFace.NORTH;
	    }
	    else if ( ( (yaw >= 135) && (yaw <= 225) ) || ( (yaw >= -225) && (yaw <= -135) ) ) {
	    	return BlockFace.EAST;
	    }
	    else if ( ( (yaw >= 225) && (yaw <= 315) ) || ( (yaw >= -135) && (yaw <= -45) ) ) {
	    	return BlockFace.SOUTH;
	    }
	    return BlockFace.NORTH;
	}
}
