/*
 * Reads four blocks around a rune's origin, in a pattern and order picked by rune id, turns each
 * block's material into a compact id and packs the four ids into one int. That int alone drives
 * equality, hashing and the emptiness test, so two runes with the same blocks in the same order
 * share a signature. isReserved checks the signature against the global signature assignments when
 * assigning is switched on.
 */
package net.zallazo.llama.runecraft;

import java.io.Serializable;

import net.zallazo.llama.runecraft.energy.Tiers;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.util.SignatureAssignment;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

/**
 * Holds a rune's signature as one packed int. blockTypes packs four block values, one byte each:
 * the compact id (Tiers.getCompactId) of each signature block's material.
 */
public class Signature implements Serializable {

    private static final long serialVersionUID = 1184521933926050939L;

    /**
     * Public and mutable, but hashCode returns it, so it must not change while the signature sits
     * in a hash-based collection.
     */
    public int blockTypes = 0;

    public Signature(int blockTypes) {
        this.blockTypes = blockTypes;
    }

    /**
     * Reads the world at construction time, so the value reflects the blocks present at that
     * moment.
     */
    public Signature(WorldXYZ location, int runeID) {
        blockTypes = findSignature(location, runeID);
    }

    public Signature(Rune rune) {
        blockTypes = findSignature(rune.origin, rune.runeID);
    }

    public int getIntValue() {
        return blockTypes;
    }

    static int findSignature(WorldXYZ location, int runeID) {
        // Only this new position is bumped for rune 168, so the caller's location is left as it
        // was.
        WorldXYZ signaturePosition = new WorldXYZ(location);
        Vector3[] vectorArray;
        switch (runeID) {
            case 168:
                // signature sits one block lower, otherwise the same as below
                signaturePosition.bump(Vector3.DOWN);
            // Rune 168 has no break before this label, so it falls through and reads this ring of
            // four blocks from the lowered position.
            case 1:
            case 116:
            case 134:
                // Array order sets byte order: the north block lands in the top byte and the west
                // block in the lowest.
                vectorArray = new Vector3[]{Vector3.NORTH, Vector3.EAST, Vector3.SOUTH, Vector3.WEST};
                break;

            case 2:
            case 12:
            case 79:
            case 167:
                vectorArray = new Vector3[]{Vector3.NORTH.multiply(2), Vector3.EAST.multiply(2), Vector3.SOUTH.multiply(2), Vector3.WEST.multiply(2)};
                break;

            case 5:
                vectorArray = new Vector3[]{Vector3.NORTH.multiply(3), Vector3.EAST.multiply(3), Vector3.SOUTH.multiply(3), Vector3.WEST.multiply(3)};
                break;

            case 84:
                // "compass-old-north" keeps the older compass orientation
                if (Permissions.configOptionOn("compass-old-north") == true) {
                    vectorArray = new Vector3[]{Vector3.WEST.multiply(2), Vector3.DOWN.multiply(2), Vector3.EAST.multiply(2), Vector3.UP.multiply(2)};
                } else {
                    vectorArray = new Vector3[]{Vector3.UP.multiply(2), Vector3.EAST.multiply(2), Vector3.DOWN.multiply(2), Vector3.WEST.multiply(2)};
                }
                break;

            case 85:
                if (Permissions.configOptionOn("compass-old-north") == true) {
                    vectorArray = new Vector3[]{Vector3.NORTH.multiply(2), Vector3.DOWN.multiply(2), Vector3.SOUTH.multiply(2), Vector3.UP.multiply(2)};
                } else {
                    vectorArray = new Vector3[]{Vector3.UP.multiply(2), Vector3.SOUTH.multiply(2), Vector3.DOWN.multiply(2), Vector3.NORTH.multiply(2)};
                }
                break;

            case 88:
            case 101:
            case 148:
            case 165:
            case 166:
            case 179:
                vectorArray = new Vector3[]{Vector3.NORTH_WEST, Vector3.NORTH_EAST, Vector3.SOUTH_EAST, Vector3.SOUTH_WEST};
                break;

            case 89:
            case 90:
            case 91:
            case 94:
            case 161:
                // The same four blocks as the rune 1 ring, but in a different order, so identical
                // blocks pack to a different int than they would for rune 1.
                vectorArray = new Vector3[]{Vector3.WEST, Vector3.EAST, Vector3.SOUTH, Vector3.NORTH};
                break;

            case 93:
                vectorArray = new Vector3[]{Vector3.WEST.multiply(2), Vector3.EAST.multiply(2), Vector3.SOUTH.multiply(2), Vector3.NORTH.multiply(2)};
                break;

            case 149:
            case 151:
                vectorArray = new Vector3[]{Vector3.UP, Vector3.EAST, Vector3.DOWN, Vector3.WEST};
                break;

            case 150:
            case 152:
                vectorArray = new Vector3[]{Vector3.UP, Vector3.SOUTH, Vector3.DOWN, Vector3.NORTH};
                break;

            case 171:
                vectorArray = new Vector3[]{Vector3.UP.multiply(3), Vector3.EAST.multiply(3), Vector3.DOWN.multiply(3), Vector3.WEST.multiply(3)};
                break;
            case 172:
                vectorArray = new Vector3[]{Vector3.UP.multiply(3), Vector3.SOUTH.multiply(3), Vector3.DOWN.multiply(3), Vector3.NORTH.multiply(3)};
                break;

            // For any unlisted rune id, all four reads use the same offset, so all four bytes come
            // out equal.
            default:
                vectorArray = new Vector3[]{Vector3.NONE, Vector3.NONE, Vector3.NONE, Vector3.NONE};
                break;
        }

        int[] signature = new int[vectorArray.length];
        for (int i = 0; i < vectorArray.length; i++) {
            WorldXYZ currentSigBlockLocation = signaturePosition.offset(vectorArray[i]);

            // The tier-zero alias is applied before the lookup, so tier-zero blocks and air give
            // the same id.
            signature[i] = Tiers.getCompactId(Tiers.aliasT0toAir(currentSigBlockLocation.getMaterial()));
        }

        // pack the four signature values into one int, one byte each
        return (signature[0] << 24) | (signature[1] << 16) | (signature[2] << 8) | signature[3];
    }

    /**
     * Returns false whenever assigning is off. Otherwise it returns true only if an assignment
     * that the player does not own reserves this signature, so the player's own reservations never
     * block them.
     */
    public boolean isReserved(RuneEntity player) {
        if (Permissions.signatureAssigning == false) {
            return false;
        }
        for (SignatureAssignment SA : Runecraft_MAIN.signatureAssignments) {
            if (!SA.isOwner(player) && SA.isReserved(this)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        // Compares only the packed int, which keeps equals consistent with hashCode.
        return other instanceof Signature && blockTypes == ((Signature) other).blockTypes;
    }

    @Override
    public int hashCode() {
        return blockTypes;
    }

    /**
     * Four air or tier-zero blocks give an empty signature.
     */
    public boolean isEmpty() {
        return blockTypes == 0;
    }

    /**
     * Gives blockTypes, for example "16909060".
     */
    public String toString() {
        return "" + blockTypes;
    }
}
