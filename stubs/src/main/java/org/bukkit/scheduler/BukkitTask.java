/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.scheduler;

public interface BukkitTask {
	int getTaskId();

	void cancel();
}
