package net.zallazo.llama.runecraft;

import java.util.Collection;

public interface RuneBlock {

	Collection<RuneItem> getDrops();
	Collection<RuneItem> getDrops(RuneItem inHand);

	/**
	 * Callers pack the type into the upper 16 bits and the data into the lower bits; type 0 counts
	 * as empty.
	 */
	int getType();

	int getData();

	rcm getRCM();

	RuneInventory getInventory();

}
