package net.zallazo.llama.runecraft.serializable;

import java.io.Serializable;

import org.bukkit.enchantments.Enchantment;

/**
 * A serializable enchantment.
 *
 */
class SerializableEnchant implements Serializable{

	private static final long serialVersionUID = 5730934930449634992L;
	
	/**
	 * Only the numeric id is stored, so the enchantment is looked up again when converted back.
	 */
	private final int id;

	/**
	 * Create a new serializable enchantment from and enchantment.
	 *
	 * @param enchant - the enchantment to store
	 */
	SerializableEnchant(Enchantment enchant) {
		this.id = enchant.getId();
	}

	/**
	 * Get the enchantment stored in this deserialized enchantment
	 *
	 * @return the enchantment
	 */
	Enchantment toEnchant(){
		// Enchantment.getById returns null when no enchantment has this id.
		return Enchantment.getById(id);
	}
}
