/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.entity;

import org.bukkit.TreeSpecies;

public interface Boat extends Vehicle {
	TreeSpecies getWoodType();

	void setWoodType(TreeSpecies species);
}
