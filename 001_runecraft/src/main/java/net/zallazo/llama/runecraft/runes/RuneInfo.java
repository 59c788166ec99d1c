package net.zallazo.llama.runecraft.runes;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.Permissions;
import net.zallazo.llama.runecraft.RunePlayer;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.RunecraftParser;
import net.zallazo.llama.runecraft.debug.Debugger;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.util.WorldXYZ;

/**
 * Base class for a rune.
 */
public class RuneInfo implements Externalizable {
    /**
     * How much energy does this rune generate per way using the altar?
     */
    public enum WardType {

        Aether(1),
        Void(2),
        Tool(3),
        Teleport(4),
        Dangerous(5),
        /**
         * Like aether: no energy. Used to target a spell to area WITHOUT
         * activating the spell power itself.
         */
        Target(6),
        Flight(7);

        public final int code;

        WardType(int value) {
            this.code = value;
        }
    }
    static private final long serialVersionUID = -5515067829379008663L;
    public int runeID;
    /**
     * When can players or entities activate this rune? Default if no triggers
     * is none.
     */
    public Set<ActionType> triggers = new HashSet<ActionType>();
    /**
     * Rune Name
     */
    public String name;
    /**
     * What does the rune say to the user upon activation/some sign of
     * activation?
     */
    public String activationMessage;
    /**
     * What does the rune look like on the record? used to patternMatch during
     * parsing.
     */
    public int[] runeTemplate = null;
    /**
     * Rune admin Name
     */
    protected String adminName;
    /**
     * Relevant locations
     */
    public WorldXYZ origin = null;
    public WorldXYZ destination = null;

    public WardType type = WardType.Aether;

    // for externalizable
    public RuneInfo() {
    }

    /**
     * Shallow copy: the triggers set, template array and origin/destination objects are shared
     * with the original, so mutating them through either instance affects both.
     */
    public RuneInfo(RuneInfo original) {
        runeID = original.runeID;
        triggers = original.triggers;
        name = original.name;
        activationMessage = original.activationMessage;
        runeTemplate = original.runeTemplate;
        adminName = original.adminName;
        origin = original.origin;
        destination = original.destination;
        type = original.type;
        coolDownMillis = original.coolDownMillis;
        consumedBlocksGrantEnergy = original.consumedBlocksGrantEnergy;
        inkBlock = original.inkBlock;
        strength_or_signature = original.strength_or_signature;
        metaData = original.metaData;
        toolArmorType = original.toolArmorType;
    }

    /**
     * Only ids above zero look up a template, so id 0 or a negative id leaves runeTemplate null;
     * writeExternal would then fail on the template length.
     */
    public RuneInfo(int id, String name) {
        this.runeID = id;
        this.name = name;
        if (id > 0) {
            runeTemplate = RuneRegistry.runeTemplateArray[id];
        }
        this.activationMessage = "RuneInfo activated";
    }

    public RuneInfo(int id, String name, ActionType trig, String message) {
        this(id, name, trig, message, 0);
    }

    public RuneInfo(int id, String name, ActionType trig, String message, int ink) {
        this(id, name, new ActionType[]{trig}, message, ink);
    }

    /**
     * Unlike the two-argument constructor, the template lookup here is unconditional, so the id
     * must be a valid index into RuneRegistry.runeTemplateArray.
     */
    public RuneInfo(int id, String name, ActionType[] triggers, String message, int ink) {
        this.runeID = id;
        this.triggers = new HashSet<ActionType>(Arrays.asList(triggers));
        this.name = name;
        this.activationMessage = message;
        runeTemplate = RuneRegistry.runeTemplateArray[id];
        inkBlock = ink;
    }

    public RuneInfo(int id, int inkBlock, int x, int y, int z, int newWorld, int strength_or_signature, int toolArmorType) {
        this(id, inkBlock, x, y, z, newWorld, strength_or_signature, 0, toolArmorType);
    }

    /**
     * Starts from a shallow copy of the registered rune for this id, then overrides the
     * per-instance fields; an unregistered id makes the copy constructor fail on a null original.
     */
    public RuneInfo(int id, int inkBlock, WorldXYZ origin, int strength_or_signature, int toolArmorType) {
        this(RuneRegistry.registeredRunes.get(id));
        this.inkBlock = inkBlock;
        this.origin = origin;
        this.strength_or_signature = strength_or_signature;
        this.metaData = 0;
        this.toolArmorType = toolArmorType;
    }

    public RuneInfo(int id, int inkBlock, int x, int y, int z, int newWorld, int strength_or_signature, int metaData, int toolArmorType) {
        this(RuneRegistry.registeredRunes.get(id));
        this.inkBlock = inkBlock;
        origin = new WorldXYZ(x, y, z, newWorld);
        this.strength_or_signature = strength_or_signature;
        this.metaData = metaData;
        this.toolArmorType = toolArmorType;
    }

