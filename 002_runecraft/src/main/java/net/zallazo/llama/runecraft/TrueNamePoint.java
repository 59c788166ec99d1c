/*
 * Resolves a point bound to one player's name to one of two places: the named player is sent above
 * their altar, and anyone else is sent to that player's current position. The player object is
 * found by name the first time it is needed and then cached. exists() checks for the altar's runes
 * in the altar's world. getSaveString() and the string constructor share one eight-field
 * pipe-separated format.
 */
package net.zallazo.llama.runecraft;

public class TrueNamePoint implements RunePoint {
    public String playerName;
    private RunePlayer player;
    private RunecraftMod instance;
    private int sig, sigD;
    RuneCoords AltarLocation;
    /**
     * Floors each coordinate of the player and adds one to y, so a player at (10.7, 64.2, -3.5)
     * gives (10, 65, -4); the world id comes from the world the player is in now.
     */
    public RuneCoords getCords() {
        if (player == null) {
            player = instance.getPlayerByName(playerName);
        }
        return new RuneCoords((int)Math.floor(player.x()), (int)Math.floor(player.y()) + 1, (int)Math.floor(player.z()), player.getWorld().getWorldId());
    }
    public RuneCoords getCords(RunePlayer asker) {
        // The name match is exact and case-sensitive; the owner gets the altar position four
        // blocks higher, in the altar's world.
        if (asker.aw_getName().equals(playerName)) {
            return new RuneCoords(AltarLocation.x, AltarLocation.y + 4, AltarLocation.z, AltarLocation.w);
        }
        
        instance.DBG("TN Attempt from " + asker.aw_getName() + " checking against " + playerName);
        return getCords();
    }
    public void setCords(int x, int y, int z, int w) {
        //this is a no-op stub method.
        //it cannot be used and has no effect.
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
        // Checked first because the later steps use instance; the alert goes through the static
        // self instead.
        if (instance == null) { RunecraftMod.self.DBG(Chat.RED + "ALERT, True Name Point self destructing, no instance!!"); return false;}
        RuneWorld w = instance.getWorldById(AltarLocation.w);
        if (w == null) { instance.DBG(Chat.RED + "Failure to get world [" + AltarLocation.w + "], abort abort /0/"); return false;}
        // eAd is called at the four corners of the square that reaches four blocks out from the
        // altar in x and z, and this runs before any rune detection.
        w.eAd(AltarLocation.x - 4,AltarLocation.z - 4);
        w.eAd(AltarLocation.x + 4,AltarLocation.z + 4);
        w.eAd(AltarLocation.x + 4,AltarLocation.z - 4);
        w.eAd(AltarLocation.x - 4,AltarLocation.z + 4);
        // Rune numbers are one-based, so rune 175 reads template index 174; the first template
        // that a_runeDetection reports as nonzero at the altar ends the search with true.
        int waypointRunes[] = { 
            175,176
                 };
        for (int rune: waypointRunes){
            if (RunecraftParser.a_runeDetection(RunecraftMod.wr_runeTemplateArray[rune - 1], w, AltarLocation.x, AltarLocation.y, AltarLocation.z) != 0){
                instance.DBG("Successful rune detection. Returning true");
                return true;
            }
        }
        RunecraftMod.self.DBG(Chat.RED + "Failed to find a true name altar at [" + AltarLocation.x + "," + AltarLocation.y + "," + AltarLocation.z + "], does not exist()");
        return false;
    }
    /**
     * Fields in order: token, player name, sig, sigD, altar x, y, z, world id; the string
     * constructor reads them back by those indexes, and tier and facing are not written.
     */
    public String getSaveString() {
        return "TrueNamePoint|" + playerName + "|" + sig + "|" + sigD + "|" + this.AltarLocation.x + "|" + this.AltarLocation.y + "|" + this.AltarLocation.z + "|" + this.AltarLocation.w;
    } 

    @Override
    public void setFacing(int newfacing) {
        //This is a no-op stub method. 
        //It cannot be used and has no effect.
    }

    @Override
    public int getFacing() {
        //This is a no-op stub method. 
        //It is always 0, and cannot be changed.
        return 0;
    }

    @Override
    public int getTier() {
        //This is a no-op stub method. 
        //It is always 0, and cannot be changed.
        return 0;
    }

    @Override
    public void setTier(int newTier) {
        //This is a no-op stub method. 
        //It cannot be used and has no effect.
    }
    /**
     * Creates a zero location on the first call when none was set, so callers never receive null.
     */
    public RuneCoords getAltarLocation() {
        if (AltarLocation == null) {
            AltarLocation = new RuneCoords(0,0,0,0);
        }
        return AltarLocation;
    }

    public void setAltarLocation(RuneCoords newLocation) {
        AltarLocation = newLocation;
    }
    /**
     * player must be non-null because its name is read here; the tier goes to setTier, which
     * discards it.
     */
    public TrueNamePoint(RuneCoords AltarLocation, int tier, int sig, int sigD, RunePlayer player, RunecraftMod instance) {
        this.setAltarLocation(AltarLocation);
        this.setTier(tier);
        this.setSig(sig, sigD);
        this.player = player;
        this.playerName = player.aw_getName();
        this.instance = instance;
    }
    /**
     * With too few pieces or a wrong leading token it logs and returns, leaving the altar
     * location, the name and the sig values unset. The player itself is resolved later, by name.
     */
    public TrueNamePoint(String saveString, RunecraftMod instance) {
        this.instance = instance;
        String[] pieces = saveString.split("\\|");
        if (pieces.length < 8) {
            instance.logInfo("Waypoint error, not enough pieces [" + pieces.length + "]");
            return;
        }
        if (!pieces[0].equals("TrueNamePoint")){
            instance.logInfo("Waypoint error, incorrect token [" + pieces[0] + "]");
            return;
        }
        int newx = Integer.parseInt(pieces[4]);
        int newy = Integer.parseInt(pieces[5]);
        int newz = Integer.parseInt(pieces[6]);
        int neww = Integer.parseInt(pieces[7]);
        this.AltarLocation = new RuneCoords(newx, newy, newz, neww);
        
        this.sig = Integer.parseInt(pieces[2]);
        this.sigD = Integer.parseInt(pieces[3]);
        this.playerName = pieces[1];
        
        
    }
    /**
     * Caches the lookup; while the lookup returns null, each call tries again.
     */
    public  RunePlayer getPlayer() {
        if (player == null) {
            player = instance.getPlayerByName(playerName);
        }
        return player;
    }

}
