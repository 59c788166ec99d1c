/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
	int getDamage();

	void setDamage(int damage);
}
