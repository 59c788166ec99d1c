package net.zallazo.llama.runecraft;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.WorldCreator;
import org.junit.jupiter.api.Test;

/** Waypoints and teleporters (signatures, wards, world travel, energy) and the True Name. */
class TeleportTest {

	private static final String NOT_FOUND = "No Waypoint with that Signature was found.";

	/** A waypoint (1) at x 64 z: iron ink, stone brick corners, signature blocks north, east, south and west; who opens it. */
	static List<String> waypoint(int x, int z, String world, String n, String e, String s, String w, String who) {
		return List.of(String.format("fill %d 64 %d %d 64 %d STONE_BRICKS %s", x - 1, z - 1, x + 1, z + 1, world),
				String.format("set %d 64 %d IRON_BLOCK %s", x, z, world), String.format("set %d 64 %d %s %s", x, z - 1, n, world),
				String.format("set %d 64 %d %s %s", x + 1, z, e, world), String.format("set %d 64 %d %s %s", x, z + 1, s, world),
				String.format("set %d 64 %d %s %s", x - 1, z, w, world), String.format("move %s %d 65 %d %s", who, x, z + 3, world),
				String.format("rclick %s %d 64 %d up", who, x, z));
	}

	/** A teleporter (2) at x 64 z: iron ink, glowstone sides, coal corners, signature blocks two out; who clicks it. */
	static List<String> teleporter(int x, int z, String n, String e, String s, String w, String who) {
		return List.of(String.format("fill %d 64 %d %d 64 %d COAL_BLOCK", x - 1, z - 1, x + 1, z + 1),
				String.format("fill %d 64 %d %d 64 %d GLOWSTONE", x, z - 1, x, z + 1),
				String.format("fill %d 64 %d %d 64 %d GLOWSTONE", x - 1, z, x + 1, z), String.format("set %d 64 %d IRON_BLOCK", x, z),
				String.format("set %d 64 %d %s", x, z - 2, n), String.format("set %d 64 %d %s", x + 2, z, e),
				String.format("set %d 64 %d %s", x, z + 2, s), String.format("set %d 64 %d %s", x - 2, z, w),
				String.format("move %s %d 65 %d world", who, x, z + 3), String.format("rclick %s %d 64 %d up", who, x, z),
				"state " + who);
	}

	/**
	 * Each element is cast to String, so a list holding anything else throws ClassCastException.
	 */
	static String[] lines(List<?>... parts) {
		List<String> all = new ArrayList<>();
		for (List<?> part : parts) {
			for (Object line : part) {
				all.add((String) line);
			}
		}
		return all.toArray(new String[0]);
	}

	private static final List<String> JOIN = List.of("join steve 0 65 10");
	private static final List<String> WAYPOINT = waypoint(0, 0, "world", "RED_WOOL", "BLUE_WOOL", "GREEN_WOOL", "YELLOW_WOOL", "steve");

	@Test
	void teleporterTakesThePlayerToTheWaypointOfItsSignatureForEnergy() throws Exception {
		try (Session s = new Session()) {
			assertTrue(s.play(lines(JOIN, WAYPOINT)).contains("A new waypoint has been opened."));
			String out = s.play(lines(teleporter(40, 0, "RED_WOOL", "BLUE_WOOL", "GREEN_WOOL", "YELLOW_WOOL", "steve")));
			// The trip uses up the signature: the north block, 2 blocks from the ink, turns to
			// stone.
			assertTrue(out.contains("[block] world 40 64 -2: RED_WOOL -> STONE"), out);
			assertTrue(out.contains("Spent 4 energy"), out);
			// The arrival is block-centred one above the waypoint's ink at 0 64 0, giving 0.5 65.0
			// 0.5.
			assertTrue(out.contains("steve at world 0.5 65.0 0.5"), out);
		}
	}

