/*
 * Stand-in for a Minecraft server's brewing stand, written from this plug-in's calls; it is not Bukkit.
 */
package standin;

import org.bukkit.block.BrewingStand;

public class StandInBrewingStand extends StandInContainer implements BrewingStand {
	StandInBrewingStand(StandInBlock block) {
		super(block);
	}
}
