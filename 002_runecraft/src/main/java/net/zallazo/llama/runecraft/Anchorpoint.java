package net.zallazo.llama.runecraft;

/**
 * Saved as "anchorpoint|x|y|z|w|sig|sigD|facing|creator|expansionLevel". The load constructor
 * reads these ten pieces by fixed index.
 */
public class WP_AnchorPoint implements RunePoint {
    private Runecraft_MAIN instance;
    private RuneCoords coordinates;
    private int sig, facing, sigD;
    private String creatorName;
    public boolean expanding = false;
    public RuneCoords getCords() {
        // a creator with a genesis world is sent to the next empty space there
        for (RuneWorld rw: instance.worlds.values()) {
            // Exact string match on the folder path, backslash included: creator "abc" needs
            // ".\RunecraftGenesis_abc". The empty-space search starts at (0, 64, 0).
            if (rw.getWorldFolder().getPath().equals(".\\RunecraftGenesis_" + creatorName)) { 
                return instance.b_NextEmptySpace(rw, 0, 64 , 0);
            }
        }
        //finally, failing all of that, return the normal point.
        return coordinates;
        
    }
    public RuneCoords getCords(RunePlayer asker) {
        RuneCoords tempR = this.getCords();
        // Relies on RuneCoords.equals. A match means no genesis world was used, so the asker is
        // warned before arriving at the stored point.
        if (tempR.equals(coordinates)) {
            asker.ab(EnChat.RED + "The tunnel abruptly cuts off early.");
        }
        return tempR;
    }
    public RuneCoords getCreationPoint() {
        return coordinates;
    }
    /**
     * Changes the stored object in place, so a reference taken earlier from getCreationPoint sees
     * the new values.
     */
    public void setCords(int x, int y, int z, int w) {
        //Sets the coordinates of this RunePoint
        if (this.coordinates == null) {
            this.coordinates = new RuneCoords(0,0,0,0);
        }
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
    /**
     * Always reports true. The world at coordinates.w must resolve, because its result is used
     * without a null check.
     */
    public boolean exists() {
        instance.getWorldById(coordinates.w).e(0, 0, 0, 7);
        return true;
    }
    public String getSaveString() {
        // creatorName must not contain "|", or the fields after it shift on load.
        return "anchorpoint|" + coordinates.x + "|" + coordinates.y + "|" + this.coordinates.z + "|" + this.coordinates.w + "|" + this.sig + "|" + this.sigD + "|" + facing + "|" + creatorName + "|" + this.expansionLevel;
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
    public WP_AnchorPoint(RuneCoords coords, int sig, int sigD, int facing, int tier, Runecraft_MAIN instance, RunePlayer creator) {
        this.coordinates = coords;
        this.sig = sig;
        this.sigD = sigD;
        this.instance = instance;
        this.facing = facing;
        this.creatorName = creator.aw_getName();
    }
    public WP_AnchorPoint(RuneCoords coords, int sig, int sigD, int facing, Runecraft_MAIN instance, RunePlayer creator) {
        this(coords, sig, sigD, facing, 1, instance, creator);
    }
    /**
     * The bar is escaped because split takes a regex. A short record or a wrong token logs and
     * returns with coordinates unset.
     */
    public WP_AnchorPoint(String saveString, Runecraft_MAIN instance) {
        this.instance = instance;
        String[] pieces = saveString.split("\\|");
        if (pieces.length < 9) {
            instance.logInfo("Waypoint error, not enough pieces [" + pieces.length + "]");
            return;
        }
        if (!pieces[0].equals("anchorpoint")){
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
        this.facing = Integer.parseInt(pieces[7]);
        this.creatorName = pieces[8];
        this.expansionLevel = Integer.parseInt(pieces[9]);
    }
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
    private int expansionLevel;

}
