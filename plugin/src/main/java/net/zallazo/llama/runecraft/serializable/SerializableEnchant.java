/*
 * Keeps an enchantment as its namespaced key string so it can be serialized; toEnchant looks it up
 * again by that key and gives null when no such enchantment is registered.
 */
package net.zallazo.llama.runecraft.serializable;

import java.io.Serializable;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;

class SerializableEnchant implements Serializable {

	private static final long serialVersionUID = 5730934930449634992L;
	private final String key;

	SerializableEnchant(Enchantment enchantment) {
		this.key = enchantment.getKey().toString();
	}

	Enchantment toEnchant() {
		return Enchantment.getByKey(NamespacedKey.fromString(key));
	}
}
