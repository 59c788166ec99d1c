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
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.RunecraftParser;
import net.zallazo.llama.runecraft.RunecraftPlayer;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;

/**
 * The most general definition of RuneInfo, contains information common to all
 * runes, such as block location, and triggers any subrunes on activation.
 *
 */
public class Rune implements Externalizable, Cloneable {

  /**
   * Each code is fixed explicitly rather than taken from ordinal(), so reordering the constants
   * does not change it. The first two are material wards and the rest are activation wards.
   */
  public enum WardType {
    Aether(1), Void(2),//these are material wards
    Tool(3), Teleport(4), Dangerous(5), Target(6), Flight(7),//these are activation wards
    ;
    public final int code;

    WardType(int value) {
      code = value;
    }
  }

  private static final long serialVersionUID = -5515067829379008663L;

  /**
   * Bukkitplayer name versus RuneID versus Time Activated
   */
  public static HashMap<String, HashMap<Integer, Long>> playersLastActivation = new HashMap<String, HashMap<Integer, Long>>();


  /**
   * runeDetection returns nonzero when the template matches at loc. runeID must be a valid index
   * into runeTemplateArray.
   */
  public static boolean isIntact(int runeID, WorldXYZ loc, RuneEntity player) {
    return 0 != RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[runeID], loc.getRuneWorld(), loc.x(), loc.y(), loc.z(), 0, player);
  }

  public int runeID;
  public Set<ActionType> triggers = new HashSet<ActionType>();     // the actions that trigger the rune
  public String name; //default naming convention is just the upper case english version of the rune, for unique names like ward triggers and some subrunes will have an override to the name here.
  public String activationMessage;
  /*
   * for details, see public final static in  RunecraftParser
   */
  public int[] runeTemplate = null;
  protected String adminName;          // Defaults to name only if not overridden, used for permission actions and creation purposes, so that only one namespace and function for setting thse exists.

  public WorldXYZ origin = null;
  // A vector to where the activation block is.
  public WorldXYZ destination = null;
  // for teleporters, this is the destination.
  public WardType type = WardType.Aether;
  public Integer coolDownMillis = 200;
  public Boolean consumedBlocksGrantEnergy = null;
  public int inkBlock = 0;
  public int strength_or_signature;
  // intermediary state data of a rune.
  public int metaData = 0;
  public int toolArmorType;


  /**
   * Shallow copy: the clone shares the triggers set, the runeTemplate array and the origin and
   * destination objects with this rune. Mutating any of these through one rune is visible through
   * the other.
   */
  @Override
  public Rune clone() {
    Rune clone = new Rune(runeID, name);
    clone.triggers = triggers;
    clone.activationMessage = activationMessage;
    clone.runeTemplate = runeTemplate;
    clone.adminName = adminName;
    clone.origin = origin;
    clone.destination = destination;
    clone.type = type;
    clone.coolDownMillis = coolDownMillis;
    clone.consumedBlocksGrantEnergy = consumedBlocksGrantEnergy;
    clone.inkBlock = inkBlock;
    clone.strength_or_signature = strength_or_signature;
    clone.metaData = metaData;
    clone.toolArmorType = toolArmorType;
    return clone;
  }

  // for externalizable
  public Rune() {
  }

  public Rune(int runeID, String name) {
    this.runeID = runeID;
    this.name = name;

    // A runeID of zero or below leaves runeTemplate null. The other id-taking constructors index
    // the array without this guard.
    if (runeID > 0) {
      runeTemplate = RuneRegistry.runeTemplateArray[runeID];
    }
    activationMessage = "RuneInfo activated";

  }

  /**
   * Binds a rune with prefabricated info to a corresponding trigger
   *
   * @param runeID
   * @param name
   * @param triggerType
   * @param message
   */
  public Rune(int runeID, String name, ActionType triggerType, String message) {
    this(runeID, name, triggerType, message, 0);
  }

  /**
   * Binds a rune with prefabricated info to a corresponding trigger, and sets the required ink block accordingly (as intended by the game design)
   *
   * @param runeID
   * @param name
   * @param triggerType
   * @param message
   * @param ink
   */
  public Rune(int runeID, String name, ActionType triggerType, String message, int ink) {
    this(runeID, name, new ActionType[]{triggerType}, message, ink);
  }

  public Rune(int runeID, String name, ActionType[] triggers, String message, int inkBlock) {
    this.runeID = runeID;
    this.triggers = new HashSet<ActionType>(Arrays.asList(triggers));
    this.name = name;
    this.activationMessage = message;
    runeTemplate = RuneRegistry.runeTemplateArray[runeID];
    this.inkBlock = inkBlock;
  }

  /**
   * Creates a timing state instance of the specified rune, and places it at the given origin.
   *
   * @param runePattern
   * @param inkBlock
   * @param origin
   * @param strength_or_signature
   * @param toolArmorType improper usage of this can lead to confusing results.
   */
  public Rune(int runePattern, int inkBlock, WorldXYZ origin, int strength_or_signature, int toolArmorType) {
    // runePattern must be a registered id. The copy constructor shares the registered rune's
    // triggers, template and origin until origin is reassigned below.
    this(RuneRegistry.registeredRunes.get(runePattern));
    this.inkBlock = inkBlock;
    this.origin = origin;
    this.strength_or_signature = strength_or_signature;
    this.metaData = 0;
    this.toolArmorType = toolArmorType;
  }

  public Rune(int runePattern, int inkBlock, WorldXYZ origin, int strength_or_signature, int metaData, int toolArmorType) {
    this(RuneRegistry.registeredRunes.get(runePattern));
    this.inkBlock = inkBlock;
    this.origin = origin;
    this.strength_or_signature = strength_or_signature;
    this.metaData = metaData;
    this.toolArmorType = toolArmorType;
  }

  /**
   * Creates a temporary reference to a Rune (i.e. for the purpose of checking something up in memory, but not creating a persistant state.
   *
   * @param origin
   */
  public Rune(WorldXYZ origin) {
    this.origin = new WorldXYZ(origin);
  }

  @Deprecated
  public Rune(Rune original) {
    this.runeID = original.runeID;
    this.name = original.name;
    this.triggers = original.triggers;
    this.activationMessage = original.activationMessage;
    this.runeTemplate = original.runeTemplate;
    this.adminName = original.adminName;
    this.origin = original.origin;
    this.destination = original.destination;
    this.type = original.type;
    this.coolDownMillis = original.coolDownMillis;
    this.consumedBlocksGrantEnergy = original.consumedBlocksGrantEnergy;
    this.inkBlock = original.inkBlock;
    this.strength_or_signature = original.strength_or_signature;
    this.metaData = original.metaData;
    this.toolArmorType = original.toolArmorType;
  }

  @Deprecated
  public Rune(int runePattern, int inkBlock, int x, int y, int z, int newWorld, int strength_or_signature, int toolArmorType) {
    this(runePattern, inkBlock, new WorldXYZ(x, y, z, newWorld), strength_or_signature, 0, toolArmorType);
  }

  @Deprecated
  public Rune(int runePattern, int inkBlock, int x, int y, int z, int newWorld, int strength_or_signature, int meta, int toolArmorType) {
    this(RuneRegistry.registeredRunes.get(runePattern));
    this.inkBlock = inkBlock;
    this.origin = new WorldXYZ(x, y, z, newWorld);
    this.strength_or_signature = strength_or_signature;
    this.metaData = meta;
    this.toolArmorType = toolArmorType;
  }

  @Deprecated
  public Rune(int x, int y, int z, int worldID) {
    this.origin = new WorldXYZ(x, y, z, worldID);
  }

  /**
   * Only runeID 24, 90 and 93 produce a new instance built from the lore text. Every other id
   * returns this rune unchanged.
   */
  public Rune fromLore(String string) {

    switch (runeID) {
      case 24:
        return new RecallRune(string);
      case 90:
      case 93:
        return new AutomationToolRune(runeID, string);
      default:
        return this;
    }
  }

  /**
   * Falls back to the lower-cased name with spaces removed, so a name of "Big Wall" gives
   * "bigwall".
   */
  public String getAdminName() {
    if (adminName != null && !adminName.isEmpty()) {
      return adminName;
    } else if (name != null) {
      return name.toLowerCase().replace(" ", "");
    } else {
      return "XXXX";
    }
  }


  /** direct world implementation **/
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
    // -1 marks a rune with no location.
    if (origin == null) {
      return -1;
    }
    return origin.getRuneWorldId();
  }

  /**
   * Lets the setters work on a rune created without a location. It starts at 0, 0, 0 in world 0
   * before the single coordinate is set.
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

  public void setWorldID(int worldId) {
    checkOrigin();
    origin.setWorld(RuneWorld.getWorldById(worldId).unwrap());
  }

  public WorldXYZ getOrigin() {
    return origin;
  }

  public void setOrigin(WorldXYZ newOrigin) {
    this.origin = newOrigin;
  }


  /**
   * A length of 9 or more is the toArray() layout. A length of 7 carries no runeID and so leaves
   * name unset. Any other length leaves origin null and ends in the exception below.
   */
  public Rune(int[] values) {
    if (values.length >= 9) {
      origin = new WorldXYZ(values[0], values[1], values[2], values[3]);
      runeID = values[4];
      inkBlock = values[5];
      strength_or_signature = values[6];
      metaData = values[7];
      toolArmorType = values[8];
      name = RuneRegistry.registeredRunes.get(runeID).name;
    } else if (values.length == 7) {
      origin = new WorldXYZ(values[0], values[1], values[2], values[3]);
      strength_or_signature = values[4];
      metaData = values[5];
      inkBlock = values[6];
    }

    if (origin == null) {
      throw new NullPointerException("Missing world" + values[3]);
    }
  }


  /**
   * The element order must stay in step with the 9-element branch of Rune(int[]), which reads
   * these records back.
   */
  public int[] toArray() {
    // this is outputted to the Rune database.
    return new int[]{x(), y(), z(), worldID(),
        runeID, inkBlock, strength_or_signature, metaData, toolArmorType};
  }

  @Override
  public boolean equals(Object object) {
    // Equality is by world and block position only. Two different runes at the same spot are
    // equal.
    if (!(object instanceof Rune)) {
      return false;
    }
    Rune r = (Rune) object;
    return r.worldID() == this.worldID() &&
        (r.x() == this.x()) &&
        (r.y() == this.y()) &&
        (r.z() == this.z());
  }

  @Override
  public int hashCode() {
    // equality is location-only, so the hash must not depend on runeID
    return worldID() * 27644437 + x() * 939391 + y() * 19937 + z();
  }

  @Override
  public String toString() {
    if (origin != null) {
      return "(" + x() + ", " + y() + ", " + z() + ", " + worldID() + ") ";
    }
    return name;
  }

  /**
   * Returns whether the player's cooldown for this rune has passed, and if so
   * records the current time as the player's last activation of it.
   *
   * @param player
   * @return
   */
  public boolean isCoolDownDone(RuneEntity player) {
    boolean allowActivation = true;
    if (player != null && this.coolDownMillis != null) {
      HashMap<Integer, Long> runeList = playersLastActivation.get(player.getName());
      long wtim = System.currentTimeMillis();
      if (runeList != null) {
        Long atim = runeList.get(runeID);
        allowActivation = atim == null || (Math.abs(wtim - atim)) > coolDownMillis;
      } else {
        runeList = new HashMap<Integer, Long>();
      }
      if (allowActivation) {
        runeList.put(runeID, wtim);
        playersLastActivation.put(player.getName(), runeList);
      }
    }
    return allowActivation;
  }

  /**
   * Public use declaration, if a rune wants to do something special to cause itself not to activate, override "use" and no
   * need to conform to the signature of the use method.
   *
   * @param player
   * @param location
   * @param triggerType
   * @throws NotEnoughRunicEnergyException
   */
  public void use(RuneEntity player, WorldXYZ location, ActionType triggerType) throws NotEnoughRunicEnergyException {
    // The checks run in order: permission, then block alteration, then trigger and cooldown.
    // Because of the short-circuit, a non-matching trigger never consumes the cooldown.
    if (Permissions.permissionDenied(this, player, location)) {
      Logger.fine(player, ChatColor.RED + "Blocked " + ChatColor.GOLD + this.name);
    } else {
      // The player must be a RunecraftPlayer here, or the cast throws ClassCastException.
      if (!Permissions.blockAlterationDenied((RunecraftPlayer) player, location, this)) {
        if (triggers.contains(triggerType) && isCoolDownDone(player)) {
          poke(player, location, triggerType);
        }
      }
    }

  }

  /**
   * Protected class poke method, use this when you  have finished a general checks on Permissivity
   *
   * @param player
   * @param location
   * @param triggerType
   * @throws NotEnoughRunicEnergyException
   */

  protected void poke(RuneEntity player, WorldXYZ location, ActionType triggerType) throws NotEnoughRunicEnergyException {
    // null rune implementation, used as template.
    Logger.fine(ChatColor.RED + "Poked Rune with no functionality: " + 266 + name);
  }


  /**
   * The field order here must match readExternal exactly. type, coolDownMillis and
   * consumedBlocksGrantEnergy are not written, so a read-back rune keeps their defaults.
   * getAdminName() is written, so a derived admin name comes back as a stored adminName.
   */
  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeInt(runeID);

    out.writeObject(triggers);
    out.writeUTF(name);
    out.writeUTF(activationMessage);
    out.writeInt(runeTemplate.length);
    for (int part : runeTemplate) {
      out.writeInt(part);
    }
    out.writeUTF(getAdminName());
    out.writeObject(origin);
    out.writeObject(destination);
    out.writeInt(inkBlock);
    out.writeInt(strength_or_signature);
    out.writeInt(metaData);
    out.writeInt(toolArmorType);

  }

  @SuppressWarnings("unchecked")
  @Override
  public void readExternal(ObjectInput _inStream) throws IOException, ClassNotFoundException {
    runeID = _inStream.readInt();
    triggers = (HashSet<ActionType>) _inStream.readObject();
    name = _inStream.readUTF();
    activationMessage = _inStream.readUTF();

    int runeTemplateLength = _inStream.readInt();
    runeTemplate = new int[runeTemplateLength];
    for (int i = 0; i < runeTemplateLength; i++) {
      runeTemplate[i] = _inStream.readInt();
    }

    adminName = _inStream.readUTF();
    origin = (WorldXYZ) _inStream.readObject();
    destination = (WorldXYZ) _inStream.readObject();
    inkBlock = _inStream.readInt();
    strength_or_signature = _inStream.readInt();
    metaData = _inStream.readInt();
    toolArmorType = _inStream.readInt();

  }


  /**
   * Checks against the registry template for runeID rather than the runeTemplate field, and runs
   * the detection with no player.
   */
  public boolean patternMatch(WorldXYZ loc) {
    boolean intact = 0 != RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[runeID], loc.getRuneWorld(), loc.x(), loc.y(), loc.z(), 0, null);

    return intact;
  }

}
