/*
 * Grows a generated world outward by copying a spherical shell of blocks from around the anchor's
 * creation point in a source world. loadWorldToBeCopied must run first, packing every shell block
 * into lowBlockData or highBlockData. Each scheduled run then widens persistingR and places the
 * high blocks between the previous and new radius at height 69 plus their offset. Once persistingR
 * passes newRadius, dump places the low blocks, stores the new radius, saves and cancels the task.
 */
package net.zallazo.llama.runecraft;

import java.util.TimerTask;

public class RCT_genesisExpansion extends TimerTask {

	public static final int MAX_RADIUS = 48;
	
	private RunePlayer player;
	private WP_AnchorPoint anchor; 
	private Runecraft_MAIN instance;
	private RuneWorld src;
	private RuneWorld gen;
	/**
	 * Indexed by offset plus newRadius; each entry is block id << 16 with data in the low bits,
	 * and 0 means nothing stored.
	 */
	int[][][] lowBlockData = new int[0][0][0];
	int[][][] highBlockData = new int[0][0][0];
	int oldRadius,newRadius,taskID;
	double persistingR;
	
	@Override
	public void run() {
		anchor.expanding = true;
		double previousR = persistingR;
		if( persistingR > newRadius ){
			// On this tick previousR equals persistingR, so the shell loop below places nothing.
			dump();
		}
		else if( persistingR >= 12){
			// Adds a fixed amount to the cube of the radius, so each tick adds about the same
			// volume; below 12 the radius grows by 1 instead.
			persistingR = Math.pow( 353.4291735288517 + Math.pow(previousR,3), 1.0/3.0);
		}
		else{
			persistingR += 1;
		}
		
		int counter = 0;
		for( int y = -newRadius; y < newRadius+1; y++){
			for( int x = -newRadius; x < newRadius+1;x++){
				for( int z = -newRadius; z < newRadius+1; z++){
					if( instance.radiuscheck(x, y, z, persistingR ) && instance.radiuscheck(x, y, z, previousR) == false){
						// Only the low four bits of data survive; e.g. id 3 with data 2 is stored
						// as 196610, which unpacks to 3 and 2.
						int data = this.highBlockData[x+newRadius][y+newRadius][z+newRadius] & 0xf;
						int blockId = this.highBlockData[x+newRadius][y+newRadius][z+newRadius] >> 16;
						if( gen.a(x, 69+y, z) == 0 && blockId != 0 && Runecraft_MAIN.liquids.contains(blockId) == false){
							gen.e( 0+x, 69+y, z,blockId,data);
							counter++;
						}
					}
				}
			}
		}
	}
	public RCT_genesisExpansion(RunePlayer player, WP_AnchorPoint anchor, Runecraft_MAIN instance,
			RuneWorld srcWorld, RuneWorld genWorld) {
		this.player = player;
		this.anchor = anchor;
		this.src = srcWorld;
		this.gen = genWorld;
		this.oldRadius = anchor.getExpansionRadius();
		// Each expansion adds 8, so 16 becomes 24 and the arrays are 49 on each side.
		this.newRadius = oldRadius + 8;
		this.persistingR = this.oldRadius;
		
		this.highBlockData = new int[newRadius*2+1][newRadius*2+1][newRadius*2+1];
		this.lowBlockData = new int[newRadius*2+1][newRadius*2+1][newRadius*2+1];
		this.instance = instance;
	}
	public void loadWorldToBeCopied() {
		player.ab( EnChat.YELLOW+"Land begins to coalesce from the aether, matching where this world originated");
		
		DBG("genesis Expansion Entry GenID["+gen.getWorldId()+"] SrcID["+src.getWorldId() + "] expanding from "+oldRadius +", to "+newRadius );
		rcm srcpoint = anchor.getCreationPoint();
		DBG("Scanning blocks near "+srcpoint.x+","+srcpoint.y+","+srcpoint.z+","+srcpoint.w );
		int counter = 0, counter2=0;
		// Covers every chunk the sphere touches in both worlds, in steps of 16, so they are
		// recorded and passed to eAa before any block is read.
		for( int x = -newRadius; x < newRadius + 16; x+=16){
			for( int z = -newRadius; z < newRadius + 16; z+=16){
				instance.precs.add(new rcm( (srcpoint.x+x)>>4,0,(srcpoint.z+z)>>4,src.getWorldId() ) );
				instance.precs.add(new rcm( x>>4,0,z>>4,gen.getWorldId() ) );
				src.eAa(srcpoint.x+x, srcpoint.z+z);
				gen.eAa( x,z);
			}
		}
		for( int y = -newRadius; y < newRadius+1; y++){
			for( int x = -newRadius; x < newRadius+1;x++){
				for( int z = -newRadius; z < newRadius+1; z++){
					counter++;
					if( instance.radiuscheck(x, y, z, newRadius) && instance.radiuscheck(x, y, z, oldRadius) == false){
						RuneBlock blk = src.getBlock(x+srcpoint.x, y+srcpoint.y, z+srcpoint.z);
						int bid = blk.getType();
						// block id in the high 16 bits, data in the low bits
						if( Runecraft_MAIN.lb(bid) ){
							bid = bid << 16;
							bid |= blk.getData();
							lowBlockData[x+newRadius][y+newRadius][z+newRadius] = bid;
						}else{
							bid = bid << 16;
							bid |= blk.getData();
	
							highBlockData[x+newRadius][y+newRadius][z+newRadius] = bid;
							if( blk.getType()!= 0)
								counter2++;
						}
					}
				}
			}
		}
		DBG("Completed loading. scanned "+counter+" points, stored "+counter2+" solid blocks");
		
	}
	public void dump() {
		int counter = 0;
		for( int y = -newRadius; y < newRadius+1; y++){
			for( int x = -newRadius; x < newRadius+1;x++){
				for( int z = -newRadius; z < newRadius+1; z++){
					if( instance.radiuscheck(x, y, z, newRadius)){
						int data = this.lowBlockData[x+newRadius][y+newRadius][z+newRadius] & 0xf;
						int blockId = this.lowBlockData[x+newRadius][y+newRadius][z+newRadius] >> 16;
						if( gen.a(x, 69+y, z) == 0 && blockId != 0){
							gen.e( 0+x, 69+y, z,blockId,data);
							counter++;
						}
					}
				}
			}
		}
		DBG( EnChat.YELLOW+"Completed dump. expansion concluded");
		player.ab( EnChat.YELLOW+"The land ceases growing in your Genesis world");
		if( newRadius > MAX_RADIUS){
			player.ab( EnChat.YELLOW+"The world here has grown to its full size");
		}
		anchor.setExpansionRadius(newRadius);
		instance.s_saveToMagicDat();
		anchor.expanding = false;
		this.cancelSync();
		
	}
	private void DBG(String message){
		instance.DBG(message);
	}
	/**
	  * Schedules this to run after the specified number of server ticks
	  */
	 public void scheduleSync(long delay) {
	  taskID = src.scheduleSyncTask(this, delay);
	 }

	 public void scheduleSyncRepeating( long delay, long period) {
		 taskID = src.scheduleSyncRepeatingTask(this, delay,period);
	 }
	 /**
	  * Cancels this task
	  */
	 public void cancelSync() {
	  src.cancelTask(taskID);
	 }
}
