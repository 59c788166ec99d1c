package net.zallazo.llama.runecraft.events;

import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.RunecraftPlayer;
import net.zallazo.llama.runecraft.runes.RunePad;
import net.zallazo.llama.runecraft.tasks.LevitationField;
import net.zallazo.llama.runecraft.tasks.RunecraftTask;
import net.zallazo.llama.runecraft.tasks.TimedRuneTask;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player steps onto a rune pad. Creating it also starts the pad's task, which waits a
 * tick, so cancelling the event stops the task before it runs.
 */
public class RunePadEnterEvent extends Event implements Cancellable {
    /**
     * Bukkit needs the same list from the static getHandlerList and from getHandlers.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private boolean cancelled;
    private Player player;
    private RunePad pad;
    private TimedRuneTask task;

    public RunePadEnterEvent(Player player, RunePad pad) {
        this.player = player;
        this.pad = pad;

        // run the pad task
        if (pad.runeID == 17) {
            // Rune 17 gets a LevitationField instead of the usual scheduled task.
            task = new LevitationField(RunecraftPlayer.wrap(player), pad);
        } else {
            // Runs one tick later with the negated id, so runeID 5 starts task -5.
            task = new RunecraftTask(RuneWorld.wrap(player.getWorld()), RunecraftPlayer.wrap(player), -pad.runeID, pad);
            task.scheduleSync(1L);
        }
    }

    public Player getPlayer() { return player; }

    public RunePad getRunePad() { return pad; }

    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) {
        if (cancel != cancelled) {
            if (cancel) task.cancelSync(); else task.scheduleSync(1L);
        }
        cancelled = cancel;
    }
}
