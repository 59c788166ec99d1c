/*
 * Stand-in for a Minecraft server's block states, written from this plug-in's calls; it is not Bukkit.
 * Says which materials have which BlockData interfaces and answers their getters and setters.
 */
package standin;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Levelled;
import org.bukkit.block.data.Lightable;
import org.bukkit.block.data.Rail;
import org.bukkit.block.data.Rotatable;
import org.bukkit.block.data.type.Slab;

final class BlockKinds {
	private static final Set<BlockFace> HORIZONTAL = EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);
	private static final Set<BlockFace> SIX = EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP,
			BlockFace.DOWN);

	private BlockKinds() {
	}

	static void register(List<Object[]> kinds) {
		kind(kinds, Directional.class, n -> n.endsWith("_STAIRS") || n.endsWith("DOOR") || n.endsWith("_BUTTON") || n.endsWith("_WALL_SIGN")
				|| n.endsWith("_WALL_BANNER") || n.endsWith("WALL_TORCH") || n.endsWith("ANVIL") || n.endsWith("SHULKER_BOX")
				|| n.endsWith("COMMAND_BLOCK") || n.endsWith("CAMPFIRE") || n.endsWith("CHEST")
				|| n.endsWith("FURNACE") || is(n, "SMOKER", "DISPENSER", "DROPPER", "PISTON", "STICKY_PISTON", "PISTON_HEAD",
						"HOPPER", "BARREL", "LEVER", "LADDER", "REPEATER", "COMPARATOR", "TRIPWIRE_HOOK", "END_PORTAL_FRAME",
						"JACK_O_LANTERN", "COCOA", "LECTERN", "BEEHIVE", "BEE_NEST", "CHISELED_BOOKSHELF", "DECORATED_POT", "BELL", "VAULT"),
				"facing", BlockFace.NORTH);
		kind(kinds, Rotatable.class, n -> (n.endsWith("_SIGN") || n.endsWith("_BANNER") || n.endsWith("_HEAD") || n.endsWith("_SKULL"))
				&& !n.contains("_WALL_") && !n.equals("PISTON_HEAD"), "rotation", BlockFace.SOUTH);
		kind(kinds, Levelled.class, n -> is(n, "WATER", "LAVA"), "level", 0);
		kind(kinds, Levelled.class, n -> n.equals("LIGHT"), "level", 15);
		kind(kinds, Lightable.class, n -> n.endsWith("REDSTONE_ORE") || n.endsWith("FURNACE") || n.equals("SMOKER"), "lit", false);
		kind(kinds, Lightable.class, n -> n.endsWith("CAMPFIRE") || is(n, "REDSTONE_TORCH", "REDSTONE_WALL_TORCH"), "lit", true);
		kind(kinds, Rail.class, n -> n.endsWith("RAIL"), "shape", Rail.Shape.NORTH_SOUTH);
		kind(kinds, Bisected.class, n -> n.endsWith("_STAIRS") || n.endsWith("DOOR") || is(n, "TALL_GRASS", "LARGE_FERN", "SUNFLOWER"),
				"half", Bisected.Half.BOTTOM);
		kind(kinds, Slab.class, n -> n.endsWith("_SLAB"), "type", Slab.Type.BOTTOM);
		kind(kinds, Ageable.class, n -> is(n, "WHEAT", "MELON_STEM", "PUMPKIN_STEM", "NETHER_WART", "FROSTED_ICE", "SUGAR_CANE", "CACTUS",
				"FIRE", "COCOA"), "age", 0);
	}

	/** Two tests for the same interface take no material in common; each gives its own materials their first state. */
	private static void kind(List<Object[]> kinds, Class<?> type, Predicate<String> test, String state, Object initial) {
		kinds.add(new Object[] { type, test, Map.of(state, initial) });
	}

	private static boolean is(String n, String... names) {
		for (String s : names) {
			if (s.equals(n)) {
				return true;
			}
		}
		return false;
	}

	private static Set<BlockFace> faces(String n) {
		if (n.endsWith("SHULKER_BOX") || n.endsWith("COMMAND_BLOCK") || n.endsWith("PISTON") || is(n, "DISPENSER", "DROPPER",
				"PISTON_HEAD", "BARREL")) {
			return EnumSet.copyOf(SIX);
		}
		if (n.equals("HOPPER")) {
			EnumSet<BlockFace> s = EnumSet.copyOf(HORIZONTAL);
			s.add(BlockFace.DOWN);
			return s;
		}
		return EnumSet.copyOf(HORIZONTAL);
	}

	private static Set<Rail.Shape> shapes(String n) {
		Set<Rail.Shape> s = EnumSet.allOf(Rail.Shape.class);
		if (!n.equals("RAIL")) {
			s.removeAll(EnumSet.of(Rail.Shape.SOUTH_EAST, Rail.Shape.SOUTH_WEST, Rail.Shape.NORTH_WEST, Rail.Shape.NORTH_EAST));
		}
		return s;
	}

	/** getX/isX read state "x", setX writes it, within the values the material allows. */
	static Object call(Material material, Map<String, Object> states, String name, Object[] args) {
		String n = material.name();
		switch (name) {
			case "getFaces":
				return faces(n);
			case "getShapes":
				return shapes(n);
			case "setFacing":
				check(faces(n).contains(args[0]), "Invalid face, only " + faces(n) + " are allowed for this BlockData");
				break;
			case "setShape":
				check(shapes(n).contains(args[0]), "Invalid shape, only " + shapes(n) + " are allowed for this BlockData");
				break;
			case "setRotation":
				check(args[0] != BlockFace.UP && args[0] != BlockFace.DOWN && args[0] != BlockFace.SELF, "Invalid rotation " + args[0]);
				break;
			case "setLevel":
				check((Integer) args[0] >= 0 && (Integer) args[0] <= 15, "Level must be between 0 and 15");
				break;
			default:
		}
		// Setters such as setAge or setHalf store any non-null value without a range check, unlike
		// the server's block data, which rejects a value the block's property lacks, such as an
		// age above 7 for wheat.
		if (name.startsWith("set") && args != null && args.length == 1) {
			check(args[0] != null, name + " needs a value");
			states.put(key(name.substring(3)), args[0]);
			return null;
		}
		// Getters with no registered state, such as getMaximumAge or getMaximumLevel, give null
		// here, unlike Bukkit, which answers the material's top value, such as 7 for wheat or 15
		// for water.
		if (name.startsWith("get")) {
			return states.get(key(name.substring(3)));
		}
		if (name.startsWith("is")) {
			return states.get(key(name.substring(2)));
		}
		throw new UnsupportedOperationException(name);
	}

	private static void check(boolean ok, String message) {
		if (!ok) {
			throw new IllegalArgumentException(message);
		}
	}

	private static String key(String s) {
		return Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}
}
