/*
 * Block view giving its drops, optionally for a held item, and inventory.
 */
package net.zallazo.llama.runecraft;

import java.util.Collection;

public interface RuneBlock {

	Collection<RuneItem> getDrops();
	Collection<RuneItem> getDrops(RuneItem inHand);

	RuneInventory getInventory();

}
