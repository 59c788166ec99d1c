/*
 * Defines a rune tied to a fixed origin position, with an optional Signature and custom
 * serialization. Static helpers search the shared Runecraft_MAIN.positionRuneList by origin.
 * writeExternal and readExternal must keep the same field order, because the stream carries no
 * field names.
 */
package net.zallazo.llama.runecraft.runes;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashSet;
import java.util.Iterator;

import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.Signature;
import net.zallazo.llama.runecraft.util.RuneDimension;
import net.zallazo.llama.runecraft.util.RuneMaterial;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Material;

public class PositionRune extends Rune implements Externalizable
{
	private static final long serialVersionUID = -5515067829379008663L;
	private Signature signature;

	public PositionRune(int id, Material block,WorldXYZ origin,Material toolArmor,int help)
	{
		super(id,block, origin, help,0 ,toolArmor);
	}
	
	public PositionRune(int id, Material block,WorldXYZ origin,Material toolArmor)
	{
		super(id,block, origin, 0,0,toolArmor);
	}

	public PositionRune(int id,Material block,WorldXYZ origin,int meta,Material toolArmor)
	{
		super(id,block,origin,0,meta,toolArmor);
	}

	/**
	 * Passes 0 as the helper argument to Rune and then sets helperMeta directly from help.
	 */
	public PositionRune(int id,Material block,WorldXYZ origin,int meta,Material toolArmor,int help)
    {
        super(id,block,origin,0,meta,toolArmor);
        helperMeta = help;
    }
	public PositionRune(int id,Material block,WorldXYZ origin,int help,int meta)
	{
		super(id,block,origin,help, meta);
	}

	/**
	 * Externalizable needs a public no-arg constructor: deserialization creates the object through
	 * it, and readExternal then fills in the fields.
	 */
	public PositionRune()
	{
	}
	
	public void setSignature(int sig)
	{
		signature = new Signature(sig);
	}
	
	public Signature getSignature()
	{
		return signature;
	}

	@Override
	public PositionRune clone()
	{
		// The copy shares the same Signature object as this rune.
		PositionRune rune = (PositionRune) super.clone();
		rune.signature = this.signature;
		return rune;
	}
	public static boolean contains(WorldXYZ loc)
	{
		// Locks the shared list while it iterates, and returns true at the first rune whose origin
		// equals loc.
		synchronized(Runecraft_MAIN.positionRuneList)
		{
			Iterator<PositionRune> iter = Runecraft_MAIN.positionRuneList.iterator();
			while(iter.hasNext())
			{
				if(iter.next().getOrigin().equals(loc))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static int getIndexOf(WorldXYZ loc)
	{
		// Scans the list in order and returns the first matching index, or -1 when no rune's
		// origin equals loc.
		for(int i = 0; i < Runecraft_MAIN.positionRuneList.size(); i++)
		{
			if(Runecraft_MAIN.positionRuneList.get(i).getOrigin().equals(loc))
				return i;
		}
		return -1;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeInt(runeID);
		out.writeObject(triggers);
		out.writeUTF(name);
		out.writeUTF(activationMessage);
		// The template is written as a count followed by one "SimpleName|constant" string per
		// entry. A null template is written with length 0 and reads back as an empty array.
		out.writeInt(runeTemplate != null ? runeTemplate.length : 0);
		if(runeTemplate != null)
			for(Enum<?> e : runeTemplate)
				out.writeUTF(e.getClass().getSimpleName() + "|" + e.name());
		out.writeUTF(getAdminName());
		out.writeObject(origin);
		out.writeObject(destination);
		out.writeUTF(inkBlock.name());
		// A missing signature is written as 0 and reads back as new Signature(0), not as null. A
		// null tool-armor type is written as AIR.
		out.writeInt(signature != null ? signature.getIntValue() : 0);
        out.writeUTF(toolArmorType != null ? toolArmorType.name() : Material.AIR.name());
        out.writeInt(metaData);
        out.writeInt(helperMeta);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		runeID = in.readInt();
		triggers = (HashSet) in.readObject();
		name = in.readUTF();
		activationMessage = in.readUTF();
		int runeTemplateLength = in.readInt();
		runeTemplate = new Enum<?>[runeTemplateLength];
		for(int i = 0; i < runeTemplateLength; i++)
		{
			// split takes a regular expression, so the bar must be escaped. A class name other
			// than Material, RuneDimension or RuneMaterial leaves that entry null.
			String[] n = in.readUTF().split("\\|");
			if(n[0].equalsIgnoreCase("Material"))
				runeTemplate[i] = Material.getMaterial(n[1]);
			if(n[0].equalsIgnoreCase("RuneDimension"))
				runeTemplate[i] = RuneDimension.getRuneDimension(n[1]);
			if(n[0].equalsIgnoreCase("RuneMaterial"))
				runeTemplate[i] = RuneMaterial.getRuneMaterial(n[1]);
		}
		adminName = in.readUTF();
		origin = (WorldXYZ) in.readObject();
		destination = (WorldXYZ) in.readObject();
		inkBlock = Material.getMaterial(in.readUTF());
		signature = new Signature(in.readInt());
		toolArmorType = Material.getMaterial(in.readUTF());
        // If either trailing int cannot be read, for example because the stream ends first, that
        // field falls back to 0 and the rest of the read still succeeds.
        try
        {
            metaData = in.readInt();
        }catch(Exception e)
        {
            metaData = 0;
        }
        try
        {
            helperMeta = in.readInt();
        }catch(Exception e)
        {
            helperMeta = 0;
        }
	}

}
