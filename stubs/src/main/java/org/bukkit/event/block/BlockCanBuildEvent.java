/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class BlockCanBuildEvent extends BlockEvent {
	private static final HandlerList handlers = new HandlerList();
	protected boolean buildable;
	protected BlockData blockData;
	private final Player player;

	public BlockCanBuildEvent(Block block, Player player, BlockData type, boolean canBuild) {
		super(block);
		this.player = player;
		buildable = canBuild;
		blockData = type;
	}

	public boolean isBuildable() {
		return buildable;
	}

	public void setBuildable(boolean cancel) {
		buildable = cancel;
	}

	public Material getMaterial() {
		return blockData.getMaterial();
	}

	public BlockData getBlockData() {
		return blockData.clone();
	}

	public Player getPlayer() {
		return player;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
