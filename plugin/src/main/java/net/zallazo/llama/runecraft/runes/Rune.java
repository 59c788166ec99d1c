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
import net.zallazo.llama.runecraft.util.RuneDimension;
import net.zallazo.llama.runecraft.util.RuneMaterial;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/**
 * Its identity is its position. equals compares only world id and x, y, z, and the cooldown table
 * below is shared by every rune with the same runeID.
 */
public class Rune implements Externalizable, Cloneable {

	private static final long serialVersionUID = -5515067829379008663L;
	public int runeID;
	public Set<ActionType> triggers = new HashSet<ActionType>();
	public String name;
	public String activationMessage;
	public Enum[] runeTemplate = null;
	protected String adminName;
	public WorldXYZ origin = null, destination = null;
	public WardType type = WardType.Aether;
	public Integer coolDownMillis = 200; // milliseconds
	public Boolean consumedBlocksGrantEnergy = null;
	public Material inkBlock = Material.AIR; // a material of the block such as
												// sandstone
	public int strength_or_signature; // common field shared by most runes
	public int metaData = 0; // meta number

	public Material toolArmorType;

	// Fields that save the previous datas of blocks
	public BlockData helperDataSaver;
	public int helperMeta;
	// Map that holds activation time and rune based on player identity
	public static HashMap<String, HashMap<Integer, Long>> playersLastActivation = new HashMap<String, HashMap<Integer, Long>>();

	/**
	 * The clone is of this rune's own class, so PositionRune.clone can cast it. It shares the
	 * triggers set and the runeTemplate array with this rune, so changing either one changes
	 * both. helperDataSaver is left null in the clone.
	 */
	@Override
	public Rune clone() {
		Rune clone;
		try {
			clone = (Rune) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
		clone.helperDataSaver = null;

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
		clone.helperMeta = helperMeta;

		return clone;
	}

	// for externalizable
	public Rune() {
	}

	public Rune(int runeID, String name) {
		this.runeID = runeID;
		this.name = name;

		// A runeID of 0 or below leaves runeTemplate null; writeExternal then writes an empty
		// template.
		if (runeID > 0)
			runeTemplate = RuneRegistry.runeTemplateArray[runeID];

		this.activationMessage = "RuneInfo activated";
	}

	public Rune(int runeID, String name, ActionType triggerType, String message) {
		this(runeID, name, triggerType, message, Material.AIR);
	}

	public Rune(int runeID, String name, ActionType triggerType, String message, Material inkBlock) {
		this(runeID, name, new ActionType[] { triggerType }, message, inkBlock);

	}

	public Rune(int runeID, String name, ActionType[] triggers, String message, Material inkBlock) {
		this.runeID = runeID;
		this.triggers = new HashSet<ActionType>(Arrays.asList(triggers));
		this.name = name;

		this.activationMessage = message;
		this.runeTemplate = RuneRegistry.runeTemplateArray[runeID];

		this.inkBlock = inkBlock;
	}

	/**
	 * Copies the registered rune for the pattern and places it at the origin.
	 * 
	 * @param runePattern
	 * @param inkBlock
	 * @param origin
	 * @param strength_or_signature
	 * @param toolArmorType
	 */

	public Rune(int runePattern, Material inkBlock, WorldXYZ origin, int strength_or_signature, Material toolArmorType) {
		// Starts as a copy of the rune registered under runePattern, so that rune must exist. Its
		// triggers set and template are shared with the copy.
		this(RuneRegistry.registeredRunes.get(runePattern));

		this.inkBlock = inkBlock;
		this.origin = origin;
		this.strength_or_signature = strength_or_signature;
		this.metaData = 0;
		this.toolArmorType = toolArmorType;

	}

	/**
	 * Copies the registered rune for the pattern and places it at the origin.
	 * 
	 * @param runePattern
	 * @param inkBlock
	 * @param origin
	 * @param strength_or_signature
	 * @param helperMeta
	 */
	public Rune(int runePattern, Material inkBlock, WorldXYZ origin, int strength_or_signature, int helperMeta) {
		this(RuneRegistry.registeredRunes.get(runePattern));

		this.inkBlock = inkBlock;
		this.origin = origin;
		this.strength_or_signature = strength_or_signature;
		this.metaData = 0;
		this.helperMeta = helperMeta;
	}

	public Rune(int runePattern, Material inkBlock, WorldXYZ origin, int strength_or_signature, int metaData, Material toolArmorType) {

		this(RuneRegistry.registeredRunes.get(runePattern));

		this.inkBlock = inkBlock;
		this.origin = origin;
		this.strength_or_signature = strength_or_signature;
		this.metaData = metaData;
		this.toolArmorType = toolArmorType;
	}

	// Creates a rune at a copy of the given origin
	public Rune(WorldXYZ origin) {
		this.origin = new WorldXYZ(origin);
	}

	// Copy constructor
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

	// Maintained for legacy
	@Deprecated
	public Rune(int runePattern, Material inkBlock, int x, int y, int z, int newWorld, int strength_or_signature, Material toolArmorType) {

		this(runePattern, inkBlock, new WorldXYZ(x, y, z, newWorld), strength_or_signature, 0, toolArmorType);
	}

	@Deprecated
	public Rune(int runePattern, Material inkBlock, int x, int y, int z, int newWorld, int helperMeta, int strength_or_signature, int metaData, Material toolArmorType) {
		this(RuneRegistry.registeredRunes.get(runePattern));

		this.inkBlock = inkBlock;
		this.origin = new WorldXYZ(x, y, z, newWorld);
		this.strength_or_signature = strength_or_signature;
		this.metaData = metaData;
		this.helperMeta = helperMeta;
		this.toolArmorType = toolArmorType;

	}

	/*
	 * This is a special Constructor only for data parsing purposes
	 */
	@Deprecated
	public Rune(int x, int y, int z, int worldID) {
		this.origin = new WorldXYZ(x, y, z, worldID);
	}

	public static boolean isIntact(int runeID, WorldXYZ loc, RuneEntity player) {
		return (Material.AIR != RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[runeID], loc.getRuneWorld(), loc.x(), loc.y(), loc.z(),
				Material.AIR, player));
	}

