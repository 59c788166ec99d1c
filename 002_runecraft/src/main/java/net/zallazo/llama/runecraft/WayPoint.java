/*
 * Holds a waypoint with a fixed location, built on RunecraftMod and Chat: a stored position with
 * signature values, facing and tier that every asker receives unchanged. exists() confirms that a
 * waypoint rune layout is still present at that position. getSaveString() and the string
 * constructor share a pipe-separated "waypoint" format that keeps facing but not tier.
 */
package net.zallazo.llama.runecraft;

public class WayPoint implements RunePoint {
    RuneCoords coordinates;
    int sig;
    int sigD;
    RunecraftMod instance;
    int facing, tier;
    public WayPoint(RuneCoords coords, int sig, int sigD, int facing, int tier, RunecraftMod instance) {
        this.coordinates = coords;
        this.sig = sig;
        this.sigD = sigD;
        this.instance = instance;
        this.facing = facing;
        this.tier = tier;
    }
    /**
     * Fills tier with 1 when it is omitted.
     */
    public WayPoint(RuneCoords coords, int sig, int sigD, int facing, RunecraftMod instance) {
        this(coords, sig, sigD, facing, 1, instance);
    }
    /**
     * A null location is logged, then replaced by a kept zero location, so later calls return that
     * same object.
     */
    public RuneCoords getCords() {
        if (this.coordinates == null) { 
            this.instance.DBG(Chat.RED + "Alert, coordinates null");
            coordinates = new RuneCoords(0, 0, 0, 0);
        }
        return coordinates;
    }
    public RuneCoords getCords(RunePlayer asker) {
        return getCords();
    }
    /**
     * Mutates the stored RuneCoords in place, so references from getCords see the update;
     * coordinates must already be non-null.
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
        // eAd is called at the four corners four blocks out in x and z, before any rune detection.
        w.eAd(coordinates.x - 4,coordinates.z - 4);
        w.eAd(coordinates.x + 4,coordinates.z + 4);
        w.eAd(coordinates.x + 4,coordinates.z - 4);
        w.eAd(coordinates.x - 4,coordinates.z + 4);
        // The list is checked in order and the first nonzero detection returns true; numbers are
        // one-based, so rune 116 reads template index 115.
        int waypointRunes[] = { 
            1,
            149,150,116,
            151,152, 
            168
                 };
        for (int rune: waypointRunes){
            if (RunecraftParser.a_runeDetection(RunecraftMod.wr_runeTemplateArray[rune - 1], w, coordinates.x, coordinates.y, coordinates.z) != 0){ 
                return true; 
            }
        }
        return false;

    }
    public String getSaveString() { 
        if (instance == null) { 
            return "invalid instance. not initialized correctly.";
        }
        // Going through getCords turns a null location into a zero one before writing x, y, z,
        // world id, sig, sigD and facing.
        RuneCoords coordinates = this.getCords();
        return "waypoint|" + coordinates.x + "|" + coordinates.y + "|" + this.coordinates.z + "|" + this.coordinates.w + "|" + sig + "|" + sigD + "|" + facing;
    } 
    public WayPoint(String saveString, RunecraftMod instance) {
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
        // Facing comes only from an eighth piece and otherwise stays 0; tier is not read, so
        // loaded points have tier 0, unlike the 1 that the short constructor sets.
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
}
