/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.ExplosionResult;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityExplodeEvent extends EntityEvent implements Cancellable {
	private final Location location;
	private final List<Block> blocks;
	private boolean cancelled;

	/**
	 * Yield and result are dropped here, unlike Bukkit, which keeps them.
	 */
	public EntityExplodeEvent(Entity what, Location location, List<Block> blocks, float yield, ExplosionResult result) {
		super(what);
		this.location = location;
		this.blocks = blocks;
	}

	public Location getLocation() {
		return location.clone();
	}

	/** The blocks the explosion breaks; handlers may take some out. */
	public List<Block> blockList() {
		return blocks;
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
