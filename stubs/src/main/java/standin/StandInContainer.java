/*
 * Stand-in for a Minecraft server's container block, written from this plug-in's calls; it is not Bukkit.
 * The world keeps the inventory as the block's tile; a placed state hands out that live inventory, a
 * state made for an item keeps its own.
 */
package standin;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class StandInContainer extends StandInBlockState implements InventoryHolder {
	private final StandInInventory own;

	StandInContainer(StandInBlock block) {
		super(block);
		own = null;
	}

	StandInContainer(Material type) {
		super(type);
		own = new StandInInventory(size(type));
	}

	/** The slots of a container of this material, 0 for blocks that hold none. */
	static int size(Material m) {
		String n = m.name();
		if (n.endsWith("SHULKER_BOX") || n.equals("CHEST") || n.equals("TRAPPED_CHEST") || n.equals("BARREL")) {
			return 27;
		}
		if (n.equals("DISPENSER") || n.equals("DROPPER") || n.equals("CRAFTER")) {
			return 9;
		}
		if (n.equals("HOPPER") || n.equals("BREWING_STAND")) {
			return 5;
		}
		if (n.endsWith("FURNACE") || n.equals("SMOKER")) {
			return 3;
		}
		return 0;
	}

	@Override
	public Inventory getInventory() {
		if (own != null) {
			return own;
		}
		Inventory live = tile() instanceof Inventory ? (Inventory) tile() : null;
		if (live == null) {
			live = new StandInInventory(size(getType()));
			putTile(live);
		}
		return live;
	}

	/** The inventory is live; update keeps it as the block's tile. */
	@Override
	Object tileCopy() {
		return getInventory();
	}
}
