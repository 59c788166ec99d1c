/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's event, this stub carries no projectile, so it has no getProjectile or
 * setProjectile.
 */
public class EntityShootBowEvent extends EntityEvent implements Cancellable {
	private final ItemStack bow;
	private final float force;
	private boolean cancelled;

	public EntityShootBowEvent(LivingEntity shooter, ItemStack bow, float force) {
		super(shooter);
		this.bow = bow;
		this.force = force;
	}

	@Override
	public LivingEntity getEntity() {
		return (LivingEntity) super.getEntity();
	}

	public ItemStack getBow() {
		return bow;
	}

	public float getForce() {
		return force;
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
