/*
 * Moves a container block around the world for a rune. The constructor takes the first free
 * integer ID, registers it as a tool rune, consumes the rune's pattern and stores the instance in
 * a static map that all instances share. moveTo either sends the container back to where it was
 * created or moves it beside a target block. move carries the inventory across and records the new
 * location.
 */
package net.zallazo.llama.runecraft.runes;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class ZeerixChest implements Serializable {

	public static Map<Integer, ZeerixChest> zeerixMap = new HashMap<Integer, ZeerixChest>();
	
	private WorldXYZ originalLocation;

	private WorldXYZ currentLocation;

	private Material zeerixType;
	
	public ZeerixChest(RuneEntity activator, Rune rune, WorldXYZ inventoryLocation) {
		originalLocation = inventoryLocation;
		currentLocation = inventoryLocation;
		// Only the material is kept, so every block that move recreates has default block data
		// regardless of the original block's data.
		zeerixType = inventoryLocation.getMaterial();

		// The ID is chosen before registration, so it matches the key under which this instance is
		// later put into the map.
		int zeerixID = getFirstFreeID();
		// If registration fails, the pattern stays and the instance never enters the map, so
		// getZeerixFromID cannot find it.
		if (!ToolRune.addToolRune(rune.runeID, "" + zeerixID, activator)) {
			return;
		}
		consumePattern(activator, rune);

		Logger.fine(ChatColor.GREEN + "Adding zeerix with ID " + ChatColor.GOLD + zeerixID);
		zeerixMap.put(zeerixID, this);
	}

	public static ZeerixChest getZeerixFromID(int id) {
		return zeerixMap.get(id);
	}
	
	public boolean moveTo(WorldXYZ to) {
		if (!(currentLocation.getBlockState() instanceof InventoryHolder)) {
			Logger.fine(ChatColor.AQUA + "Not inventory.");
			return false;
		}

		Logger.fine(ChatColor.AQUA + "Moving to " + ChatColor.GOLD + to.toString());
		// Targeting the block the container currently sits on returns it to its original location.
		if (to.equals(currentLocation)) {
			Logger.fine(ChatColor.AQUA + "Sending back");
			// put it back
			return move(to, originalLocation);

		} else {
			Logger.fine(ChatColor.AQUA + "Moving");
			// The destination is the neighbour of the target block in the direction of its face.
			return move(currentLocation, to.offset(Vector3.facing[to.face]));
		}
	}

	private boolean move(WorldXYZ from, WorldXYZ to) {
		// A chest already at the destination stays as it is; clearing the source would empty it.
		if (from.equals(to)) {
			return false;
		}
		Inventory inventory = ((InventoryHolder) from.getBlockState()).getInventory();
		ItemStack[] contents = inventory.getContents();
		// The destination block is created before its state is read, so the new holder receives
		// the copied contents.
		to.setType(zeerixType, false);
		((InventoryHolder) to.getBlockState()).getInventory().setContents(contents);
		currentLocation = to;
		Runecraft_MAIN.setMagicDatNeedsSaved();
		from.setType(Material.AIR);
		inventory.clear();
		from.setType(Material.AIR);
		
		return true;
	}

	private static void consumePattern(RuneEntity player, Rune rune) {
		Set<Material> inventoryHolders = new HashSet<Material>();
		inventoryHolders.add(Material.CHEST);
		inventoryHolders.add(Material.TRAPPED_CHEST);
		inventoryHolders.add(Material.ENDER_CHEST);
		
		
		switch (rune.runeID) {
		case 14:
			Energy.consumeRune(player, rune, 1, 3, 3, 0, -1, 0, Material.AIR, inventoryHolders);
			break;

		case 15:
			Energy.consumeRune(player, rune, 3, 1, 3, 0, -1, 0, Material.AIR, inventoryHolders);
			break;
		}
	}

	private int getFirstFreeID() {
		if (zeerixMap.isEmpty()) {
			return 0;
		}
		int i;
		// Returns the lowest ID missing from 0 to size minus one, else the size; keys 0, 1, 3 give
		// 2, keys 0, 1, 2 give 3.
		for (i = 0; i < zeerixMap.keySet().size(); i++) {
			if (!zeerixMap.containsKey(i)) {
				return i;
			}
		}
		return i;
	}
}
