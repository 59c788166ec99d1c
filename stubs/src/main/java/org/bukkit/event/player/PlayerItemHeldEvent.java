/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerItemHeldEvent extends PlayerEvent implements Cancellable {
	private boolean cancelled;
	private int previous;
	private int current;

	public PlayerItemHeldEvent(Player player, int previous, int current) {
		super(player);
		this.previous = previous;
		this.current = current;
	}

	public int getPreviousSlot() {
		return previous;
	}

	public int getNewSlot() {
		return current;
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