	@Test
	void trueNameAltarFollowsItsOwnerAndWarnsOfVisitors() throws Exception {
		try (Session s = new Session()) {
			// steve gains energy by engraving a rune of diamond ink, then builds his True Name (25)
			String name = s.play("join steve 0 65 10", "join alex 6 64 6", "give steve STICK", "fill 0 64 0 2 64 2 BOOKSHELF",
					"fill 1 64 0 1 64 2 ICE", "fill 0 64 1 2 64 1 ICE", "set 1 64 1 DIAMOND_BLOCK", "rclick steve 1 64 1 up",
					"fill 5 64 5 7 64 7 BOOKSHELF", "fill 6 64 5 6 64 7 SOUL_SAND", "fill 5 64 6 7 64 6 SOUL_SAND",
					"set 6 64 6 IRON_BLOCK", "rclick steve 6 64 6 up", "tick 10", "pickup alex", "wear alex 0");
			// Alex picks up and wears the head, which carries steve as its owner.
			assertTrue(name.contains("[drop] world 6 65 6: ItemStack{PLAYER_HEAD x 1, lore=[\u00a76True Name] owner=steve}"), name);

			// alex, wearing it, builds an altar (175) of lapis ink: it takes steve's name
			String altar = s.play("fill 20 64 20 22 64 22 GLOWSTONE", "fill 21 64 20 21 64 22 GOLD_BLOCK",
					"fill 20 64 21 22 64 21 GOLD_BLOCK", "set 21 64 21 LAPIS_BLOCK", "set 21 65 21 PLAYER_HEAD",
					"rclick alex 21 64 21 north", "move steve 300 64 300", "move alex 17 64 21", "tick 200", "block 21 65 21");
			assertTrue(altar.contains("The True Name of steve is bound to this altar."), altar);
			assertTrue(altar.contains("[to steve] alex is dangerously close to your True Name Altar!"), altar);
			// The head on the altar turns west, toward alex.
			assertTrue(altar.contains("player_head[rotation=west]"), altar);

			// a teleporter of the altar's signature (four lapis blocks) leads to steve, wherever he is
			String trip = s.play(lines(teleporter(40, 0, "LAPIS_BLOCK", "LAPIS_BLOCK", "LAPIS_BLOCK", "LAPIS_BLOCK", "alex")));
			assertTrue(trip.contains("alex at world 300.5 65.0 300.5"), trip);

			// breaking the altar's ink takes the altar down: no more warnings, no trip to steve
			String broken = s.play("move alex 17 64 21", "break alex 21 64 21", "tick 200");
			assertTrue(broken.contains("[to alex] Waypoint destroyed."), broken);
			assertFalse(broken.contains("True Name Altar"), broken);
			String none = s.play(lines(teleporter(60, 0, "LAPIS_BLOCK", "LAPIS_BLOCK", "LAPIS_BLOCK", "LAPIS_BLOCK", "steve")));
			// With the altar's ink broken, no waypoint has four lapis blocks as its signature.
			assertTrue(none.contains(NOT_FOUND), none);
		}
	}

	// The signature: read from the blocks, in order

	@Test
	void signatureMustMatchBlockForBlockInOrder() throws Exception {
		try (Session s = new Session()) {
			s.play(lines(JOIN, WAYPOINT));
			// These are the same four blocks moved one place round, so they do not match. Nothing
			// is used up and the player stays where "move" put him (x, z+3).
			String out = s.play(lines(teleporter(40, 0, "BLUE_WOOL", "GREEN_WOOL", "YELLOW_WOOL", "RED_WOOL", "steve")));
			assertTrue(out.contains(NOT_FOUND), out);
			assertFalse(out.contains("-> STONE"), out);
			assertTrue(out.contains("steve at world 40.0 65.0 3.0"), out);
		}
	}

	@Test
	void compassOldNorthChangesHowVerticalTeleportersRead() throws Exception {
		// A vertical teleporter X (84), ink at 40 66 0, with the blocks placed for the old reading (west, down, east, up)
		String[] build = lines(JOIN, WAYPOINT, List.of("fill 39 65 0 41 67 0 COAL_BLOCK", "fill 40 65 0 40 67 0 GLOWSTONE",
				"fill 39 66 0 41 66 0 GLOWSTONE", "set 40 66 0 IRON_BLOCK", "set 38 66 0 RED_WOOL", "set 40 64 0 BLUE_WOOL",
				"set 42 66 0 GREEN_WOOL", "set 40 68 0 YELLOW_WOOL", "move steve 40 64 -3", "rclick steve 40 66 0 north"));
		try (Session s = new Session()) {
			// With the default reading, blocks placed in the old order match no waypoint.
			assertTrue(s.play(build).contains(NOT_FOUND));
		}
		try (Session s = Session.withDataFile("config.yml", "options:\n  compass-old-north: true\n")) {
			String out = s.play(build);
			assertFalse(out.contains(NOT_FOUND), out);
			assertTrue(out.contains("Teleporting."), out);
		}
	}

