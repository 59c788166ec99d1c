package net.zallazo.llama.runecraft;

import com.bekvon.bukkit.residence.Residence;
import com.bekvon.bukkit.residence.protection.ClaimedResidence;
import com.bekvon.bukkit.residence.protection.CuboidArea;
import com.bekvon.bukkit.residence.protection.ResidencePermissions;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public final class ResidenceChecker {
	
	/**
	 * Per axis, the gap from the sphere centre to the box is zero when the centre lies within that
	 * axis range. Example: centre x 0 with box x 3 to 10 gives dx 3; with dy and dz at 0, a radius
	 * of 3 or more overlaps, because touching counts.
	 */
	private static boolean cubeSphereOverlap( int sx, int sy, int sz, int sr, CuboidArea area){
		Location lo = area.getLowLoc();
		Location hi = area.getHighLoc();
		
		int xl = lo.getBlockX();
		int yl = lo.getBlockY();
		int zl = lo.getBlockZ();
		int xh = hi.getBlockX();
		int yh = hi.getBlockY();
		int zh = hi.getBlockZ();
		int dx = 0, dy = 0, dz = 0;
		if( sx < xl) dx = xl - sx;
		else if( xh < sx ) dx = sx - xh;
		if( sy < yl) dy = yl - sy;
		else if( yh < sy ) dy = sy - yh;
		if( sz < zl) dz = zl - sz;
		else if( zh < sz ) dz = sz - zh;
		if( ((dx * dx) + (dy * dy) + (dz * dz)) <= (sr * sr)) return true;
		else return false;
	}
	public static enum ResFlags {BuildFlags, FaithFlags,}
	private enum ResidenceResult {ResidenceAllowed,ResidenceDenied,ResidenceInconclusive,} 
	
	/**
	 * The innermost residence at the centre decides first, then every residence is scanned; when
	 * none decides, the operation is allowed.
	 */
	static boolean residenceCheck( String player, int x, int y, int z, int r, RuneWorld world, ResFlags flags) {
		// Returns true if the operation is possible - resadmins always return true, as does if residence is not present.
		if (Runecraft.residenceManager == null ) { 
			return true;
		}
		if ( Residence.isResAdminOn(player)){ 
			Runecraft_MAIN.self.DBG("Residence check skipped for resadmin "+ EnChat.YELLOW + player );
			return true;
		}
		
		World cbworld = Bukkit.getWorld(world.getName());
		switch (singleResidenceCheck(player, cbworld, x, y, z, r, flags)) {
			case ResidenceAllowed: return true;
			case ResidenceDenied: return false;
			case ResidenceInconclusive: break;
		}
		// it's possible that there is a residence that has a zone using a different world where we want it to be allowed.
		// so iterate through all of them until we've decided one way or the other.
		for (String residenceName : Runecraft.residenceManager.getResidenceList()) {
			ClaimedResidence claimed = Runecraft.residenceManager.getByName(residenceName);
			switch (checkClaimedResidence(player, x, y, z, r, residenceName, claimed, cbworld, flags)) {
				case ResidenceAllowed: return true;
				case ResidenceDenied: return false;
				case ResidenceInconclusive: break;
			}
		}
		return true;
	}
	
	private static ResidenceResult singleResidenceCheck(String player, World world, int x, int y, int z, int r, ResFlags flags) {
		Location loc = new Location(world,x,y,z);
		ClaimedResidence res = null;
		ClaimedResidence n = Runecraft.residenceManager.getByLoc(loc);
		// Descends through nested subzones so the innermost one at the point decides.
		while (n != null) {
			res = n;
			n = res.getSubzoneByLoc(loc);
		}
		if (res != null) {
			// Test the flags for the innermost residence at the location in question.
			if (flagCheck( res.getPermissions(), flags, player) == false) {
				Runecraft_MAIN.self.DBG("Residence test failed at "+res.getName());
				return ResidenceResult.ResidenceDenied;
			}
			// If the player is subject to at least one res area's flags and if any permit use of runecraft, 
			// then we permit runecraft if and only if the whole sphere is entirely contained in at least one cube.
			// There is possibly an edge case here where multiple areas are within a radius of effect or where only parts
			// of the radius is contained within the cube which I will now ignore.
			CuboidArea resArea = res.getArea(res.getAreaIDbyLoc(loc));
			// Passing the flags is not enough to allow; the sphere must also fit inside the area
			// holding the centre, otherwise the full scan runs.
			if (sphereInsideArea(resArea, x, y, z, r)) { 
				return ResidenceResult.ResidenceAllowed;
			}
		}
		return ResidenceResult.ResidenceInconclusive;
	}
	
	static boolean flagCheck(ResidencePermissions perms, ResFlags flags, String player) {
		switch(flags){
			case BuildFlags:
				// Place and break each fall back to the build flag, which itself defaults to true,
				// and both must pass.
				return perms.playerHas(player,"place", perms.playerHas(player,"build", true)) && perms.playerHas(player,"break",perms.playerHas(player,"build", true));
			case FaithFlags:
				// A missing faith flag counts as allowed.
				return perms.playerHas(player,"faith", true);
			default: 
				return false;
		}
	}

	private static boolean sphereInsideArea(CuboidArea area, int x, int y, int z, int r) {
		World world = area.getWorld();
		// Returns true if the maximal axis-aligned cube surrounding the sphere is contained within the area.
		// This is, admittedly, a conservative approach, but at least it isn't wrong in any way.
		if (area.containsLoc(new Location(world,x-r,y-r,z-r)) && area.containsLoc(new Location(world,x+r,y+r,z+r))) {
			return true;
		}
		return false;
	}
	
	private static ResidenceResult checkClaimedResidence(String player, int x, int y, int z, int r, String residenceName, ClaimedResidence claimed, World world, ResFlags flags) {
		for (CuboidArea area: claimed.getAreaArray()) {
			// If any area has a different world than ours, there's no way we can determine if there's an overlap and
			// even a conservative check would get the wrong result if this residence has the region we're interested in
			// but somehow in a different world. So, bail out now.
			if (area.getWorld().getName().equals(world.getName()) == false) {
				return ResidenceResult.ResidenceInconclusive;
			}
			if (cubeSphereOverlap(x,y,z, r, area)) {
				// If the player is subject to at least one res area's flags and if any permit use of runecraft, 
				// then we permit runecraft if and only if the whole sphere is entirely contained in at least one cube.
				// There is possibly an edge case here where multiple areas are within a radius of effect or where only parts
				// of the radius is contained within the cube which I will now ignore.
				ResidencePermissions perms = claimed.getPermissions();
				// A denial from the parent's flags wins before any subzone is looked at.
				if (flagCheck( perms, flags, player) == false) {
					return ResidenceResult.ResidenceDenied;
				}
				// However, we also need to consider sub-zones which may have different rules.
				for (String subzoneName : claimed.listSubzones()) {
					ClaimedResidence subzone = claimed.getSubzone(subzoneName);
					switch (checkClaimedResidence(player, x, y, z, r, residenceName+"."+subzoneName, subzone, world, flags)) {
						case ResidenceAllowed: return ResidenceResult.ResidenceAllowed;
						case ResidenceDenied: return ResidenceResult.ResidenceDenied;
						case ResidenceInconclusive: break;
					}
				}
				if (sphereInsideArea(area,x,y,z,r)) {
					return ResidenceResult.ResidenceAllowed;
				}
			}
		}
		return ResidenceResult.ResidenceInconclusive;
	}
}