	/**
	 * Override and return new type as needed
	 * 
	 */
	public Rune fromLore(String lore) {
		// Only the IDs listed here return a new subclass instance. Any other ID returns this same
		// object, not a copy.
		switch (runeID) {
		case 14:
		case 15:
		case 88:
		case 101:
		case 148:
			return new ToolRune(runeID, lore);
		case 24:
			return new RecallRune(lore);
		case 90:
		case 93:
			return new AutomationToolRune(runeID, lore);
		}
		return this;
	}
	
	/**
	 * Falls back to the display name in lower case with only spaces removed, so "Recall Rune"
	 * gives "recallrune". Gives "XXXX" when both names are null.
	 */
	public String getAdminName() {
		if (adminName != null && !adminName.isEmpty()){
			
			return adminName;
			
		}else if(name != null){
			
			return name.toLowerCase().replace(" ","");
		}
	
		return "XXXX";
	}

	/**
	 * x(), y(), z() and getRuneWorld() need a non-null origin. Only worldID() handles null,
	 * returning -1.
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

		if (origin == null) {
			return -1;
		} else {
			return origin.getRuneWorldId();
		}
	}

	public Material getInk() {

		return inkBlock;
	}

	/**
	 * The setters create a default origin at 0, 0, 0 in world 0 before setting one coordinate, so
	 * the other coordinates stay at 0.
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

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof Rune)) {
			return false;
		}
		Rune r = (Rune) object;
		return r.worldID() == worldID() && r.x() == x() && r.y() == y() && r.z() == z();
	}

	@Override
	public int hashCode() {
		// Equality is by location only, so the hash must not depend on runeID.
		return worldID() * 27644437 + x() * 939391 + y() * 19937 + z();
	}

	@Override
	public String toString() {
		if (origin != null) {
			return "(" + x() + ", " + y() + ", " + z() + ", " + worldID() + ") ";
		} else {
			return name;
		}
	}

	/**
	 * Timers are kept per player name and per runeID. A null player or a null coolDownMillis
	 * always allows activation and records nothing.
	 */
	public boolean isCoolDownDone(RuneEntity player) {

		boolean allowActivation = true;
		if (player != null && coolDownMillis != null) {

			HashMap<Integer, Long> runeList;
			runeList = playersLastActivation.get(player.getName());

			long now = System.currentTimeMillis();
			if (runeList != null) {
				Long lastTime = runeList.get(runeID);
				// The comparison is strict. With 200 ms and a last use at t=1000, t=1200 is
				// refused and t=1201 is allowed. Math.abs also treats a clock that moved backwards
				// as elapsed time.
				allowActivation = lastTime == null || Math.abs(now - lastTime) > coolDownMillis;
			} else {
				runeList = new HashMap<Integer, Long>();
			}
			// only allow this particular rune to activate again if magic
			// has been waiting a bit
			if (allowActivation) {
				// The time is stored only on success, so a refused attempt does not restart the
				// cooldown.
				runeList.put(runeID, now);
				playersLastActivation.put(player.getName(), runeList);
			}
		}

		return allowActivation;
	}

