/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
	private static final HandlerList handlers = new HandlerList();

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
	private boolean cancelled;

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
	protected BlockState replacedBlockState;
	protected Block placedAgainst;
	protected ItemStack itemInHand;
	protected Player player;
	protected boolean canBuild;
	protected EquipmentSlot hand;

	public BlockPlaceEvent(Block placedBlock, BlockState replacedBlockState, Block placedAgainst, ItemStack itemInHand, Player thePlayer,
			boolean canBuild, EquipmentSlot hand) {
		super(placedBlock);
		this.replacedBlockState = replacedBlockState;
		this.placedAgainst = placedAgainst;
		this.itemInHand = itemInHand;
		player = thePlayer;
		this.canBuild = canBuild;
		this.hand = hand;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getBlockPlaced() {
		return getBlock();
	}

	public BlockState getBlockReplacedState() {
		return replacedBlockState;
	}

	public Block getBlockAgainst() {
		return placedAgainst;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public EquipmentSlot getHand() {
		return hand;
	}

	public boolean canBuild() {
		return canBuild;
	}

	public void setBuild(boolean canBuild) {
		this.canBuild = canBuild;
	}
}
