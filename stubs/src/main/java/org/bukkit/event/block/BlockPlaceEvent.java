/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
	private boolean cancelled;

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
	protected Block placedAgainst;
	protected ItemStack itemInHand;
	protected Player player;
	protected boolean canBuild;

	/**
	 * Drops replacedBlockState and hand, unlike Bukkit, which keeps them for getBlockReplacedState
	 * and getHand.
	 */
	public BlockPlaceEvent(Block placedBlock, BlockState replacedBlockState, Block placedAgainst, ItemStack itemInHand, Player thePlayer,
			boolean canBuild, EquipmentSlot hand) {
		super(placedBlock);
		this.placedAgainst = placedAgainst;
		this.itemInHand = itemInHand;
		player = thePlayer;
		this.canBuild = canBuild;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getBlockPlaced() {
		return getBlock();
	}

	public Block getBlockAgainst() {
		return placedAgainst;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public boolean canBuild() {
		return canBuild;
	}
}
