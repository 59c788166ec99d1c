/*
 * Describes a serializable point through its WorldXYZ coordinates, a Signature, a facing and a
 * tier, each with a getter and a setter. It also offers exists, FTP_possible and a save string.
 */
package net.zallazo.llama.runecraft;

import java.io.Serializable;

import net.zallazo.llama.runecraft.util.WorldXYZ;

public interface RunePoint extends Serializable {

		public WorldXYZ getCords();

		/**
		 * The world comes with the WorldXYZ.
		 */
		public void setCords(WorldXYZ coords);

		public Signature getSignature();

		public int getFacing();
		
		public void setFacing(int facing);

		public void setSignature(Signature signature);

		public boolean exists();
		
		public String getSaveString();
		
		public void setTier(int tier);

		public int getTier();
		
		public boolean FTP_possible();
	
}
