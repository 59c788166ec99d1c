/*
 * Defines what the rest of the code needs from a player or other actor: identity and type checks,
 * world and position, inventory queries, many short-named actions, and a link back to the
 * underlying CraftPlayer. RuneDummy implements it without a real player and returns null from
 * getPlayer and getInventory, so callers cannot assume either is present.
 */
package net.zallazo.llama.runecraft;

import java.util.List;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;

public interface RunePlayer {

	public boolean c(String name, String action);

	public void deleteSelf();

	public boolean isDead();

	public int getType();

	public boolean isEntity();
	
	public boolean isPlayer();

	public boolean flightOn();
	public boolean flightOff();

	boolean addPassiveBuff(RCT_main t);
	void clearPassives();
	
	CraftPlayer getPlayer();


	public RuneWorld getWorld();

	public boolean isOnline();

	public String aw_getName();

	public int Pc();
	public int Pcc();

	public boolean Pa(int item, int meta, int quantity);

	public void Pe(int id, int amount, short data);

	public boolean rfhs(int t, int c);
	public boolean rfi_removeFromInventory(int t);
	
	public boolean inventoryContains(int tl);

	public int[] getArmorIds();

	public int[] gench(EnAction tp);
	public List<int[]> gAllEnch(EnAction tp, int tl);
	public int[] getSpecificSlotEnch(EnAction tp, int tl, int slot);
	public void sench(int id, EnAction tp, int tl, int u, int[] data);
	
	/**
	 * x, y and z return doubles, while v and w return floats, matching the float arguments of the
	 * longer aa overloads.
	 */
	public double x();

	public double y();

	public double z();
	
	public float v();
	
	public float w();

	//teleport
	public void aa(double x, double y, double z);
	
	//teleport
	public void aa(double x, double y, double z, float v, float w);
	
	/**
	 * Unlike the two overloads above, this one also takes a RuneWorld, so it can change the world
	 * as well as the position, as RuneDummy does.
	 */
	public void aa(RuneWorld world,double x, double y, double z, float v, float w);

	//set velocity
	public void dr(double x, double y, double z);

	public void bn(float x);

	public void ab(String m);

	public void bc(int x, int y, int z, int t, int d);

	public void Z(int z);

	public void ad(int a);

	public void D(int a);

	public void ade(int id, int dur, int amp);

	public boolean drp();

	public boolean isFlying();

	public void dropSkull(int x, int y, int z);
	
	public RunePlayer getTargetPlayerViaTrueName();

	public void destroyHelmet();
	
	public String getHeldItemName();
	public int Pc_dmg();
	public boolean isCreative();
	
	public RuneInventory getInventory();
	
	
}
