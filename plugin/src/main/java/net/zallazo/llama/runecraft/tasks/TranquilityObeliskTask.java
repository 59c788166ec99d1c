/*
 * Keeps the area around each active position rune with ID 21 and metadata 1 clear of hostile mobs
 * on every timed run. Only runes in loaded chunks are handled. If such a rune is no longer intact,
 * nearby players are warned, the fire above it is cleared, and the rune is dropped from the shared
 * list once the loop ends.
 */
package net.zallazo.llama.runecraft.tasks;

import java.util.ArrayList;
import java.util.List;

import net.zallazo.llama.runecraft.RunecraftMob;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.runes.PositionRune;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;

public class TranquilityObeliskTask extends TimedRuneTask {

    @Override
    public void run() {
        // Bails out before taking the lock when there are no runes to scan.
        if(Runecraft_MAIN.positionRuneList == null || Runecraft_MAIN.positionRuneList.isEmpty()) return;

        // Broken runes are gathered in toRemove instead of being removed here, so the list is not
        // changed while it is iterated.
        synchronized (Runecraft_MAIN.positionRuneList) {
            ArrayList<PositionRune> toRemove = new ArrayList<>();

            for(PositionRune rune: Runecraft_MAIN.positionRuneList) {
                if(rune.runeID != 21 || rune.metaData != 1) continue;

                WorldXYZ loc = rune.getOrigin();
                if(!loc.getChunk().isLoaded()) continue;

                // Get whether this rune is intact
                boolean intact = Rune.isIntact(21, loc, null);

                // Kill Hostiles nearby
                List<Entity> entities = new ArrayList<>(loc.getWorld().getNearbyEntities(loc, rune.helperMeta * 2, 256, rune.helperMeta * 2));
                for(Entity entity: entities) {
                    if(!(entity instanceof Monster) && entity.getType() != EntityType.SLIME && entity.getType() != EntityType.PHANTOM) continue;

                    // Check if this is actually in the Radius
                    if(new RunecraftMob(entity).getPos().xzDistance(rune.getOrigin()) <= rune.helperMeta) entity.remove();
                }

                // Only players inside the ±helperMeta box get the warning.
                if(!intact) {
                    for(Entity e: loc.getWorld().getNearbyEntities(loc, rune.helperMeta, 256, rune.helperMeta)) {
                        if(e instanceof Player) e.sendMessage(ChatColor.RED + "The Void disrupts this land once more with his minions.");
                    }

                    // Add to list to be removed
                    toRemove.add(rune);

                    // Delete the fire created
                    if(rune.getOrigin().offset(Vector3.UP).getMaterial() == Material.FIRE) rune.getOrigin().offset(Vector3.UP).setType(Material.AIR);
                }
            }

            for(PositionRune rune: toRemove) Runecraft_MAIN.removePositionRune(rune);
        }
    }
}