	@Test
	void verticalTeleporterZReachesTheVerticalWaypointZOfTheSameBuild() throws Exception {
		// Both read above, south, below and north: a waypoint (150), ink at 0 66 0, and a teleporter (85), ink at 40 66 0
		try (Session s = new Session()) {
			String out = s.play(lines(JOIN, List.of("fill 0 65 -1 0 67 1 STONE_BRICKS", "set 0 66 0 IRON_BLOCK", "set 0 67 0 RED_WOOL",
					"set 0 66 1 BLUE_WOOL", "set 0 65 0 GREEN_WOOL", "set 0 66 -1 YELLOW_WOOL", "move steve -3 64 0", "rclick steve 0 66 0 west",
					"fill 40 65 -1 40 67 1 COAL_BLOCK", "fill 40 65 0 40 67 0 GLOWSTONE", "fill 40 66 -1 40 66 1 GLOWSTONE",
					"set 40 66 0 IRON_BLOCK", "set 40 68 0 RED_WOOL", "set 40 66 2 BLUE_WOOL", "set 40 64 0 GREEN_WOOL",
					"set 40 66 -2 YELLOW_WOOL", "move steve 37 64 0", "rclick steve 40 66 0 west", "state steve")));
			// The arrival is the block-centred spot west of the vertical waypoint's ink at 0 66 0:
			// -0.5 66.0 0.5.
			assertTrue(out.contains("steve at world -0.5 66.0 0.5"), out);
		}
	}

	// The trip: refused by wards, world travel rules and too little energy

	@Test
	void wardOrTooLittleEnergyStopsTheTrip() throws Exception {
		try (Session s = new Session()) {
			s.play(lines(JOIN, WAYPOINT));
			// A Teleport Ward (63) of iron ink, 24 blocks wide, beside the waypoint
			s.play("fill -1 64 5 1 64 7 OBSIDIAN", "fill 0 64 5 0 64 7 END_STONE", "fill -1 64 6 1 64 6 END_STONE",
					"set 0 64 6 IRON_BLOCK", "rclick steve 0 64 6 up");
			String warded = s.play(lines(teleporter(40, 0, "RED_WOOL", "BLUE_WOOL", "GREEN_WOOL", "YELLOW_WOOL", "steve")));
			assertTrue(warded.contains("There is a Ward at your destination blocking your Teleportation."), warded);
			// A refused trip charges nothing, and the player stays at x 40, z 3.
			assertFalse(warded.contains("Spent"), warded);
			assertTrue(warded.contains("steve at world 40.0 65.0 3.0"), warded);

			// 3000 blocks cost 330, more than four wool blocks give
			s.play(lines(List.of("join alex"), waypoint(3000, 0, "world", "WHITE_WOOL", "WHITE_WOOL", "BLACK_WOOL", "BLACK_WOOL", "alex")));
			String far = s.play(lines(teleporter(60, 0, "WHITE_WOOL", "WHITE_WOOL", "BLACK_WOOL", "BLACK_WOOL", "alex")));
			assertTrue(far.contains("You don't have enough Runic Energy to reach your destination."), far);
			assertTrue(far.contains("alex at world 60.0 65.0 3.0"), far);
		}
	}

	@Test
	void travelToAnotherWorldIsRefusedWhenMultiWorldTravelIsOff() throws Exception {
		try (Session s = Session.withDataFile("config.yml", "options:\n  multi-world-travel: false\n")) {
			s.server.createWorld(new WorldCreator("other"));
			s.play(lines(JOIN, waypoint(0, 0, "other", "RED_WOOL", "BLUE_WOOL", "GREEN_WOOL", "YELLOW_WOOL", "steve")));
			String out = s.play(lines(teleporter(40, 0, "RED_WOOL", "BLUE_WOOL", "GREEN_WOOL", "YELLOW_WOOL", "steve")));
			// With multi-world travel off, a waypoint in another world is reported as too far, and
			// the signature blocks stay.
			assertTrue(out.contains("The distance to the destination is too large."), out);
			assertFalse(out.contains("-> STONE"), out);
			assertTrue(out.contains("steve at world 40.0 65.0 3.0"), out);
		}
	}

	@Test
	void waypointKeepsItsTierAndRuneThroughARestart() throws Exception {
		Session s = new Session();
		try {
			s.play(lines(JOIN, WAYPOINT));
			s = s.restart();
			// A second waypoint makes the loaded one be saved again.
			s.play(lines(JOIN, waypoint(20, 0, "world", "WHITE_WOOL", "WHITE_WOOL", "BLACK_WOOL", "BLACK_WOOL", "steve")));
			s = s.restart();
			// ISO-8859-1 maps each byte to one char, so binary bytes in magic.dat cannot break the
			// decoding.
			String saved = new String(Files.readAllBytes(s.dataFile("magic.dat").toPath()), StandardCharsets.ISO_8859_1);
			// The waypoint at 0 64 0 must still be in the file after two restarts and a re-save,
			// with the fields after its coordinates in this shape.
			assertTrue(Pattern.compile("waypoint\\|0\\|64\\|0\\|-?\\d+\\|-?\\d+\\|0\\|1\\|[1-9]\\d*\\|1").matcher(saved).find());
		} finally {
			s.close();
		}
	}
}
