/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 * Only the plug-in's own event keeps one; the stand-in's plug-in manager keeps the registered handlers itself.
 */
package org.bukkit.event;

public class HandlerList {
}
