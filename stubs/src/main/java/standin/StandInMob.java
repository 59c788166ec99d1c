/*
 * Stand-in for a Minecraft server's creatures and vehicles, written from this plug-in's calls; it is
 * not Bukkit. Each kind implements the interfaces a real server gives that entity type.
 */
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Animals;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Squid;
import org.bukkit.entity.Vehicle;
import org.bukkit.entity.Villager;

public class StandInMob extends StandInLivingEntity {
	StandInMob(StandInServer server, EntityType type, Location location) {
		super(server, type, location);
	}

	/** A new entity of the type at the place. */
	static StandInEntity create(StandInServer server, EntityType type, Location l) {
		switch (type) {
			case ZOMBIE:
			case SKELETON:
			case CREEPER:
			case SPIDER:
			case ENDERMAN:
				return new Hostile(server, type, l);
			case COW:
			case PIG:
			case SHEEP:
			case CHICKEN:
				return new Animal(server, type, l);
			case SQUID:
				return new Ink(server, l);
			case VILLAGER:
				return new Trader(server, l);
			case ENDER_DRAGON:
				return new Dragon(server, l);
			case ARMOR_STAND:
				return new Stand(server, l);
			// Slimes and phantoms come back as a plain living entity that implements neither Slime
			// nor Phantom, as they would on Bukkit.
			case SLIME:
			case PHANTOM:
				return new StandInMob(server, type, l);
			case MINECART:
				return new Cart(server, l);
			case LIGHTNING_BOLT:
				return new Lightning(server, l);
			case ARROW:
				return new StandInArrow(server, l);
			// Any type not listed throws here, and boats implement only Vehicle; Bukkit's
			// spawnEntity spawns every spawnable type and gives each its own interface.
			default:
				if (type.name().endsWith("_BOAT")) {
					return new Ship(server, type, l);
				}
				throw new IllegalArgumentException("The stand-in cannot spawn " + type);
		}
	}

	public static class Hostile extends StandInMob implements Monster {
		Hostile(StandInServer server, EntityType type, Location l) {
			super(server, type, l);
		}
	}

	public static class Animal extends StandInMob implements Animals {
		Animal(StandInServer server, EntityType type, Location l) {
			super(server, type, l);
		}
	}

	public static class Ink extends StandInMob implements Squid {
		Ink(StandInServer server, Location l) {
			super(server, EntityType.SQUID, l);
		}
	}

	public static class Trader extends StandInMob implements Villager {
		Trader(StandInServer server, Location l) {
			super(server, EntityType.VILLAGER, l);
		}
	}

	public static class Dragon extends StandInMob implements EnderDragon {
		Dragon(StandInServer server, Location l) {
			super(server, EntityType.ENDER_DRAGON, l);
		}
	}

	public static class Stand extends StandInMob implements ArmorStand {
		Stand(StandInServer server, Location l) {
			super(server, EntityType.ARMOR_STAND, l);
		}
	}

	public static class Cart extends StandInEntity implements Minecart {
		Cart(StandInServer server, Location l) {
			super(server, EntityType.MINECART, l);
		}
	}

	public static class Ship extends StandInEntity implements Vehicle {
		Ship(StandInServer server, EntityType type, Location l) {
			super(server, type, l);
		}
	}

	/** A bolt lasts two ticks. */
	public static class Lightning extends StandInEntity implements LightningStrike {
		private int life = 2;

		Lightning(StandInServer server, Location l) {
			super(server, EntityType.LIGHTNING_BOLT, l);
		}

		@Override
		void tick() {
			super.tick();
			if (--life <= 0) {
				remove();
			}
		}
	}
}
