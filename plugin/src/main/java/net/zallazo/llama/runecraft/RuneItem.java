/*
 * Read-only view of an item's material, stack amount and data value.
 */
package net.zallazo.llama.runecraft;

import org.bukkit.Material;

public interface RuneItem {

	Material getType();
	int getAmount();
	int getData();
}
