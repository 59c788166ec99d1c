/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class CreatureSpawnEvent extends EntityEvent implements Cancellable {
	private boolean cancelled;

	public enum SpawnReason {
		CUSTOM
	}

	/**
	 * The reason is dropped here; Bukkit keeps it.
	 */
	public CreatureSpawnEvent(LivingEntity spawnee, SpawnReason spawnReason) {
		super(spawnee);
	}

	@Override
	public LivingEntity getEntity() {
		return (LivingEntity) super.getEntity();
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
