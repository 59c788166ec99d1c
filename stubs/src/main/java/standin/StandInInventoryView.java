/*
 * Stand-in for a Minecraft server's open inventory window, written from this plug-in's calls; it is not Bukkit.
 */
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class StandInInventoryView implements InventoryView {
	private final StandInPlayer player;
	private final Inventory top;

	StandInInventoryView(StandInPlayer player, Inventory top) {
		this.player = player;
		this.top = top;
	}

	Inventory top() {
		return top;
	}

	@Override
	public Inventory getTopInventory() {
		return top;
	}

	@Override
	public HumanEntity getPlayer() {
		return player;
	}

	/** The title the inventory was made with, else the name of its kind. */
	@Override
	public String getTitle() {
		return top instanceof StandInInventory && ((StandInInventory) top).title != null ? ((StandInInventory) top).title : "Chest";
	}

	/** The stack at a raw slot: the top inventory's slots first, then the player's. */
	@Override
	public org.bukkit.inventory.ItemStack getItem(int rawSlot) {
		// Mapped in order here; the server puts main slots 9–35 first and the hotbar last.
		return rawSlot < top.getSize() ? top.getItem(rawSlot) : player.getInventory().getItem(rawSlot - top.getSize());
	}
}