    public RuneInfo(int id, int inkBlock, WorldXYZ origin, int strength_or_signature, int metaData, int toolArmorType) {
        this(RuneRegistry.registeredRunes.get(id));
        this.inkBlock = inkBlock;
        this.origin = origin;
        this.strength_or_signature = strength_or_signature;
        this.metaData = metaData;
        this.toolArmorType = toolArmorType;
    }

    /**
     * Only the origin is set; runeID stays 0 and triggers stays empty, so use() never pokes such
     * an instance.
     */
    public RuneInfo(WorldXYZ spot) {
        this.origin = new WorldXYZ(spot);
    }

    public RuneInfo(int x, int y, int z, int world) {
        origin = new WorldXYZ(x, y, z, world);
    }

    /**
     * Checks whether the pattern of the given rune is still intact at a location.
     */
    public static boolean isIntact(int id, WorldXYZ spot, RunePlayer source) {
        // The parser returns 0 for no match; any non-zero result counts as intact.
        boolean intact = 0 != RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[id], spot.getRuneWorld(),
                spot.x(), spot.y(), spot.z(), 0, source);
        return intact;
    }

    /**
     * Factory method for when an item lore must override the registry.
     *
     * @param itemLore
     * @return
     */
    public RuneInfo fromLore(String itemLore) {
        // Only these two ids rebuild themselves from lore; every other rune returns this same
        // instance unchanged.
        switch (runeID) {
            case 24:
                return new RecallRune(itemLore);
            case 90:
                return new AutomationToolRune(itemLore);
        }
        return this;
    }

    public String getAdminName() {
        // Falls back to the display name lowercased with spaces removed, e.g. "World Seed" gives
        // "worldseed".
        if (adminName != null && !adminName.isEmpty()) return adminName;
        if (name != null) return name.toLowerCase().replace(" ", "");
        return "XXXX";
    }

    /**
     * x(), y(), z() and getRuneWorld() assume an origin is set; only worldID() tolerates a null
     * origin.
     */
    public int x() {
        return origin.x();
    }

    public int y() {
        return origin.y();
    }

    public int z() {
        return origin.z();
    }

    public RuneWorld getRuneWorld() {
        return origin.getRuneWorld();
    }

    public int worldID() {
        if (origin == null) return -1;
        return origin.getRuneWorldId();
    }

    /**
     * Lazily creates an origin at 0,0,0 in world 0 so the individual setters can be called on an
     * instance that has none yet.
     */
    private void checkOrigin() {
        if (origin == null) {
            origin = new WorldXYZ(0, 0, 0, 0);
        }
    }

    public void setX(int x) {
        checkOrigin();
        origin.setX(x);
    }

    public void setY(int y) {
        checkOrigin();
        origin.setY(y);
    }

    public void setZ(int z) {
        checkOrigin();
        origin.setZ(z);
    }

    public void setWorldID(int id) {
        checkOrigin();
        origin.setWorld(RuneWorld.getWorldById(id).unwrap());
    }

    public WorldXYZ getOrigin() {
        return origin;
    }

    public void setOrigin(WorldXYZ newOrigin) {
        origin = newOrigin;
    }
    /**
     * Cooldown duration in ms. Null means no cooldown.
     */
    public Integer coolDownMillis = 200;
    /**
     * Does it make sense for this rune to provide energy (via time and effort)
     * when placed?
     */
    public Boolean consumedBlocksGrantEnergy = null;

    //Serialize interface
    public RuneInfo(int[] array) {
        // Nine or more values is the layout written by toArray(): x, y, z, world, id, ink,
        // strength, metaData, toolArmorType. Extra trailing values are ignored.
        if (array.length >= 9) {
            origin = new WorldXYZ(array[0], array[1], array[2], array[3]);
            runeID = array[4];
            inkBlock = array[5];
            strength_or_signature = array[6];
            metaData = array[7];
            toolArmorType = array[8];
            this.name = RuneRegistry.registeredRunes.get(runeID).name;
        } else if (array.length == 7) {
            origin = new WorldXYZ(array[0], array[1], array[2], array[3]);
            strength_or_signature = array[4];
            metaData = array[5];
            inkBlock = array[6];
        }
        // Any other length leaves origin null; the message then reads array[3], which itself fails
        // for arrays shorter than four.
        if (origin == null) {
            throw new NullPointerException("Missing world" + array[3]);
        }
    }

    //Serialize interface
    public int[] toArray() {
        // Field order must match the nine-value branch of the int[] constructor.
        return new int[]{x(), y(), z(), worldID(), runeID, inkBlock, strength_or_signature, metaData, toolArmorType};
    }

    /**
     * Two runes are equal when their origins are at the same location.
     *
     * @param object the object to test, specifically, a RuneInfo
     * @return true if the objects are equivalent
     */
    @Override
    public boolean equals(Object object) {
        // Equality uses location only, and hashCode hashes the same location.
        if (!(object instanceof RuneInfo)) return false;
        RuneInfo r = (RuneInfo) object;
        return (r.worldID() == this.worldID() && r.x() == this.x() && r.y() == this.y() && r.z() == this.z());
    }

    @Override
    public int hashCode() {
        // The sum can overflow int; that only changes the hash value.
        return worldID() * 27644437 + x() * 939391 + y() * 19937 + z();
    }

    /**
     * @return location of origin as string
     */
    @Override
    public String toString() {
        if (origin != null) {
            return "(" + x() + ", " + y() + ", " + z() + ", " + worldID() + ") ";
        } else return name;
    }

    /**
     * Keyed by player name, then rune id, holding the time of the last allowed activation in ms.
     */
    public static HashMap<String, HashMap<Integer, Long>> playersLastActivation = new HashMap<String, HashMap<Integer, Long>>();

    /**
     * Records the activation time only when it is allowed, so a refused attempt does not extend
     * the wait. A null player or null cooldown always allows.
     */
    public boolean isCoolDownDone(RunePlayer whom) {
        boolean allowActivation = true;
        if (whom != null && coolDownMillis != null) {
            HashMap<Integer, Long> runeList = playersLastActivation.get(whom.getName());
            long now = System.currentTimeMillis();
            if (runeList != null) {
                Long lastTime = runeList.get(runeID);
                // abs() also treats a clock that moved backwards as elapsed time; the gap must
                // strictly exceed the cooldown, e.g. 200 ms allows again at 201 ms.
                allowActivation = (lastTime == null || Math.abs(now - lastTime) > coolDownMillis);
            } else {
                runeList = new HashMap<Integer, Long>();
            }
            if (allowActivation) {
                runeList.put(runeID, now);
                playersLastActivation.put(whom.getName(), runeList);
            }
        }
        return allowActivation;
    }
    /**
     * Block used as the rune's ink.
     */
    public int inkBlock = 0;
    /**
     * If rune is tracking a signature, store it here.
     */
    public int strength_or_signature;
    /**
     * Extra data associated with a rune.
     */
    public int metaData = 0;
    /**
     * Tool or armor type of a tool rune.
     */
    public int toolArmorType;

    /**
     * Checks permissions, trigger type and cooldown, then pokes the rune.
     *
     * @throws net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException
     */
    public void use(RunePlayer whom, WorldXYZ spot, ActionType trig) throws NotEnoughRunicEnergyException {
        // Permission is checked before the cooldown so a blocked attempt does not consume a
        // cooldown slot.
        if (Permissions.permissionDenied(this, whom, spot)) {
            Debugger.debug(whom, "Blocked " + name);
            return;
        }
        // The cooldown is checked second, so a non-matching trigger does not consume a cooldown
        // slot either.
        if (triggers.contains(trig) && isCoolDownDone(whom)) {
            poke(whom, spot, trig);
        }
    }

    protected void poke(RunePlayer agent, WorldXYZ spot, ActionType trig) throws NotEnoughRunicEnergyException {
        Debugger.debug("Poked Rune with no functionality: " + name);
    }
    // SERIALIZE COMPONENTS

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Field order must stay identical to readExternal. writeUTF throws on a null string, so
        // name and activationMessage must be non-null here.
        out.writeInt(runeID);
        out.writeObject(triggers);
        out.writeUTF(name);
        out.writeUTF(activationMessage);
        out.writeInt(runeTemplate.length);
        for (int part : runeTemplate) {
            out.writeInt(part);
        }
        // adminName is written raw, not through getAdminName(); a null one is written empty, which
        // getAdminName treats the same way.
        out.writeUTF(adminName == null ? "" : adminName);
        out.writeObject(origin);
        out.writeObject(destination);
        out.writeInt(inkBlock);
        out.writeInt(strength_or_signature);
        out.writeInt(metaData);
        out.writeInt(toolArmorType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads in the exact order writeExternal writes; type, coolDownMillis and
        // consumedBlocksGrantEnergy are not serialized and keep their defaults.
        runeID = in.readInt();
        triggers = (HashSet<ActionType>) in.readObject();
        name = in.readUTF();
        activationMessage = in.readUTF();
        int runeTemplateLength = in.readInt();
        runeTemplate = new int[runeTemplateLength];
        for (int i = 0; i < runeTemplateLength; ++i) {
            runeTemplate[i] = in.readInt();
        }
        adminName = in.readUTF();
        origin = (WorldXYZ) in.readObject();
        destination = (WorldXYZ) in.readObject();
        inkBlock = in.readInt();
        strength_or_signature = in.readInt();
        metaData = in.readInt();
        toolArmorType = in.readInt();
    }

    // SERIALIZE COMPONENTS END

    public boolean patternMatch(WorldXYZ spot) {
        // Same check as isIntact but with no player, and with the template taken from this rune's
        // id rather than the stored runeTemplate.
        boolean intact = 0 != RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[runeID], spot.getRuneWorld(),
                spot.x(), spot.y(), spot.z(), 0, null);
        return intact;
    }

}
