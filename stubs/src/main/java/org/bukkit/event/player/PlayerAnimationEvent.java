/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerAnimationEvent extends PlayerEvent implements Cancellable {
	private boolean cancelled;
	private PlayerAnimationType animationType;

	public PlayerAnimationEvent(Player player, PlayerAnimationType animationType) {
		super(player);
		this.animationType = animationType;
	}

	public PlayerAnimationType getAnimationType() {
		return animationType;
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
