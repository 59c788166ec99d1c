/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;

public class ProjectileHitEvent extends EntityEvent implements Cancellable {
	private final Entity hitEntity;
	private final Block hitBlock;
	private boolean cancelled;

	/**
	 * This stub ignores the hit face, while Bukkit's event keeps it and returns it from
	 * getHitBlockFace.
	 */
	public ProjectileHitEvent(Projectile projectile, Entity hitEntity, Block hitBlock, BlockFace hitFace) {
		super(projectile);
		this.hitEntity = hitEntity;
		this.hitBlock = hitBlock;
	}

	@Override
	public Projectile getEntity() {
		return (Projectile) super.getEntity();
	}

	public Entity getHitEntity() {
		return hitEntity;
	}

	public Block getHitBlock() {
		return hitBlock;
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
