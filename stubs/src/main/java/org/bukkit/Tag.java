/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

import java.util.Set;

public interface Tag<T extends Keyed> extends Keyed {
	Tag<Material> LOGS = standin.StandInTag.materials("logs", "_LOG", "_WOOD", "CRIMSON_STEM", "WARPED_STEM", "_HYPHAE");
	Tag<Material> LEAVES = standin.StandInTag.materials("leaves", "_LEAVES");
	Tag<Material> SHULKER_BOXES = standin.StandInTag.materials("shulker_boxes", "SHULKER_BOX");

	boolean isTagged(T item);

	Set<T> getValues();
}
