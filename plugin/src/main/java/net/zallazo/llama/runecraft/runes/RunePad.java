package net.zallazo.llama.runecraft.runes;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.RunecraftMob;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.Signature;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.util.RuneDimension;
import net.zallazo.llama.runecraft.util.RuneMaterial;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Entity;

/**
 * Pads are tracked in the static lists below. Indices in runePadPlayerDistance point into
 * runePadList, so they are valid only until that list changes.
 */
public class RunePad extends Rune implements Externalizable {	
	/** List of runepads by Origin in a worldID format */
	public static final List<int[]> runePadIntList = Collections.synchronizedList(new LinkedList<int[]>());
	/** List of Runepad rune objects*/
	public static final List<RunePad> runePadList = Collections.synchronizedList(new LinkedList<RunePad>());
	/** Indices into runePadList of the pads near each player, keyed by player name */
	public static final Map<String, Vector<Integer>> runePadPlayerDistance = Collections.synchronizedMap(new HashMap<String,Vector<Integer>>());
	/** Entities near each runepad, keyed by the pad's origin */
	public static final Map<WorldXYZ,RuneEntity[]> rplm = Collections.synchronizedMap(new HashMap<WorldXYZ, RuneEntity[]>());
	
	 private Signature signature; //the sig required to attune the runepad to this player

	/* Is saved */
	private int width, height, zDepth, optionalRadius, lastHit;

	/**
	 * sig_or_time is stored as strength_or_signature, and keyBlock is stored as toolArmorType.
	 */
	public RunePad(int runePattern, Material inkBlock, WorldXYZ origin, int sig_or_time, int width, int height, int zDepth, int optionalRadius, Material keyBlock, int lastHit) {
		
		super(runePattern, inkBlock, origin, sig_or_time,  keyBlock);

		this.width = width;
		this.height = height;
		this.zDepth = zDepth;
		
		this.optionalRadius = optionalRadius;

		this.lastHit = lastHit;
	}

	 

	
	public RunePad(Rune rune) {
		super(rune);
	}

	// As an 'externalizable' class - must have an empty constructor
	public RunePad() {
		super();
	}

