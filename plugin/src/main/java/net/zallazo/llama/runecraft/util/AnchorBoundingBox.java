/*
 * Finds runes with runeID -165 along each searched facing direction from a rune's origin, two
 * blocks up, and moves a lower or upper corner out to the nearest one in each direction. A caller
 * constructs the box, calls invoke, checks isNotValid, and only then reads the bounds or calls
 * getSeedBoundingBox, since all four bounds stay null until invoke runs.
 */
package net.zallazo.llama.runecraft.util;

import java.util.ArrayList;
import java.util.List;

import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.runes.Rune;

import org.bukkit.ChatColor;

public class AnchorBoundingBox {
	
	/**
	 * Defaults to false, so isNotValid reports a valid box even before invoke has run.
	 */
	private boolean invalidBounds;
	private RuneEntity player;
	private Rune realityAnchor;
	private WorldXYZ lowerBound;
	private WorldXYZ upperBound;
	private WorldXYZ lowerOffset;
	private WorldXYZ upperOffset;
	
	public AnchorBoundingBox(RuneEntity player, Rune realityAnchor) {
		this.player = player;
		this.realityAnchor = realityAnchor;
	}
	public boolean isNotValid() {
		return invalidBounds;
	}
	public WorldXYZ getLowerBound() {
		return lowerBound;
	}
	public WorldXYZ getUpperBound() {
		return upperBound;
	}
	public WorldXYZ getLowerOffset() {
		return lowerOffset;
	}
	public WorldXYZ getUpperOffset() {
		return upperOffset;
	}
	/**
	 * Returns this so the validity check can be chained; the bounds and offsets are rebuilt from
	 * the origin on each call.
	 */
	public AnchorBoundingBox invoke() {
		lowerBound = new WorldXYZ(realityAnchor.origin.offset(0, 2, 0));
		upperBound = new WorldXYZ(realityAnchor.origin.offset(0, 2, 0));
		lowerOffset = new WorldXYZ(0,0,0,realityAnchor.worldID());
		upperOffset = new WorldXYZ(0,0,0,realityAnchor.worldID());
		for(int dir=0; dir < 6; dir++) {
			// Recomputed on every pass so the doubling for direction 0 never carries over: a use
			// count of 3 becomes 5 there and stays 3 elsewhere.
			int maxDistance = Runecraft_MAIN.getUses(165, realityAnchor.inkBlock, realityAnchor.metaData);
			if(dir == 0)
			{
				maxDistance *= 2;
				maxDistance -= 1;
			}
			// Direction 1 is not searched for an anchor
			if(dir != 1)
			{
				Vector3 vectorDirection = Vector3.facing[dir].multiply(-1);
				boolean found = false;
				for (int i = 1; i <= maxDistance; i++) {
					// The probe is two blocks above the search line, at the same height as the
					// starting bounds.
					Rune bound = Runecraft_MAIN.getInstance().getPositionRune(realityAnchor.origin.offset(vectorDirection.multiply(i)).offset(0, 2, 0));
					if(bound != null && bound.runeID == -165)
					{
						// Negative directions extend the lower bound, positive ones the upper bound
						if(vectorDirection.getX() + vectorDirection.getY() + vectorDirection.getZ() < 0) {
							lowerBound.bump(vectorDirection.multiply(i));
							lowerOffset.bump(vectorDirection.multiply(i));
						}
						else 
						{
							upperBound.bump(vectorDirection.multiply(i));
							upperOffset.bump(vectorDirection.multiply(i));
						}
						found = true;
						break;
					}
				}
				// The first direction with no match in range ends the search, leaving the later
				// directions unsearched and the bounds only partly moved.
				if(!found)
				{
					player.sendMessage(ChatColor.YELLOW + "The aether cannot find the " + Runecraft_MAIN.getDirectionString(dir, true) + " anchor!");
					invalidBounds = true;
					return this;
				}
			}
		}
		// Move the bounds inward by one block (the lower bound keeps its height)
		lowerBound.bump(1.0, 0.0, 1.0);
		lowerOffset.bump(1.0, 1.0, 1.0);
		upperBound.bump(-1.0, -1.0, -1.0);
		upperOffset.bump(-1.0, -1.0, -1.0);
		invalidBounds = false;
		return this;
	}
	/**
	 * The loops start at 1 and stop below each extent of interior, so an extent of 4 gives offsets
	 * 1, 2 and 3 on that axis.
	 */
	public List<Vector3> getSeedBoundingBox() {
		ArrayList<Vector3> template = new ArrayList<Vector3>();
		Vector3 interior = new Vector3 (lowerBound, upperBound);
		for (int dx = 1; dx < interior.intX(); dx++) {
			for (int dz = 1; dz < interior.intZ(); dz++) {
				for (int dy = 1; dy < interior.intY(); dy++) {
					template.add(new Vector3(dx,dy,dz));
				}
			}
		}
		return template;
	}
}
