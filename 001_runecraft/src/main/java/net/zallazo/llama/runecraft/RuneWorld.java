package net.zallazo.llama.runecraft;

import java.io.File;

import net.minecraft.server.v1_8_R3.EntityHanging;
import net.minecraft.server.v1_8_R3.EntityItemFrame;
import net.minecraft.server.v1_8_R3.TileEntity;

import org.bukkit.inventory.ItemStack;

/**
 * World access for runes. Several methods expose net.minecraft.server v1_8_R3 types, so
 * implementations are bound to that server version.
 */
public interface RuneWorld {
	
		public RunePlayer[] getPlayers();
		
		public RunePlayer getPlayerByDisplayName(String name);
		
		public RunePlayer[] getMobs(int x, int y, int z, int xd, int yd, int zd, boolean nuke);
		
		public RunePlayer mob(int x, int y, int z, int t);
		
		public String getName();
		
		public File getWorldFolder();
		
		public int getWorldId();
		
		/**
		 * The world id can be reassigned after creation, so it should not be cached as fixed.
		 */
		public void setWorldId(int id);
		
		/**
		 * Returns an int task id, the same kind of value cancelTask takes.
		 */
		public int scheduleSyncTask(Runnable r, long b);
		
		public int scheduleSyncRepeatingTask(Runnable r, long b, long i);
		
		public void cancelTask(int i);
		
		public int getMaxY();
		
		public int a(int x, int y, int z);
		
		public int b(int x, int y, int z);
		
		public int d(int x, int z);
		
		public void e(int x, int y, int z, int t);
		
		public void c(int x, int y, int z, int t);
		
		public void e(int x, int y, int z, int meta, int updateNeighbors);
		
		public void eSilently(int x, int y, int z, int meta, int updateNeighbors);
		
		public void eSilently(int x, int y, int z, int meta);
		
		public void s(double x, double y, double z, int i, int q, short s);
		
		public boolean try_bp(RunePlayer p, int x, int y, int z, int item, int side); //need to feed in face
		
		public boolean try_bb(RunePlayer p, int x, int y, int z);
		
		public short matb_returnOnlyValuableMetaData(int id, short d);
		
		public boolean ras(RunePlayer p, int x, int y, int z);
		
		public boolean igp(int x, int y, int z, int t);
		
		public long e();
		
		public void e(long a);
		
		public boolean eAa(int r, int r0);
		
		public void eAd(int r, int r0);

		public boolean n(int r);
		
		public Object[] mgc(int rtf, int r2, int r3);

		public boolean msc(int x, int y, int z, Object[] data);
		
		public void mcc(int x, int y, int z);
		
		public void saboat(int x, int y, int z);
		
		public void sana(RunePlayer p, float u, int[] y, boolean i);
		
		public String[] readSign(int x, int y, int z);
		
		/**
		 * Names both the source and target world. moveTileEntity takes neither and works within
		 * this world.
		 */
		public void crossWorldMoveTileEntity(Object t, int i1, int j, int i2, RuneWorld w1, RuneWorld w2);
		
		public void moveTileEntity(Object t, int i1, int j, int i2);

		public TileEntity gette(int x, int y, int z);

		public void sette(TileEntity t, int x, int y, int z);
		
		public boolean eAp(int r, int r0);
			
		public boolean eAu(int r, int r0);

		public EntityHanging[] getHangingEntities(int i, int j, int k, int i0, int j0, int k0);

		public EntityHanging[] getHangingEntities(int x, int y, int z, int radius);

		public String[] getSignText(int x, int y, int z);

		public void setSignText(int x, int y, int z, String[] lines);
		
		public void setSignText(int x, int y, int z, Object[] lines);

		public rcm[] getItemFramesPosition(Object[] adv);
		
		public Object[] getItemFramesContents(Object[] adv);

		public void killEntities(Object[] list);

		public EntityItemFrame createItemFrame(int i, int j, int k, int d);
		
		public void equipItemFrame(EntityItemFrame f, Object o);

		public int[] getBeaconEffects(int i, int j, int k);

		public void setBeaconEffects(int a, int b, int c, Integer[] effects);

		public ItemStack copyWithNBT(int i, int j, int k);

		public String getUserNameFromSkullBlock(int i, int j, int k);

		public void setWeather(int weather);

		public void lightningStrike(int x, int y, int z);

		public int getMobSpawnerID(int x, int y, int z);

		public void setMobSpawnerID(int i, int j, int k, int id);

		public Object getTEmeta(int x, int y, int z);

		/**
		 * Returns whether the data was applied.
		 */
		public boolean setTEmeta(int x, int y, int z, Object data);

		public RuneBlock getBlock(int i, int j, int k);

		/**
		 * Returns the wrapper type, unlike copyWithNBT, which returns a Bukkit ItemStack.
		 */
		public RuneItem getItem(int x, int y, int z);
		
		public void Explode(int x, int y, int z, float power, boolean fire);

		public int EntitiesInChunk(int chunkX, int chunkZ);

		public void setBiome(int my, int mz, Object panel);

		public Object getBiome(int rx, int rz);

		public void setSkullFacing(int x, int y, int z, int facing);
	
}