	public int getRadius() {
		return optionalRadius;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getZDepth() {
		return zDepth;
	}

	public int getLastHit()
	{
	  return lastHit;
	}

	public void setLastHit(int lastHit)
	{
	  this.lastHit = lastHit;
	}

	public static boolean padStillExists(RuneEntity player, int runeID, WorldXYZ location) {
		Rune rune = RuneRegistry.registeredRunes.get(runeID);
		// On a mismatch the pad is dropped from every static table and the player is told. It
		// returns false, so the caller should stop using the pad.
		if (!rune.patternMatch(location)){
			player.sendMessage(ChatColor.RED + rune.name + " destroyed.");

			removeRunePad(location);

			Logger.console(player.getName() + " destroyed a " + rune.name + ".");
			return false;
		}
		return true;
	}
	
	public void setSignature(Signature signature){
		this.signature = signature;
	}
	
	public Signature getSignature(){
		return signature;
	}

	/*
	 * If Radius = 0 we need to use cube bounds provided by width, height, and zDepth.
	 * 
	 * Else we need use the useable circle bounds provided by radius
	 */
	public static boolean insidePadRuneField(RunePad padRune, RuneEntity mob) {

		// The x and z bounds are measured from the block centre. With origin x=10 and width 2, the
		// check is |x-10.5| <= 2.5, which accepts x from 8 to 13. The y bound has no centring.
		boolean xbounds = Math.abs(mob.x() - (padRune.getOrigin().x() + 0.5)) <= padRune.getWidth() + 0.5;
		boolean yBounds = Math.abs(mob.y() - padRune.getOrigin().y()) <= padRune.getHeight();
		boolean zBounds = Math.abs(mob.z() - (padRune.getOrigin().z() + 0.5)) <= padRune.getZDepth() + 0.5;
		boolean cuboidCheck = (xbounds && yBounds && zBounds);
		// The radius test ignores y and uses floored coordinates. With radius 3 the limit is 3.5²
		// = 12.25, so an offset of (3,1) gives 10 and is inside, while (3,2) gives 13 and is
		// outside.
		boolean inRadius = Runecraft_MAIN.squared(Math.floor(mob.x()) - padRune.getOrigin().x()) + Runecraft_MAIN.squared(Math.floor(mob.z()) - padRune.getOrigin().z()) <= Runecraft_MAIN
				.squared(padRune.getRadius() + 0.5);
		return (padRune.getRadius() == 0) ? cuboidCheck : inRadius;
	}

	/*
	 * Rebuilds the list of runepad indices close to the player in the player's world
	 */
	public static void updateRunePadProximity(RuneEntity p) {
		RuneWorld world = p.getWorld();
		int worldId = world.getWorldId();
		// The list is locked before the map, in the same order as removeRunePad.
		synchronized (runePadList) {
			runePadPlayerDistance.computeIfAbsent(p.getName(), k -> new Vector<>());
			Vector<Integer> indices = runePadPlayerDistance.get(p.getName());
			indices.clear();
			
			synchronized (runePadPlayerDistance) {
				for (int i = 0; i < runePadList.size(); i++) {
					RunePad padRune = runePadList.get(i);
					if (padRune!=null && worldId == padRune.worldID()) {
						// A squared distance under 4000 means within about 63 blocks horizontally.
						// Height is ignored.
						if (Runecraft_MAIN.squared(p.x() - padRune.getOrigin().x()) + Runecraft_MAIN.squared(p.z() - padRune.getOrigin().z()) < 4000) {
							indices.add(i);
						}
					}
				}
			}
		}
	}
	
	public static void updateMobRunePadProximity(RuneWorld world) { 

		int worldId = world.getWorldId();
		synchronized (runePadList) {

			for (RunePad pad : runePadList) {
				if (pad ==null || worldId != pad.getOrigin().worldID()) {
					continue;
				}

				List<RuneEntity> entities = new ArrayList<RuneEntity>();
				// The radius is used as the half-size of the search box. A cuboid pad, whose radius
				// is 0, searches the box of its width, height and depth.
				Collection<Entity> nearbyEntities = pad.optionalRadius == 0
						? world.getWorld().getNearbyEntities(pad.getOrigin(), pad.width + 1, pad.height, pad.zDepth + 1)
						: world.getWorld().getNearbyEntities(pad.getOrigin(), pad.optionalRadius, pad.optionalRadius, pad.optionalRadius);

				for (Entity e : nearbyEntities) {
					entities.add(new RunecraftMob(e));
				}
				// This replaces the previous snapshot for the pad's origin on each pass.
				rplm.put(pad.getOrigin(), entities.toArray(new RuneEntity[entities.size()]));
			}
		}

	}
	
	public static void removeRunePad(WorldXYZ loc) {
		
		synchronized (runePadList) {
			Iterator<RunePad> iter = runePadList.iterator();
			while (iter.hasNext()) {
				RunePad pad = iter.next();
				// Every pad at loc is removed, not just the first. Proximity indices are rebuilt
				// afterwards because positions in the list have shifted.
				if (pad.getOrigin().equals(loc)) {
					iter.remove();
					Logger.fine(ChatColor.RED + "Pad found and destroyed.");
				}
			}
			for (RuneEntity p : RuneWorld.getPlayers()) {
				updateRunePadProximity(p);
			}
		}

		synchronized (rplm) {
			rplm.remove(loc);
		}
	}

	public static boolean contains(WorldXYZ loc) {
		synchronized (runePadList) {
			for (RunePad pad : runePadList) {
				if (pad.getOrigin().equals(loc)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns -1 when no pad has this origin.
	 */
	public static int getIndexOf(WorldXYZ loc) {
		for (int i = 0; i < runePadList.size(); i++) {
			RunePad pad = runePadList.get(i);
			if (pad.getOrigin().equals(loc)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * This layout differs from Rune's. It adds the five size fields after inkBlock and the
	 * signature and strength_or_signature at the end, and it leaves out helperDataSaver.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		out.writeInt(runeID);
		out.writeObject(this.triggers);
		out.writeUTF(name);
		out.writeUTF(activationMessage);

		out.writeInt(runeTemplate.length); // runeTemplate Length
		for (Enum part : runeTemplate) {
			out.writeUTF(part.getClass().getSimpleName() + "|" + part.name());

		}

		out.writeUTF(getAdminName());

		out.writeObject(origin);
		out.writeObject(destination);

		out.writeUTF(inkBlock.name());

		out.writeInt(width);
		out.writeInt(height);
		out.writeInt(zDepth);
		out.writeInt(optionalRadius);
		out.writeInt(lastHit);


	   out.writeUTF(toolArmorType.name());

		// Writes 0 when no signature is set
    out.writeInt(signature != null ? signature.getIntValue() : 0);
    // The accelerator's strength, the force field's expiry, the pressure sensor's signature
    out.writeInt(strength_or_signature);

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

		adminName = in.readUTF();
		origin = (WorldXYZ) in.readObject();
		destination = (WorldXYZ) in.readObject();

		inkBlock = Material.getMaterial(in.readUTF());

		width = in.readInt();
		height = in.readInt();
		zDepth = in.readInt();
		optionalRadius = in.readInt();
		lastHit = in.readInt();

		toolArmorType = Material.getMaterial(in.readUTF());

		// A Signature is always created, so a pad saved with no signature reads back with a
		// Signature built from 0 rather than null.
		signature = new Signature(in.readInt());
		strength_or_signature = in.readInt();
	}

}
