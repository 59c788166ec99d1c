/*
 * Repeating task that warns an altar's owner about other players nearby. Every twentieth run it
 * counts the players in the altar's world within 300 blocks, finds the nearest, and sends the
 * owner a red, yellow or green message according to distance. A red warning turns on proximity
 * mode and remembers that player, and each run in that mode turns the skull above the altar toward
 * them.
 */
package net.zallazo.llama.runecraft.tasks;

import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.TrueNameAltarWaypoint;
import net.zallazo.llama.runecraft.logging.Logger;

import org.bukkit.ChatColor;

public class TrueNameAltar extends TimedRuneTask {

    RuneWorld world;
    TrueNameAltarWaypoint TNA;
    int counter = 0;
    boolean proximitymode = false;
    RuneEntity proximityplayer;

    @Override
    public void run() {
        counter++;
        int radius = 300;
        if (counter%20 == 0) {
            // Larger than any squared distance that passes the 300-block test (90000), so the
            // first match always replaces it.
            long closestDistance = 999999999999L;
            // If nobody else is in range, this stays the owner and closestDistance keeps its start
            // value.
            RuneEntity closestPlayer = TNA.getPlayer();
            int playerCounter = 0;
            for (RuneEntity pl:RuneWorld.getPlayers()) {
                // Only players in the altar's world are near it.
                if (!pl.getName().equals(TNA.playerName) && pl.getWorld().getWorldId() == TNA.getAltarLocation().worldID()) {
                    long distance = (((int)pl.x()-TNA.getAltarLocation().x())*((int)pl.x()-TNA.getAltarLocation().x()))+
                            (((int)pl.y()-TNA.getAltarLocation().y())*((int)pl.y()-TNA.getAltarLocation().y()))+
                            (((int)pl.z()-TNA.getAltarLocation().z())*((int)pl.z()-TNA.getAltarLocation().z()));
                    if (distance < radius*radius) {
                        playerCounter++;
                        if (distance < closestDistance) {
                            closestDistance = distance;
                            closestPlayer = pl;
                        }
                    }
                }
            }
            if (TNA.getPlayer() != null) {
                // Converted to blocks before the thresholds, e.g. a squared distance of 400
                // becomes 20, below 24, which gives the red message.
                closestDistance = (long)Math.sqrt(closestDistance);
                // With 3 players in range this reads "Name and 2 others are"; with 2, "Name and 1
                // other are".
                String output = playerCounter > 1 ?
                    closestPlayer.getName()+" and "+(playerCounter-1)+" other"+((playerCounter-1) == 1 ? " are" : "s are") :
                    closestPlayer.getName()+" is";
                if (closestDistance < 24 && closestPlayer != null && !(closestPlayer.equals(TNA.getPlayer()))) {
                    TNA.getPlayer().sendMessage(ChatColor.RED+output+" dangerously close to your True Name Altar!");
                    proximitymode = true;
                    proximityplayer = closestPlayer;
                } else if (closestDistance > 24 && closestDistance < 128 && closestPlayer != null && !(closestPlayer.equals(TNA.getPlayer()))) {
                    TNA.getPlayer().sendMessage(ChatColor.YELLOW+output+" getting close to your True Name Altar");
                    proximitymode = false;
                } else if (closestDistance > 128 && closestPlayer != null && !(closestPlayer.getName().equals(TNA.getPlayer().getName()))) {
                    TNA.getPlayer().sendMessage(ChatColor.GREEN+output+" in the same vague area as your True Name Altar");
                    proximitymode = false;
                }
            }
        }
        if (proximitymode && proximityplayer != null) {
            double deltax = proximityplayer.x() - TNA.getAltarLocation().x();
            double deltaz = proximityplayer.z() - TNA.getAltarLocation().z();
            // atan2 in degrees spans -180 to 180; dividing by 22.5, adding 8 and doubling maps
            // that to 0 to 32. For example, a player straight along +x gives 0 degrees, then 8,
            // then 16.
            double angle = ((Math.atan2(deltaz, deltax) * (180D / Math.PI)) / 22.5D) + 8D;
            angle *= 2D;
            world.setSkullFacing(TNA.getAltarLocation().x(), TNA.getAltarLocation().y()+1, TNA.getAltarLocation().z(), (int)Math.floor(angle));
        }
    }

    public TrueNameAltar(TrueNameAltarWaypoint TNA, RuneWorld world) {
        this.TNA = TNA;
        // A null world is logged but still stored.
        if (world == null) Logger.console("[Warning], TNA RCT initialized with null world");
        this.world = world;
    }
}
