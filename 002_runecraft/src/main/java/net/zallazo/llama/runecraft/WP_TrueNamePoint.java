/*
 * Works like TrueNamePoint but is bound to Runecraft_MAIN and EnChat: a point tied to one player's
 * name sends that player above their altar and anyone else to the player's live position. The
 * player is looked up by name on first need and cached. exists() checks the altar's runes. The
 * save format uses the same "TrueNamePoint" token and eight fields as that class.
 */
package net.zallazo.llama.runecraft;

public class WP_TrueNamePoint implements RunePoint {
    public String playerName;
    private RunePlayer player;
    private Runecraft_MAIN instance;
    private int sig, sigD;
    RuneCoords AltarLocation;
    /**
     * Floors each coordinate of the player and adds one to y, so (10.7, 64.2, -3.5) becomes (10,
     * 65, -4), in the world the player is currently in.
     */
    public RuneCoords getCords() {
        if (player == null) {
            player = instance.getPlayerByName(playerName);
        }
        return new RuneCoords((int)Math.floor(player.x()), (int)Math.floor(player.y()) + 1, (int)Math.floor(player.z()), player.getWorld().getWorldId());
    }
    public RuneCoords getCords(RunePlayer asker) {
        // Only an exact, case-sensitive name match gets the altar position, raised four blocks in
        // y; every other asker falls through to the player's position.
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
        // Tested before anything else because every later step goes through instance; the message
        // uses the static self since instance is null here.
        if (instance == null) { Runecraft_MAIN.self.DBG(EnChat.RED + "ALERT, True Name Point self destructing, no instance!!"); return false;}
        RuneWorld w = instance.getWorldById(AltarLocation.w);
        if (w == null) { instance.DBG(EnChat.RED + "Failure to get world [" + AltarLocation.w + "], abort abort /0/"); return false;}
        // eAd is called at the four corners four blocks out from the altar in x and z, before the
        // rune checks.
        w.eAd(AltarLocation.x - 4,AltarLocation.z - 4);
        w.eAd(AltarLocation.x + 4,AltarLocation.z + 4);
        w.eAd(AltarLocation.x + 4,AltarLocation.z - 4);
        w.eAd(AltarLocation.x - 4,AltarLocation.z + 4);
        // Rune numbers are one-based: rune 176 reads template index 175. The first nonzero result
        // from a_runeDetection at the altar returns true.
        int waypointRunes[] = { 
            175,176
                 };
        for (int rune: waypointRunes){
            if (RunecraftParser.a_runeDetection(Runecraft_MAIN.wr_runeTemplateArray[rune - 1], w, AltarLocation.x, AltarLocation.y, AltarLocation.z) != 0){
                instance.DBG("Successful rune detection. Returning true");
                return true;
            }
        }
        Runecraft_MAIN.self.DBG(EnChat.RED + "Failed to find a true name altar at [" + AltarLocation.x + "," + AltarLocation.y + "," + AltarLocation.z + "], does not exist()");
        return false;
    }
    /**
     * Writes token, name, sig, sigD, then altar x, y, z and world id, matching the indexes the
     * string constructor reads; tier and facing are not saved.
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
     * Returns a zero location, kept for later calls, when none has been set.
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
     * player must be non-null, since its name is taken here; setTier ignores the tier passed in.
     */
    public WP_TrueNamePoint(RuneCoords AltarLocation, int tier, int sig, int sigD, RunePlayer player, Runecraft_MAIN instance) {
        this.setAltarLocation(AltarLocation);
        this.setTier(tier);
        this.setSig(sig, sigD);
        this.player = player;
        this.playerName = player.aw_getName();
        this.instance = instance;
    }
    /**
     * Too few pieces or a token other than "TrueNamePoint" logs and returns early with the
     * location, name and sig fields left unset; the player object is resolved later from the name.
     */
    public WP_TrueNamePoint(String saveString, Runecraft_MAIN instance) {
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
     * The result is cached; a null lookup is retried on the next call.
     */
    public  RunePlayer getPlayer() {
        if (player == null) {
            player = instance.getPlayerByName(playerName);
        }
        return player;
    }

}