	public void use(RuneEntity player, WorldXYZ location, ActionType triggerType) throws NotEnoughRunicEnergyException {

		// Checks run in order: general permission, then block alteration for TP_DIGGING, then
		// trigger and cooldown. A TP_DIGGING caller must be a RunecraftPlayer, or the cast fails.
		if (Permissions.permissionDenied(this, player, location)) {

			Logger.fine(player, ChatColor.RED + "Blocked " + ChatColor.GOLD + name);

		} else if ( (triggerType.equals(ActionType.TP_DIGGING)) && (Permissions.blockAlterationDenied((RunecraftPlayer) player, location, this)))
      {
        return;
      }
      else if (this.triggers.contains(triggerType) && isCoolDownDone(player)) {
			// The cooldown is checked only after the trigger matches, so a non-matching trigger
			// does not start a timer.
			poke(player, location, triggerType);
		}

	}

	/**
	 * Subclasses override this to give the rune its effect.
	 */
	protected void poke(RuneEntity player, WorldXYZ location, ActionType triggerType) throws NotEnoughRunicEnergyException {

		Logger.fine(ChatColor.RED + "Poked Rune with no functionality: " + ChatColor.GOLD + name);
	}

	/**
	 * The field order here must match readExternal exactly. Each template entry is written as
	 * "SimpleName|constant"; a missing template is written as an empty one and a missing
	 * toolArmorType as AIR. inkBlock must not be null. type, coolDownMillis,
	 * metaData, helperMeta and consumedBlocksGrantEnergy are not written, so they keep their field
	 * defaults after reading.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		out.writeInt(runeID);

		out.writeObject(this.triggers);
		out.writeUTF(name);
		out.writeUTF(activationMessage);

		out.writeInt(runeTemplate != null ? runeTemplate.length : 0); // runeTemplate Length
		for (Enum part : runeTemplate != null ? runeTemplate : new Enum[0]) {
			out.writeUTF(part.getClass().getSimpleName() + "|" + part.name());

		}

		out.writeUTF(getAdminName());
		out.writeObject(origin);
		out.writeObject(destination);
		out.writeUTF(inkBlock.name());
		out.writeInt(strength_or_signature);
		out.writeUTF(toolArmorType != null ? toolArmorType.name() : Material.AIR.name());
		
		out.writeObject(helperDataSaver);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		runeID = in.readInt();

		this.triggers = (HashSet<ActionType>) in.readObject();

		name = in.readUTF();
		activationMessage = in.readUTF();
		int runeTemplateLength = in.readInt();
		runeTemplate = new Enum[runeTemplateLength];
		for (int i = 0; i < runeTemplateLength; i++) {
			String[] parts = in.readUTF().split("\\|");

			// Only Material, RuneDimension and RuneMaterial entries are rebuilt. An entry of any
			// other enum class stays null in the template.
			if (parts[0].equalsIgnoreCase("Material")) {
				runeTemplate[i] = Material.getMaterial(parts[1]);
			}
			if (parts[0].equalsIgnoreCase("RuneDimension")) {
				runeTemplate[i] = RuneDimension.getRuneDimension(parts[1]);
			}
			if (parts[0].equalsIgnoreCase("RuneMaterial")) {
				runeTemplate[i] = RuneMaterial.getRuneMaterial(parts[1]);
			}
		}

		// getAdminName() was written, so a derived name comes back as a stored adminName.
		adminName = in.readUTF();
		origin = (WorldXYZ) in.readObject();
		destination = (WorldXYZ) in.readObject();
		inkBlock = Material.getMaterial(in.readUTF());
		strength_or_signature = in.readInt();
		toolArmorType = Material.getMaterial(in.readUTF());
		

		helperDataSaver = (BlockData) in.readObject();
	}

	//Current truth that a rune is in existence
	public boolean patternMatch( WorldXYZ loc) {
		// The detector returns AIR when the template does not match at loc. No player is passed,
		// unlike isIntact.
		boolean intact = (Material.AIR != RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[runeID], loc.getRuneWorld(), loc.x(), loc.y(), loc.z(),
				Material.AIR, null));
		return intact;
	}
	
	public enum WardType {
		Aether(1), Void(2), Tool(3), Teleport(4), Dangerous(5), Target(6), Flight(7);

		public final int code;

		private WardType(int code) {
			this.code = code;
		}
	}

}
