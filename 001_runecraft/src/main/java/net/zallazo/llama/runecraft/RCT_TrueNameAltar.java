/*
 * Grades the nearest other player around a True Name altar into red, yellow or green text for the
 * altar's owner and, while that player is in red range, turns the skull above the altar toward
 * them. run does the scan on every 20th call and the turning on every call, with proximitymode and
 * proximityplayer carrying the red state between calls. cancelSync relies on the taskID that
 * scheduleSync or scheduleSyncRepeating stores.
 */
package net.zallazo.llama.runecraft;

import java.util.TimerTask;

public class RCT_TrueNameAltar extends TimerTask {
	int taskID;
	RuneWorld world;
	Runecraft_MAIN instance;
	WP_TrueName TNA;
	int counter = 0;
	boolean proximitymode = false;
	RunePlayer proximityplayer;
	
	@Override
	public void run(){
		counter++;
		int radius = 300;
		// the proximity scan only runs every 20th tick; the skull is turned every tick
		if( counter % 20 == 0 ){
		
			// Starts above any in-range squared distance, with the owner as nearest, so if nobody
			// else is within 300 blocks the owner stays nearest and no text is built.
			long closestDistance = 999999999999L;
			RunePlayer closestPlayer = TNA.getPlayer();
			
			int playerCounter = 0;
			for( RunePlayer pl : world.getPlayers() ){
				if( pl.aw_getName().equals(TNA.playerName) == false){
					long distance = (((int) pl.x() - TNA.getAltarLocation().x) * ((int) pl.x() - TNA.getAltarLocation().x))
							+ (((int) pl.y() - TNA.getAltarLocation().y) * ((int) pl.y() - TNA.getAltarLocation().y))
							+ (((int) pl.z() - TNA.getAltarLocation().z) * ((int) pl.z() - TNA.getAltarLocation().z));
					DBG("the player "+pl.aw_getName()+" is "+distance+" away ");
					if (distance < radius * radius){
						playerCounter++;
						if( distance < closestDistance){
							closestDistance = distance;
							closestPlayer = pl;
						}
					}
					
				}
			}
			if( TNA.getPlayer() != null){
				// The squared distance becomes blocks here; e.g. offsets 10, 0, 20 give 500, which
				// becomes 22 and falls in the red tier.
				closestDistance = (long) Math.sqrt(closestDistance);
				String output;
				// Three players in range give "name and 2 others are"; two give "name and 1 other
				// are".
				if( playerCounter > 1 )
					output = closestPlayer.aw_getName()+" and "+(playerCounter-1)+" other" + ((playerCounter -1 == 1) ? " are" : "s are");
				else{
					output = closestPlayer.aw_getName()+" is";
				}
				DBG("Closest distance to TN altar = " + closestDistance );
				if( closestDistance < 24 && closestPlayer != null 
						&& closestPlayer.equals(TNA.getPlayer()) == false){
					
					TNA.getPlayer().ab(EnChat.RED+output+" dangerously close to your True Name Altar!");
					// Only the red tier turns tracking on; the yellow and green tiers turn it off,
					// and a scan with no text leaves it as it was.
					proximitymode = true;
					proximityplayer = closestPlayer;
				}
				else if( closestDistance > 24 && closestDistance < 128 
						&& closestPlayer != null
						&& closestPlayer.equals(TNA.getPlayer())== false){
					TNA.getPlayer().ab(EnChat.YELLOW+output+" getting close to your True Name Altar");	
					proximitymode = false;
				}
				else if( closestDistance > 128 
						&& closestPlayer != null
						&& closestPlayer.aw_getName().equals(TNA.getPlayer().aw_getName()) == false){
					TNA.getPlayer().ab(EnChat.GREEN+output+" in the same vague area as your True Name Altar");
					proximitymode = false;
				}
			}
		}
		
		if( proximitymode && proximityplayer != null){
			
			double deltax = proximityplayer.x()-TNA.getAltarLocation().x;
			double deltaz = proximityplayer.z()-TNA.getAltarLocation().z;
			// atan2 of the z and x offsets gives the bearing from altar to player, scaled, offset
			// and doubled into the integer facing set two blocks above the altar.
			double angle = (Math.atan2(deltaz, deltax)) * 2.5464790894703255 + 8;
			angle *= 2;
			world.setSkullFacing( TNA.getAltarLocation().x,  TNA.getAltarLocation().y+2,  TNA.getAltarLocation().z, (int)Math.floor(angle));

		}
		
	}
	public RCT_TrueNameAltar(WP_TrueName TNA, RuneWorld world,Runecraft_MAIN inst) {
		this.TNA = TNA;
		if( world == null) inst.logInfo("[Warning], TNA RCT initialized with null world");
		this.world = world;
		this.instance = inst;
	 }
	 /**
	  * Schedules this to run after the specified number of server ticks
	  */
	 public void scheduleSync(long delay) {
	  taskID = world.scheduleSyncTask(this, delay);
	 }

	 public void scheduleSyncRepeating( long delay, long period) {
		 taskID = world.scheduleSyncRepeatingTask(this, delay,period);
	 }
	 /**
	  * Cancels this task
	  */
	 public void cancelSync() {
	  world.cancelTask(taskID);
	 }
	 private void DBG(String message) {
			Runecraft_MAIN.self.DBG(message);
	}
}
