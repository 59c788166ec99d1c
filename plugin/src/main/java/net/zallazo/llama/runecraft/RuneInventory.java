package net.zallazo.llama.runecraft;

import java.util.Collection;

//wrapper class for CraftBukkit inventory
//absolute bare minimum
public interface RuneInventory {
	/**
	 * Items come back as RuneItem wrappers, not server item stacks.
	 */
	public Collection<RuneItem> getInventory();
	public RuneItem addItem(RuneItem item);
	public RuneItem removeItem(RuneItem item);
	public boolean containsItem(RuneItem item);
	public boolean isIntact();
	
}
