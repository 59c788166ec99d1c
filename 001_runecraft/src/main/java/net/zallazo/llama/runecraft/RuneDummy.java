/*
 * Implements RunePlayer for a caller that has no real player behind it. It keeps only a world, a
 * name and a position, and answers every other call with a fixed value or by doing nothing. The
 * position is written by setPos or by the aa overload that takes a RuneWorld, and is read back
 * through x, y and z, while v and w stay 0. Checks such as c, rfhs and rfi_removeFromInventory
 * return true, and isOnline is true. getPlayer, getInventory, gench, gAllEnch and
 * getSpecificSlotEnch return null, so callers must test for null.
 */
package net.zallazo.llama.runecraft;

import java.util.List;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;

public final class RuneDummy implements RunePlayer{

	/**
	 * Not final because the aa overload that takes a RuneWorld replaces it, which moves the dummy
	 * to another world.
	 */
	private RuneWorld rw;
	private final String name;
	
	/**
	 * Coordinates start at 0 and change only through setPos or the aa overload that takes a
	 * RuneWorld.
	 */
	private double x;
	private double y;
	private double z;
	

	RuneDummy(RuneWorld w, String name){
		rw = w;
		this.name = name;
	}
	
	
	
	public void setPos(double x, double y, double z){
		this.x = x;
		this.y = y;
		this.z = z;
	}


	@Override
    public void deleteSelf() {}

	@Override
    public boolean isDead() {return false;}

	@Override
    public boolean c(String name, String action) {return true;}

	@Override
    public boolean flightOn() {return false;}

	@Override
    public boolean flightOff() {return false;}
	
	@Override
	public int getType() {
		return 0;
	}
	
	@Override
	public boolean isEntity() {
		return false;
	}

	@Override
    public boolean isPlayer() {return false;}

	@Override
    public RuneWorld getWorld() {return rw;}

	@Override
    public String aw_getName(){return name;}

	@Override
    public boolean isOnline() {return true;}

	@Override
    public int Pc() {return 0;}

	@Override
    public boolean Pa(int item, int meta, int quantity) {return false;}

	@Override
    public int Pcc() {return 0;}

	@Override
    public int Pc_dmg() {return 0;}

	@Override
    public void Pe(int id, int amt, short dat) {}

	@Override
    public boolean rfhs(int t, int c) {return true;}
	
	@Override
	public boolean rfi_removeFromInventory(int t) {return true;}

	/**
	 * Returns a new empty array on each call rather than null, so a loop over armor ids simply
	 * runs zero times.
	 */
	@Override
    public int[] getArmorIds() {return new int[0];}

	@Override
    public int[] gench(EnAction tp) {return null;}
	
	@Override
	public void sench(int id, EnAction tp, int tl, int u, int[] data) {}

	@Override
    public double x() {return x;}

	@Override
    public double y() {return y;}

	@Override
    public double z() {return z;}

	@Override
    public float v() {return 0f;}

	@Override
    public float w() {return 0f;}

	@Override
    public void aa(double x, double y, double z) {}

	/**
	 * Ignores all of its arguments, unlike the overload that also takes a RuneWorld.
	 */
	@Override
    public void aa(double x, double y, double z, float v, float w) {}

	@Override
    public void aa(RuneWorld wo, double x, double y, double z, float v, float w){
		rw = wo;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
    public void dr(double x, double y, double z) {}

	@Override
    public void bn(float x) {}

	@Override
    public void ab(String m) {}

	@Override
    public void bc(int x, int y, int z, int t, int d) {}

	@Override
    public void Z(int z) {}

	@Override
    public void ad(int a) {}

	@Override
    public void D(int a) {}

	@Override
    public void ade(int id, int dur, int amp) {}

    public boolean dr() {return false;}

	@Override
    public boolean drp() {return false;}

	@Override
    public CraftPlayer getPlayer() {return null;}

	@Override
    public boolean isFlying() {return false;}

	@Override
	public void dropSkull(int x, int y, int z) {
		// Only prints the coordinates to standard output; nothing is dropped, because the dummy
		// has no player to act on.
		System.out.println("Someone triggered redstone to call identity, but I don't have a player to reference: "+x+", "+y+", "+z);
		
	}

	/**
	 * Returns the dummy itself, so a lookup by true name resolves to this object instead of null.
	 */
	@Override
    public RunePlayer getTargetPlayerViaTrueName() {return this;}

	@Override
    public void destroyHelmet() {}

	@Override
    public String getHeldItemName() {return "";}

	@Override
	public boolean addPassiveBuff(RCT_main t) {
		return false;
	}

	@Override
	public void clearPassives() {
		
	}

	@Override
	public List<int[]> gAllEnch(EnAction tp, int tl) {
		return null;
	}

	@Override
	public int[] getSpecificSlotEnch(EnAction tp, int tl, int slot) {	return null;}
	
	@Override
	public boolean inventoryContains(int tl) {
		return false;
	}



	@Override
	public boolean isCreative() {
		return false;
	}



	@Override
	public RuneInventory getInventory() {
		return null;
	}

}
