/*
 * Holds a waypoint with a fixed stored location, signature values, facing and tier. Every asker
 * gets the same location. exists() confirms that one of several waypoint rune layouts is still at
 * that location. getSaveString() and the string constructor share a "waypoint" format that keeps
 * facing but not tier, and FTP_possible reports false.
 */
package net.zallazo.llama.runecraft;

public class WP_WayPoint implements RunePoint {
    RuneCoords coordinates;
    int sig;
    int sigD;
    Runecraft_MAIN instance;
    int facing, tier;
    public WP_WayPoint(RuneCoords coords, int sig, int sigD, int facing, int tier, Runecraft_MAIN instance) {
        this.coordinates = coords;
        this.sig = sig;
        this.sigD = sigD;
        this.instance = instance;
        this.facing = facing;
        this.tier = tier;
    }
    /**
     * Fills tier with 1 when it is not given.
     */
    public WP_WayPoint(RuneCoords coords, int sig, int sigD, int facing, Runecraft_MAIN instance) {
        this(coords, sig, sigD, facing, 1, instance);
    }
    /**
     * A null location is logged and replaced by a zero location that is kept, so later calls
     * return that same object.
     */
    public RuneCoords getCords() {
        if (this.coordinates == null) {
            this.instance.DBG(EnChat.RED + "Alert, coordinates null");
            coordinates = new RuneCoords(0, 0, 0, 0);
        }
        return coordinates;
    }
    public RuneCoords getCords(RunePlayer asker) {
        return getCords();
    }

    /**
     * Writes into the existing RuneCoords in place, so any reference returned earlier by getCords
     * sees the change; coordinates must be non-null here.
     */
    public void setCords(int x, int y, int z, int w) {
        coordinates.x = x;
        coordinates.y = y;
        coordinates.z = z;
        coordinates.w = w;
    }

    public int getSig() { return sig; }
    public int getSigData() { return sigD; }
    public void setSig(int sig) { this.sig = sig; }
    public void setSigData(int sigData) {sigD = sigData; }
    public void setSig(int sig, int sigData) {
        this.sig = sig;
        this.sigD = sigData;
    }

    public boolean exists() {
        RuneWorld w = instance.getWorldById(coordinates.w);
        if (w == null) { return false; }
        // eAd runs at the four corners four blocks out in x and z before detection.
        w.eAd(coordinates.x - 4,coordinates.z - 4);
        w.eAd(coordinates.x + 4,coordinates.z + 4);
        w.eAd(coordinates.x + 4,coordinates.z - 4);
        w.eAd(coordinates.x - 4,coordinates.z + 4);
        // Checked in the listed order, and the first nonzero detection wins; rune 1 reads template
        // index 0 and rune 168 reads index 167.
        int waypointRunes[] = {
            1,
            149,150,116,
            151,152,
            168
                 };
        for (int rune: waypointRunes){
            if (RunecraftParser.a_runeDetection(Runecraft_MAIN.wr_runeTemplateArray[rune - 1], w, coordinates.x, coordinates.y, coordinates.z) != 0){
                return true;
            }
        }
        return false;

    }
    public String getSaveString() {
        if (instance == null) {
            return "invalid instance. not initialized correctly.";
        }
        // getCords runs first, so a null location becomes a zero one before the fields x, y, z,
        // world id, sig, sigD and facing are written.
        RuneCoords coordinates = this.getCords();
        return "waypoint|" + coordinates.x + "|" + coordinates.y + "|" + this.coordinates.z + "|" + this.coordinates.w + "|" + sig + "|" + sigD + "|" + facing;
    } 
    public WP_WayPoint(String saveString, Runecraft_MAIN instance) {
        this.instance = instance;
        String[] pieces = saveString.split("\\|");
        if (pieces.length < 6) {
            instance.logInfo("Waypoint error, not enough pieces [" + pieces.length + "]");
            return;
        }
        if (!pieces[0].equals("waypoint")){
            instance.logInfo("Waypoint error, incorrect token [" + pieces[0] + "]");
            return;
        }
        int newx = Integer.parseInt(pieces[1]);
        int newy = Integer.parseInt(pieces[2]);
        int newz = Integer.parseInt(pieces[3]);
        int neww = Integer.parseInt(pieces[4]);
        this.coordinates = new RuneCoords(newx, newy, newz, neww);
        this.sig = Integer.parseInt(pieces[5]);
        this.sigD = Integer.parseInt(pieces[6]);
        // Facing is read only when an eighth piece exists and otherwise stays 0; tier is never
        // read, so a loaded point has tier 0, not the 1 that the short constructor gives.
        if (pieces.length > 7) this.facing = Integer.parseInt(pieces[7]);
    }

    @Override
    public void setFacing(int newface) {
        this.facing = newface;
    }

    @Override
    public int getFacing() {
        return this.facing;
    }

    @Override
    public void setTier(int newTier) {
        this.tier = newTier;
    }

    @Override
    public int getTier() {
        return this.tier;
    }

    @Override
    public boolean FTP_possible() {
        return false;
    }

}
