package net.zallazo.llama.runecraft;

import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.tasks.TrueNameAltar;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Material;

/**
 * A waypoint whose target follows a named player, while altarLocation stays fixed.
 */
public class TrueNameAltarWaypoint implements RunePoint {

    private static final long serialVersionUID = 992202607065317518L;

    public String playerName;
    private transient RuneEntity player;
    private Signature signature;
    transient TrueNameAltar TNARCT;
    WorldXYZ altarLocation;

    /**
     * The player is resolved by name on first use. The result is the block above the player's
     * feet, floored: y 64.7 gives 65, x -3.2 gives -4. While the player cannot be found (not
     * online since the altar was loaded) it is the block above the altar.
     */
    public WorldXYZ getCords() {
        if (player == null) {
            player = Runecraft_MAIN.getInstance().getPlayerByName(playerName);
        }
        if (player == null) {
            return getAltarLocation().offset(0, 1, 0);
        }
        return new WorldXYZ((int) Math.floor(player.x()), (int) Math.floor(player.y()) + 1, (int) Math.floor(player.z()), player.getWorld().getWorldId());
    }

    /**
     * Does nothing, because the coordinates always come from the player.
     */
    public void setCords(WorldXYZ worldxyz) {
    }

    public Signature getSignature() {
        return signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }

    public boolean exists() {
        RuneWorld w = RuneWorld.getWorldById(altarLocation.worldID());
        if (w == null) {
            Logger.fine(ChatColor.RED + "Failure to get world [" + ChatColor.GOLD + altarLocation.worldID() + ChatColor.RED + "], abort abort /0/");
            return false;
        }
        // The four corners ±4 blocks away are loaded so rune blocks in neighbouring chunks can be
        // read.
        w.forceChunkLoad(altarLocation.x() - 4, altarLocation.z() - 4);
        w.forceChunkLoad(altarLocation.x() + 4, altarLocation.z() + 4);
        w.forceChunkLoad(altarLocation.x() + 4, altarLocation.z() - 4);
        w.forceChunkLoad(altarLocation.x() - 4, altarLocation.z() + 4);

        int[] waypointRunes = new int[]{
            175
        };

        for (int rune : waypointRunes) {
            if (Rune.isIntact(rune, altarLocation, null)) {
                Logger.fine(ChatColor.GREEN + "Successful rune detection. Returning true");
                return true;
            }
        }

        Logger.fine(ChatColor.RED + "Failed to find a true name altar at [" + ChatColor.GOLD + altarLocation.x() + "," + altarLocation.y() + "," + altarLocation.z() + ChatColor.RED + "], does not exist()");

        return false;
    }

    @Override
    public String getSaveString() {
        // Field order must match the String constructor. A '|' in the player name would shift
        // every later piece.
        // A signature is one int, so metaData is written as 0.
        return "TrueNamePoint|" + playerName + "|" + signature.blockTypes
                + "|" + 0 + "|" + altarLocation.x() + "|"
                + altarLocation.y() + "|" + altarLocation.z() + "|" + altarLocation.worldID();
    }

    public void setFacing(int newfacing) {
        // altars have no facing
    }

    public int getFacing() {
        return 0;
    }

    /**
     * The tier is always 0, and setTier ignores its argument, so the constructor's tier is
     * dropped.
     */
    public int getTier() {
        return 0;
    }

    public void setTier(int newTier) {
    }

    public WorldXYZ getAltarLocation() {
        if (altarLocation == null) {
            altarLocation = new WorldXYZ(0, 0, 0, 0);
        }
        return altarLocation;
    }

    public void setAltarLocation(WorldXYZ newLocation) {
        altarLocation = newLocation;
    }

    /**
     * Create an altar waypoint from a WorldXYZ location, and signatures found
     * elsewhere.
     *
     * @param AltarLocation - the altar's location
     * @param tier - the tier
     * @param signature - the signature block types
     * @param player - the player whose true name this is
     */
    public TrueNameAltarWaypoint(WorldXYZ AltarLocation, int tier, int signature, RuneEntity player) {
        // altarLocation must be set before setupRCT, which reads its world id.
        setAltarLocation(AltarLocation);
        setTier(tier);
        this.signature = new Signature(signature);
        this.player = player;
        this.playerName = player.getName();
        setupRCT();
    }

    /**
     * Load a waypoint from a data string.
     *
     * @param saveString Value from getSaveString retrieved elsewhere.
     */
    public TrueNameAltarWaypoint(String saveString) {
        // expected format: "TrueNamePoint|playerName|blockTypes|metaData|x|y|z|worldID"
        String[] pieces = saveString.split("\\|");
        // On short or wrong-token input the fields stay null. Non-numeric pieces make parseInt
        // throw NumberFormatException.
        if (pieces.length < 8) {
            Logger.console("Waypoint error, not enough pieces [" + pieces.length + "]");
            return;
        }
        if (!pieces[0].equals("TrueNamePoint")) {
            Logger.console("Waypoint error, incorrect token [" + pieces[0] + "]");
            return;
        }
        int newx = Integer.parseInt(pieces[4]);
        int newy = Integer.parseInt(pieces[5]);
        int newz = Integer.parseInt(pieces[6]);
        int neww = Integer.parseInt(pieces[7]);
        altarLocation = new WorldXYZ(newx, newy, newz, neww);
        signature = new Signature(Integer.parseInt(pieces[2]));
        playerName = pieces[1];
        setupRCT();
    }

    public RuneEntity getPlayer() {
        if (player == null) {
            player = Runecraft_MAIN.getInstance().getPlayerByName(playerName);
        }

        return player;
    }

    public void setupRCT() {
        // The previous task is cancelled first so only one repeating task runs per waypoint.
        if (TNARCT != null) {
            TNARCT.cancelSync();
        }
        TNARCT = new TrueNameAltar(this, RuneWorld.getWorldById(altarLocation.worldID()));
        TNARCT.scheduleSyncRepeating(10, 10);
    }

    public boolean FTP_possible() {
        RuneWorld rw = RuneWorld.getWorldById(altarLocation.worldID());
        rw.isChunkLoaded(altarLocation.x(), altarLocation.z());
        // True only when the block under the altar is a diamond block.
        return (rw.getBlockType(altarLocation.x(), altarLocation.y() - 1, altarLocation.z()) == Material.DIAMOND_BLOCK);
    }
}
