/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.entity;

public enum EntityType {
	PLAYER, ITEM, ARROW, SQUID, ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, COW, PIG, SHEEP, CHICKEN, VILLAGER, ENDER_DRAGON,
	MINECART, OAK_BOAT, ARMOR_STAND, UNKNOWN
}
