/*
 * Stand-in for a Minecraft server's scheduler, written from this plug-in's calls; it is not Bukkit.
 * Tasks run on the server's ticks, in the order they fall due.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
	private final class Task implements BukkitTask {
		final int id;
		final Runnable runnable;
		final long period;
		long due;
		boolean cancelled;

		Task(Runnable runnable, long delay, long period) {
			id = nextId++;
			this.runnable = runnable;
			this.period = period;
			due = tick + Math.max(1, delay);
		}

		@Override
		public int getTaskId() {
			return id;
		}

		@Override
		public void cancel() {
			cancelTask(id);
		}
	}

	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private int nextId = 1;
	private long tick;

	/** Advances one tick and runs every task that falls due. */
	public void tick() {
		tick++;
		List<Task> due = new ArrayList<>();
		for (Task t : tasks.values()) {
			if (t.due <= tick) {
				due.add(t);
			}
		}
		for (Task t : due) {
			if (t.cancelled) {
				continue;
			}
			if (t.period > 0) {
				t.due = tick + t.period;
			} else {
				tasks.remove(t.id);
			}
			try {
				t.runnable.run();
			} catch (RuntimeException e) {
				StandInServer.log("Task #" + t.id + " threw " + e);
				e.printStackTrace(StandInServer.err());
			}
		}
	}

	/**
	 * The plug-in is ignored; Bukkit refuses a task from a disabled plug-in.
	 */
	private Task add(Runnable r, long delay, long period) {
		Task t = new Task(r, delay, period);
		tasks.put(t.id, t);
		return t;
	}

	@Override
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
		return add(task, 0, 0).id;
	}

	@Override
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return add(task, delay, 0).id;
	}

	@Override
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return add(task, delay, Math.max(1, period)).id;
	}

	/** Runs the task on the next tick. */
	@Override
	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return add(task, 0, 0);
	}

	@Override
	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		return add(task, delay, 0);
	}

	@Override
	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		return add(task, delay, Math.max(1, period));
	}

	@Override
	public void cancelTask(int taskId) {
		Task t = tasks.remove(taskId);
		if (t != null) {
			t.cancelled = true;
		}
	}

	void clear() {
		tasks.clear();
	}
}
