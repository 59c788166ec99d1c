package net.zallazo.llama.runecraft.tasks;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.Runecraft;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Bukkit;

/**
 * A task run on the server's main thread through the Bukkit scheduler of the plug-in. The id of
 * the last scheduling is kept, so cancelSync stops the task however it was scheduled.
 */
public abstract class TimedRuneTask implements Runnable {

    protected RuneEntity player;
    protected RuneWorld world;
    /** A step counter for tasks that run in stages. */
    protected int t;
    protected int face;
    protected Rune info;
    protected WorldXYZ location;
    protected int runeTaskNumber;
    protected boolean cancelCallingEvent;
    protected ActionType triggerType;
    /** The scheduler's id of the last scheduling, -1 when none. */
    protected int taskId = -1;

    /**
     * Runs the task once after the delay in ticks.
     */
    public void scheduleSync(long delay) {
        taskId = Bukkit.getScheduler().scheduleSyncDelayedTask(Runecraft.self, this, delay);
    }

    /**
     * Runs the task after the delay in ticks, then every period ticks until cancelSync.
     */
    public void scheduleSyncRepeating(long delay, long period) {
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Runecraft.self, this, delay, period);
    }

    /**
     * Cancels the last scheduling of this task.
     */
    public void cancelSync() {
        // -1 marks no scheduling, so cancelling twice, or before any scheduling, does nothing.
        if (taskId != -1) {
            Bukkit.getScheduler().cancelTask(taskId);
            taskId = -1;
        }
    }

    /**
     * Returns the id from this scheduling, the same value cancelSync later uses.
     */
    public static int scheduleSyncTask(TimedRuneTask task, long delay) {
        task.scheduleSync(delay);
        return task.taskId;
    }

    public static int scheduleSyncRepeatingTask(TimedRuneTask task, long delay, long period) {
        task.scheduleSyncRepeating(delay, period);
        return task.taskId;
    }

    /**
     * Sets the task's location in its world, keeping the task's face.
     */
    public void setXyz(int x, int y, int z) {
        // Without a world the location is still built, with a null world.
        location = new WorldXYZ(world == null ? null : world.getWorld(), x, y, z, face);
    }

    public void setXyz(RuneWorld world, int x, int y, int z) {
        this.world = world;
        setXyz(x, y, z);
    }

    /**
     * Runs the task at once at the location, as the trigger did there.
     *
     * @return whether the task asks to cancel the event that called it
     */
    public boolean runAt(WorldXYZ location, int face, ActionType triggerType) {
        this.world = location.getRuneWorld();
        this.face = face;
        this.triggerType = triggerType;
        // World and face are assigned first because setXyz reads both.
        setXyz(location.x(), location.y(), location.z());
        run();
        // The flag is not reset before run, so it keeps any value an earlier run left unless this
        // run changes it.
        return cancelCallingEvent;
    }
}
