/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.entity;

public enum EntityType {
	PLAYER, ITEM, ARROW, SQUID, ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, SLIME, PHANTOM, COW, PIG, SHEEP, CHICKEN, VILLAGER,
	ENDER_DRAGON, MINECART, OAK_BOAT, SPRUCE_BOAT, BIRCH_BOAT, JUNGLE_BOAT, ACACIA_BOAT, DARK_OAK_BOAT, ARMOR_STAND, LIGHTNING_BOLT
}
