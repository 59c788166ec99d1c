/*
 * Abstracts one game world for the rest of the code: player and mob lookup, block reads and writes
 * at integer coordinates, scheduling of synchronous tasks, and access to tile entities, signs,
 * item frames, beacons, spawners and biomes. Most methods take block coordinates x, y, z, and
 * getMobs and getHangingEntities add ranges. EntitiesInChunk takes chunk coordinates instead. Some
 * methods expose server and Bukkit types directly (TileEntity, EntityHanging, EntityItemFrame,
 * ItemStack), while others pass data as Object or Object[], which leaves the concrete types to the
 * implementation.
 */
package net.zallazo.llama.runecraft;

import java.io.File;

import net.minecraft.server.v1_8_R3.EntityHanging;
import net.minecraft.server.v1_8_R3.EntityItemFrame;
import net.minecraft.server.v1_8_R3.TileEntity;

import org.bukkit.inventory.ItemStack;

public interface RuneWorld {
	
		public RunePlayer[] getPlayers();
		
		public RunePlayer getPlayerByDisplayName(String name);
		
		public RunePlayer[] getMobs(int x, int y, int z, int xd, int yd, int zd, boolean getplayers);
		
		public RunePlayer mob(int x, int y, int z, int t);
		
		public String getName();
		
		public File getWorldFolder();
		
		public int getWorldId();
		
		public void setWorldId(int id);
		
		/**
		 * Both schedule methods return an int, the same type that cancelTask takes as its id.
		 */
		public int scheduleSyncTask(Runnable task, long delay);
		
		public int scheduleSyncRepeatingTask(Runnable task, long delay, long period);
		
		public void cancelTask(int id);
		
		public int getMaxY();
		
		public int a(int x, int y, int z);
		
		public int b(int x, int y, int z);
		
		public int d(int x, int z);
		
		public void e(int x, int y, int z, int blockId);
		
		public void c(int x, int y, int z, int data);
		
		public void e(int x, int y, int z, int blockId, int data);
		
		/**
		 * The eSilently overloads mirror the two e overloads that set a block, one with data and
		 * one without.
		 */
		public void eSilently(int x, int y, int z, int blockId, int data);
		
		public void eSilently(int x, int y, int z, int blockId);
		
		public void s(double x, double y, double z, int id, int count, short data);
		
		public boolean try_bp(RunePlayer p, int x, int y, int z, int item, int side); //need to feed in face
		
		public boolean try_bb(RunePlayer p, int x, int y, int z);
		
		public short matb_returnOnlyValuableMetaData(int id, short d);
		
		public boolean ras(RunePlayer p, int x, int y, int z);
		
		public boolean igp(int x, int y, int z, int t);
		
		public long e();
		
		public void e(long time);
		
		public boolean eAa(int x, int z);
		
		public void eAd(int x, int z);

		public boolean n(int blockId);
		
		public Object[] mgc(int x, int y, int z);

		/**
		 * msc takes an Object[] of the same type that mgc returns and gives back a boolean; mcc
		 * takes only the position.
		 */
		public boolean msc(int x, int y, int z, Object[] data);
		
		public void mcc(int x, int y, int z);
		
		public void saboat(int x, int y, int z);
		
		public void sana(RunePlayer p, float force, int[] list, boolean dropFromAir);
		
		public String[] readSign(int x, int y, int z);
		
		/**
		 * Takes both the source and the target world, whereas moveTileEntity works within the
		 * world it is called on.
		 */
		public void crossWorldMoveTileEntity(Object tileEntity, int x, int y, int z, RuneWorld from, RuneWorld to);
		
		public void moveTileEntity(Object tileEntity, int x, int y, int z);

		public TileEntity gette(int x, int y, int z);

		public void sette(TileEntity t, int x, int y, int z);
		
		public boolean eAp(int x, int z);
			
		public boolean eAu(int x, int z);

		/**
		 * One overload takes a separate range for each axis, and the other takes a single radius
		 * for all three axes.
		 */
		public EntityHanging[] getHangingEntities(int x, int y, int z, int xr, int yr, int zr);

		public EntityHanging[] getHangingEntities(int x, int y, int z, int radius);

		public String[] getSignText(int x, int y, int z);

		public void setSignText(int x, int y, int z, String[] lines);
		
		public void setSignText(int x, int y, int z, Object[] lines);

		public rcm[] getItemFramesPosition(Object[] adv);
		
		public Object[] getItemFramesContents(Object[] adv);

		public void killEntities(Object[] list);

		public EntityItemFrame createItemFrame(int x, int y, int z, int face);
		
		public void equipItemFrame(EntityItemFrame f, Object o);

		public int[] getBeaconEffects(int x, int y, int z);

		public void setBeaconEffects(int x, int y, int z, Integer[] effects);

		public ItemStack copyWithNBT(int x, int y, int z);

		public String getUserNameFromSkullBlock(int x, int y, int z);

		public void setWeather(int weather);

		public void lightningStrike(int x, int y, int z);

		public int getMobSpawnerID(int x, int y, int z);

		public void setMobSpawnerID(int x, int y, int z, int id);

		/**
		 * Metadata travels as a plain Object, so a caller must pass setTEmeta a value the
		 * implementation understands; setTEmeta returns a boolean.
		 */
		public Object getTEmeta(int x, int y, int z);

		public boolean setTEmeta(int x, int y, int z, Object data);

		public RuneBlock getBlock(int x, int y, int z);

		public RuneItem getItem(int id, int data, int amount);
		
		public void Explode(int x, int y, int z, float power, boolean fire);

		public int EntitiesInChunk(int chunkX, int chunkZ);

		public void setBiome(int x, int z, Object biome);

		public Object getBiome(int x, int z);

		public void setSkullFacing(int x, int y, int z, int facing);
	
}
