/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

import java.util.Set;

public interface Tag<T extends Keyed> {
	Tag<Material> LOGS = standin.StandInTag.materials("_LOG");
	Tag<Material> LEAVES = standin.StandInTag.materials("_LEAVES");
	Tag<Material> SHULKER_BOXES = standin.StandInTag.materials("SHULKER_BOX");

	boolean isTagged(T item);

	Set<T> getValues();
}
