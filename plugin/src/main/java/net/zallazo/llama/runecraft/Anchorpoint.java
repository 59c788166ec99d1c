package net.zallazo.llama.runecraft;

import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Saved as "anchorpoint|x|y|z|w|sig|sigD|facing|creator|expansionLevel". The load constructor
 * reads these ten pieces by fixed index.
 * A signature is one int, so sigD is written as 0.
 */
public class Anchorpoint implements RunePoint {
    /**
     * RunePoint is Serializable. Changing this number makes instances serialized before the change
     * fail to deserialize.
     */
    private static final long serialVersionUID = -3040732013831910524L;
    private WorldXYZ coordinates;
    private Signature signature;
    private int facing;
    private String creatorName;
    public boolean expanding = false;
    /**
     * The fallback returns the stored object itself, not a new one, so a caller that changes the
     * result moves this anchor.
     */
    public WorldXYZ getCords() {
        // a creator with a genesis world is sent to the next empty space there
        World genesis = Bukkit.getWorld("RunecraftGenesis_" + creatorName);
        // Exact match on the world name: creator "abc" needs "RunecraftGenesis_abc". The
        // empty-space search climbs from (0, 64, 0) to an air block with air above it.
        for (int y = 64; genesis != null && y < genesis.getMaxHeight() - 1; y++) {
            if (genesis.getBlockAt(0, y, 0).isEmpty() && genesis.getBlockAt(0, y + 1, 0).isEmpty()) { 
                // The redirected point keeps this anchor's facing, and its x and z are always 0.
                return new WorldXYZ(genesis, 0, y, 0, facing);
            }
        }
        //finally, failing all of that, return the normal point.
        return coordinates;
        
    }
    /**
     * The warning is sent only on the fallback, so asker must be non-null whenever no genesis
     * point is found.
     */
    public WorldXYZ getCords(RuneEntity asker) {
        WorldXYZ destination = this.getCords();
        // Relies on WorldXYZ.equals. A match means no genesis world was used, so the asker is
        // warned before arriving at the stored point.
        if (destination.equals(coordinates)) {
            asker.sendMessage(ChatColor.RED + "The tunnel abruptly cuts off early.");
        }
        return destination;
    }
    public WorldXYZ getCreationPoint() {
        return coordinates;
    }
    /**
     * Changes the stored object in place, so a reference taken earlier from getCreationPoint sees
     * the new values.
     */
    public void setCords(WorldXYZ worldxyz) {
        //Sets the coordinates of this RunePoint
        if (this.coordinates == null) {
            this.coordinates = new WorldXYZ(worldxyz);
        }
        coordinates.setX(worldxyz.getX());
        coordinates.setY(worldxyz.getY());
        coordinates.setZ(worldxyz.getZ());
        coordinates.setWorld(worldxyz.getWorld());
    }
    public Signature getSignature() { return signature; }
    public void setSignature(Signature signature) { this.signature = signature; }
    /**
     * Always reports true. The world of coordinates must resolve, because its result is used
     * without a null check.
     */
    public boolean exists() {
        RuneWorld.getWorldById(coordinates.worldID()).setBlock(0, 0, 0, Material.BEDROCK);
        return true;
    }
    /**
     * The field order must match the indexes read by the String constructor: x, y, z and world at
     * 1 to 4, signature at 5, facing at 7, creator at 8 and expansion at 9. Piece 6 is written but
     * never read.
     */
    public String getSaveString() {
        // creatorName must not contain "|", or the fields after it shift on load.
        return "anchorpoint|" + coordinates.x() + "|" + coordinates.y() + "|" + this.coordinates.z() + "|" + this.coordinates.worldID() + "|" + this.signature.getIntValue() + "|" + 0 + "|" + facing + "|" + creatorName + "|" + this.expansionLevel;
    } 

    @Override
    public void setFacing(int newfacing) {
        facing = newfacing;
    }

    @Override
    public int getFacing() {
        return facing;
    }

    @Override
    public int getTier() {
        return 0;
        //This is a no-op stub method. 
        //It is always 0, and cannot be changed.
        
    }

    @Override
    public void setTier(int newTier) {
        //This is a no-op stub method. 
        //It cannot be used and has no effect.
    }
    /**
     * tier is accepted but not stored, and getTier always returns 0. expansionLevel starts at 0.
     */
    public Anchorpoint(WorldXYZ coords, Signature signature, int facing, int tier, RuneEntity creator) {
        this.coordinates = coords;
        this.signature = signature;
        this.facing = facing;
        // creator must be non-null. Only its name is kept, and it becomes the creator piece of the
        // save string.
        this.creatorName = creator.getName();
    }
    public Anchorpoint(WorldXYZ coords, Signature signature, int facing, RuneEntity creator) {
        // The tier of 1 is discarded like any other tier.
        this(coords, signature, facing, 1, creator);
    }
    /**
     * The bar is escaped because split takes a regex. A short record or a wrong token logs and
     * returns with coordinates unset.
     */
    public Anchorpoint(String saveString) {
        String[] pieces = saveString.split("\\|");
        if (pieces.length < 9) {
            Logger.console("Waypoint error, not enough pieces [" + pieces.length + "]");
            return;
        }
        if (!pieces[0].equals("anchorpoint")){
            Logger.console("Waypoint error, incorrect token [" + pieces[0] + "]");
            return;
        }
        // A non-numeric piece throws NumberFormatException out of the constructor, unlike the two
        // checks above, which only log.
        int newx = Integer.parseInt(pieces[1]);
        int newy = Integer.parseInt(pieces[2]);
        int newz = Integer.parseInt(pieces[3]);
        int neww = Integer.parseInt(pieces[4]);
        this.coordinates = new WorldXYZ(newx, newy, newz, neww);
        this.signature = new Signature(Integer.parseInt(pieces[5]));
        // Piece 6, sigD, is skipped.
        this.facing = Integer.parseInt(pieces[7]);
        this.creatorName = pieces[8];
        this.expansionLevel = Integer.parseInt(pieces[9]);
    }
    /**
     * The radius and the expansion level are the same number, with no conversion between them.
     */
    public int getExpansionRadius() {
        return expansionLevel;
    }
    public void setExpansionRadius(int newRadius) {
        expansionLevel = newRadius;
    }

    @Override
    public boolean FTP_possible() {
        return true;
    }
    /**
     * Saved as the last piece of the save string.
     */
    private int expansionLevel;

}
