/*
 * Stand-in for a Minecraft server's dropped item, written from this plug-in's calls; it is not Bukkit.
 * It lies where it was dropped, burns up in fire or lava, and despawns after five minutes unless an ItemDespawnEvent
 * is cancelled.
 */
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.inventory.ItemStack;

public class StandInItem extends StandInEntity implements Item {
	private final ItemStack stack;
	int pickupDelay;
	private int age;
	/** An item burns up after 5 points of fire (1 a tick) or lava (4 a tick) damage. */
	private double health = 5;

	StandInItem(StandInServer server, Location location, ItemStack stack, int pickupDelay) {
		super(server, EntityType.ITEM, location);
		this.stack = stack;
		this.pickupDelay = pickupDelay;
	}

	@Override
	public ItemStack getItemStack() {
		return stack.clone();
	}

	@Override
	void tick() {
		super.tick();
		if (pickupDelay > 0) {
			pickupDelay--;
		}
		Material in = getLocation().getBlock().getType();
		// Fire-resistant stacks such as netherite burn here too; the game keeps them from fire and
		// lava.
		if (in == Material.FIRE || in == Material.SOUL_FIRE || in == Material.LAVA) {
			EntityDamageEvent e = new EntityDamageEvent(this, in == Material.LAVA ? EntityDamageEvent.DamageCause.LAVA
					: EntityDamageEvent.DamageCause.FIRE, in == Material.LAVA ? 4 : 1);
			server.getPluginManager().callEvent(e);
			if (!e.isCancelled() && !isDead() && (health -= e.getDamage()) <= 0) {
				remove();
				return;
			}
		}
		if (++age >= 6000) {
			ItemDespawnEvent e = new ItemDespawnEvent(this);
			server.getPluginManager().callEvent(e);
			if (e.isCancelled()) {
				age = 0;
			} else {
				remove();
			}
		}
	}

	@Override
	public String toString() {
		return "Item{" + stack + "}";
	}
}
