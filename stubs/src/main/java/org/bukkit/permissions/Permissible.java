/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.permissions;

public interface Permissible {
	boolean isOp();

	void setOp(boolean op);

	boolean hasPermission(String name);

	boolean isPermissionSet(String name);
}
