package net.zallazo.llama.runecraft;

import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;

/**
 * A stored waypoint with a position, facing, signature and tier.
 */
public class Waypoint implements RunePoint {

	private static final long serialVersionUID = -3158248389066878549L;

	WorldXYZ coordinates;
	Signature signature;
	int tier;


    public int runeID;


    public Waypoint(int runeID, WorldXYZ coords, int signature, int facing, int tier) {
        this.runeID = runeID;
        this.coordinates = coords;
        this.signature = new Signature(signature);
        // The facing is written into the passed WorldXYZ itself, which this waypoint then shares
        // with the caller.
        coordinates.face = facing;
        this.tier = tier;
    }

    public Waypoint(int runeID, WorldXYZ coords, int signature, int facing) {
        // The tier defaults to 1.
        this(runeID, coords, signature, facing, 1);
    }

	public Waypoint(int runeID, WorldXYZ coords, Signature signature, int facing) {
		this(runeID, coords, signature.blockTypes, facing, 1);
    }



    public WorldXYZ getCords() {
        // Missing coordinates are replaced with the origin of world 0 and logged.
        if (coordinates == null) {
            coordinates = new WorldXYZ(0, 0, 0, 0);
            Logger.fine(ChatColor.RED + "Alert: coordinates null.");
        }
        return coordinates;
    }


    public void setCords(WorldXYZ worldxyz) {
        coordinates = worldxyz;
    }




    public Signature getSignature() {
        return signature;
    }


    public void setSignature(Signature signature) {
        this.signature = signature;
    }


    public boolean exists() {
        RuneWorld runeWorld = coordinates.getRuneWorld();
        if (runeWorld == null) {
            return false;
        }
        runeWorld.forceChunkLoad(coordinates.x() - 4, coordinates.z() - 4);
        runeWorld.forceChunkLoad(coordinates.x() + 4, coordinates.z() + 4);
        runeWorld.forceChunkLoad(coordinates.x() + 4, coordinates.z() - 4);
        runeWorld.forceChunkLoad(coordinates.x() - 4, coordinates.z() + 4);

        // Any one of these intact at the coordinates counts as existing.
        int[] waypointRunesIDs = new int[]{
            1, 149, 150, 116, 151, 152, 168
        };

        for (int waypointRuneID : waypointRunesIDs) {
            if (Rune.isIntact(waypointRuneID, coordinates, null)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Create a string to be saved for later retrieval by constructor.
     *
     * @return String that can be stored to be later read back.
     */

    @Override
    public String getSaveString() {
        // Field order must match the String constructor.
        // A signature is one int, so metaData is written as 0.
        return "waypoint|" + coordinates.x() + "|" + coordinates.y() + "|"
                + coordinates.z() + "|" + coordinates.worldID() + "|" + signature.blockTypes
                + "|" + 0 + "|" + coordinates.face + "|" + tier + "|" + runeID;
    }

    /**
     * Load a waypoint from a data string.
     *
     * @param saveString Value from getSaveString retrieved elsewhere.
     */

    public Waypoint(String saveString) {
        // expected format: "waypoint|x|y|z|worldID|blockTypes|metaData|face|tier|runeID"
        String[] pieces = saveString.split("\\|");
        // On short or wrong-token input the fields stay null, with runeID and tier at 0, as they
        // stay at 0 for a line saved without the last two pieces.
        // Non-numeric pieces make parseInt throw.
        if (pieces.length < 8) {
            Logger.console("Waypoint error, not enough pieces ["+pieces.length+"]");
            return;
        }
        if (!pieces[0].equals("waypoint")) {
            Logger.console("Waypoint error, incorrect token ["+pieces[0]+"]");
            return;
        }
        int newx = Integer.parseInt(pieces[1]);
        int newy = Integer.parseInt(pieces[2]);
        int newz = Integer.parseInt(pieces[3]);
        int neww = Integer.parseInt(pieces[4]);
        coordinates = new WorldXYZ(newx, newy, newz, neww);
        coordinates.face = Integer.parseInt(pieces[7]);
        signature = new Signature(Integer.parseInt(pieces[5]));
        if (pieces.length > 9) {
            tier = Integer.parseInt(pieces[8]);
            runeID = Integer.parseInt(pieces[9]);
        }

    }


    public void setFacing(int newface) {
		coordinates.face = newface;
	}


    public int getFacing() {
        return coordinates.face;
    }

    public void setTier(int newTier) {
        tier = newTier;
    }

    public int getTier() {
        return tier;
    }

    public boolean FTP_possible() {
        // Always false for this kind of waypoint.
        return false;
    }

}
