/*
 * Identifies a block kind by material and data byte; equals and hashCode both use the two fields,
 * so equal keys land in the same hash bucket.
 */
package net.zallazo.llama.runecraft.serializable;

import java.io.Serializable;

import org.bukkit.Material;

public class Key implements Serializable {

	private static final long serialVersionUID = -9165908842262678734L;

	public final Material material;

	public final byte data;

	public Key(Material material) {
		this.material = material;
		// Data is always zero here, so keys from this constructor differ by material alone.
		data = 0;
	}

	public Material getMaterial() {
		return material;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Key))
			return false;

		Key key = (Key) o;

		return material == key.material && data == key.data;
	}

	@Override
	public int hashCode() {
		// Example: material ordinal 54 with data 2 hashes to 54 * 31 + 2 = 1676.
		int result = material.ordinal();
		result = 31 * result + (int) data;
		return result;
	}
}
