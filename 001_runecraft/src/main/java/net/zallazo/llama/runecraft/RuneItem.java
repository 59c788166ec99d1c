package net.zallazo.llama.runecraft;

//wrapper class for item for CraftBukkit inventory
public interface RuneItem {
	/**
	 * Type, amount and data are plain ints, free of server item classes.
	 */
	public int getType();
	public int getAmount();
	public int getData();
	
}
