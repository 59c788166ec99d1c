package net.zallazo.llama.runecraft.runes;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Material;

/**
 * A placed ward. While enabled it stops runes of its type within its radius of the origin
 * (Permissions.isBlockedByWard). Its type is the registered ward's type.
 */
public class WardRune extends Rune {

	private int radius;
	/**
	 * A new ward starts enabled. The no-argument constructor keeps this default until readExternal
	 * overwrites it.
	 */
	private boolean enabled = true;

	/**
	 * The registered ward, whose type says which runes it stops.
	 */
	public WardRune(int runeID, String name, ActionType triggerType, String message, WardType type) {
		super(runeID, name, triggerType, message);
		// The type is stored in the field inherited from Rune.
		this.type = type;
	}

	/**
	 * A ward placed at the origin; it takes its type and name from the registered ward.
	 */
	public WardRune(int runeID, Material inkBlock, WorldXYZ origin, int radius) {
		super(runeID, inkBlock, origin, 0, 0, Material.AIR);
		this.radius = radius;
	}

	// for externalizable
	public WardRune() {
	}

	public WardType getType() {
		return type;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public int getRadius() {
		return radius;
	}

	/**
	 * Rune's record followed by the radius, whether it is enabled, and its type, which Rune does
	 * not save.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		// Fields are written in the same order readExternal reads them. Changing one side breaks
		// ward data that is already saved.
		out.writeInt(radius);
		out.writeBoolean(enabled);
		// The type is saved by its constant name, so a ward must have a type before it is written.
		out.writeUTF(type.name());
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		radius = in.readInt();
		enabled = in.readBoolean();
		// valueOf throws for a name that is not a WardType constant, so renaming a constant breaks
		// reading saved wards.
		type = WardType.valueOf(in.readUTF());
	}
}
