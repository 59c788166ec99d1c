/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.ExplosionResult;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;

public class BlockExplodeEvent extends BlockEvent implements Cancellable {
	private final List<Block> blocks;
	private float yield;
	private final ExplosionResult result;
	private boolean cancelled;

	/**
	 * The block state is dropped here; Bukkit keeps it.
	 */
	public BlockExplodeEvent(Block what, BlockState blockState, List<Block> blocks, float yield, ExplosionResult result) {
		super(what);
		this.blocks = blocks;
		this.yield = yield;
		this.result = result;
	}

	/** The blocks the explosion breaks; handlers may take some out. */
	public List<Block> blockList() {
		return blocks;
	}

	public float getYield() {
		return yield;
	}

	public ExplosionResult getExplosionResult() {
		return result;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
