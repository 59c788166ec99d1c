/*
 * Drives a scripted Session through text commands and checks the text each play call returns,
 * covering the Genesis rune and the World Seed with its Reality Anchor. The helpers turn block
 * patterns into command strings. pyramid stacks four iron layers under an ink block. genesis opens
 * steve's world from a clay pyramid and moves steve and alex into it. anchored builds and clicks a
 * 3x3 rune through PadsAndSensorsTest.square, and anchorWithBounds prepares a bounded anchor with
 * bricks to copy. Tests that restart keep s in a variable and close it in finally, because restart
 * hands back a new Session.
 */
package net.zallazo.llama.runecraft;

import static net.zallazo.llama.runecraft.PadsAndSensorsTest.square;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/** Genesis worlds (147) and their bases, and the World Seed (179) with its Reality Anchor (165). */
class GenesisTest {

	/**
	 * The world name steve's Genesis opens under. Commands take it as a trailing argument to act
	 * inside that world, and a folder of this name under the session directory shows whether the
	 * world still exists on disk.
	 */
	private static final String GENESIS = "RunecraftGenesis_steve";

	/** An iron pyramid under the given ink at 0 70 0. */
	private static String[] pyramid(String ink) {
		// The layers widen downwards: 3x3 at y 69, 5x5 at 68, 7x7 at 67 and 9x9 at 66, with the
		// ink on top of the 3x3 layer.
		return new String[] { "fill -1 69 -1 1 69 1 IRON_BLOCK", "fill -2 68 -2 2 68 2 IRON_BLOCK", "fill -3 67 -3 3 67 3 IRON_BLOCK",
				"fill -4 66 -4 4 66 4 IRON_BLOCK", "set 0 70 0 " + ink };
	}

	/** A Teleporter (2) at 20 64 20 to the signature of four clay blocks, which a Genesis of clay opens; steve clicks it. */
	private static final String[] TO_CLAY = TeleportTest.lines(TeleportTest.teleporter(20, 20, "CLAY", "CLAY", "CLAY", "CLAY", "steve"));

	/** Steve's Genesis, with steve and alex standing in it. */
	private static Session genesis() throws Exception {
		Session s = new Session();
		s.play("join steve 5 71 0", "join alex 6 71 0");
		s.play(pyramid("CLAY"));
		// The players join before the pyramid is built, and steve's click opens the world; only
		// after that can both be moved into GENESIS.
		s.play("rclick steve 0 70 0 up", "move steve 2 71 2 " + GENESIS, "move alex 3 71 3 " + GENESIS);
		return s;
	}

	/** A flat 3x3 rune at x y z: white wool corners, cobblestone ink on the sides, the middle block; clicked by the player. */
	private static String[] anchored(String player, int x, int y, int z, String middle) {
		String[] rune = square(x, y, z, "WHITE_WOOL", "COBBLESTONE", middle);
		// square yields four commands, placed between a join at 30 64 30 and the click, so each
		// call can bring in a fresh clicker such as p1 to p5.
		return new String[] { "join " + player + " 30 64 30", rune[0], rune[1], rune[2], rune[3], "rclick " + player + " " + x + " " + y + " " + z + " up" };
	}

	/** steve's Reality Anchor at 0 64 0 with its bounds and bricks to grow; returns what marking the last bound printed. */
	private static String anchorWithBounds(Session s) {
		s.play("join steve 10 64 10", "creative steve");
		s.play(anchored("steve", 0, 64, 0, "SEA_LANTERN"));
		// the bounds: four out on each side two blocks up, and four above that
		s.play(anchored("p1", -4, 66, 0, "SEA_LANTERN"));
		s.play(anchored("p2", 4, 66, 0, "SEA_LANTERN"));
		s.play(anchored("p3", 0, 66, -4, "SEA_LANTERN"));
		s.play(anchored("p4", 0, 66, 4, "SEA_LANTERN"));
		// Only the output of the last bound's marking is kept, so the caller can check the marking
		// message.
		String marked = s.play(anchored("p5", 0, 70, 0, "SEA_LANTERN"));
		// The bricks fill x and z from -1 to 1 and y 67 to 68, which is 18 blocks inside the
		// bounds.
		s.play("fill -1 67 -1 1 68 1 BRICKS");
		return marked;
	}

	@Test
	void genesisCreatesItsWorldFromThePyramidAndKeepsIt() throws Exception {
		Session s = new Session();
		try {
			s.play("join alex 6 71 0", "join steve 5 71 0");
			s.play(pyramid("COBBLESTONE"));
			// Cobblestone ink names no known world type, so alex's click opens nothing.
			String unknown = s.play("rclick alex 0 70 0 up");
			assertTrue(unknown.contains("[to alex] The Aether has no idea what type of world you're trying to create."), unknown);
			String made = s.play("set 0 70 0 CLAY", "rclick steve 0 70 0 up", "block 0 69 0 " + GENESIS, "block 4 65 -4 " + GENESIS);
			assertTrue(made.contains("[to steve] A new dimension has been opened: " + GENESIS), made);
			// Inside the new world the pyramid stands one block lower than the one built: the clay
			// is read at 0 69 0 and a corner of the 9x9 layer at 4 65 -4, against 0 70 0 and 4 66
			// -4 in the overworld.
			assertTrue(made.contains(GENESIS + " 0 69 0 is minecraft:clay") && made.contains(GENESIS + " 4 65 -4 is minecraft:iron_block"), made);
			// its anchor point leads above the pyramid's top
			s.play("creative steve");
			String travelled = s.play(TO_CLAY);
			// The teleport lands at the centre of the block just above the clay top.
			assertTrue(travelled.contains("[player] steve at " + GENESIS + " 0.5 70.0 0.5"), travelled);
			// restart returns a new Session, and reassigning s lets finally close that one.
			s = s.restart();
			String reopened = s.play("block 0 69 0 " + GENESIS);
			assertTrue(reopened.contains(GENESIS + " 0 69 0 is minecraft:clay"), reopened);
		} finally {
			s.close();
		}
	}

	@Test
	void othersCannotBreakPlaceOrBlowUpTheBaseAndNoDragonComes() throws Exception {
		try (Session s = genesis()) {
			// alex is not the owner, so his break at 1 68 1 on the 5x5 layer leaves the iron in
			// place.
			String broken = s.play("break alex 1 68 1", "block 1 68 1 " + GENESIS);
			assertTrue(broken.contains("1 68 1 is minecraft:iron_block"), broken);
			assertFalse(s.play("explode creeper 0 70 0 3 " + GENESIS).contains("explosion"));
			// 20 70 0 lies outside the pyramid, so this explosion goes ahead in the same world.
			assertTrue(s.play("explode creeper 20 70 0 3 " + GENESIS).contains("[world] explosion at " + GENESIS));
			assertTrue(s.play("spawn ENDER_DRAGON 0 90 0 " + GENESIS).contains("[spawn] ENDER_DRAGON was cancelled"));
			assertFalse(s.play("spawn ENDER_DRAGON 0 90 0").contains("cancelled"));
		}
	}

	@Test
	void breakingTheBaseClosesTheGenesisUnlessTheOwnerMendsIt() throws Exception {
		try (Session s = genesis()) {
			s.play("give alex IRON_BLOCK 1", "give steve IRON_BLOCK 2");
			// The owner's own break starts the closing countdown, and everyone inside is warned.
			String shaken = s.play("break steve 1 68 1");
			assertTrue(shaken.contains("[to steve] Your Genesis will be closed in 60 seconds."), shaken);
			assertTrue(shaken.contains("[to alex] steve's Genesis is quickly losing stability."), shaken);
			assertTrue(s.play("place alex 1 67 1 up", "block 1 68 1 " + GENESIS).contains("1 68 1 is minecraft:air"));
			assertTrue(s.play("place steve 1 67 1 up").contains("[to steve] Your Genesis persists."));
			// 1300 ticks is more than the 1200 that 60 seconds make at 20 ticks a second, so the
			// mend has cancelled the close.
			assertFalse(s.play("tick 1300").contains("closed"));

			// a waypoint opened inside goes too, with the anchor point
			s.play(TeleportTest.lines(TeleportTest.waypoint(10, 10, GENESIS, "RED_WOOL", "BLUE_WOOL", "GREEN_WOOL", "YELLOW_WOOL", "steve")));
			s.play("break steve 1 68 1");
			// This break is not mended, and 1200 ticks let the full 60 seconds run out.
			String closed = s.play("tick 1200", "state alex");
			assertTrue(closed.contains("[to alex] The Aether has reclaimed a dimension.") && closed.contains("[to steve] Your Genesis has been closed."), closed);
			// The reclaimed world's players are sent back to the overworld, named world.
			assertTrue(closed.contains("[player] alex at world "), closed);
			assertFalse(new File(s.dir, GENESIS).exists());
			// its anchor point is gone
			s.play("creative steve");
			String nowhere = s.play(TO_CLAY);
			assertTrue(nowhere.contains("[to steve] No Waypoint with that Signature was found."), nowhere);
		}
	}

	@Test
	void worldSeedGrowsTheStructureBetweenItsAnchorsBounds() throws Exception {
		try (Session s = new Session()) {
			String marked = anchorWithBounds(s);
			assertTrue(marked.contains("[to p5] A bound of the Reality Anchor has been marked."), marked);
			String grown = s.play(anchored("steve", 20, 64, 0, "HAY_BLOCK"));
			assertTrue(grown.contains("[to steve] Found an Anchor."), grown);
			assertTrue(grown.contains("world 21 66 1: AIR -> BRICKS"), grown);
			assertTrue(s.play("tick 100", "block 25 67 5").contains("25 67 5 is minecraft:bricks"));
		}
	}

	@Test
	void worldSeedNeedsAnAnchorOfItsSignatureWithAllItsBounds() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 10 64 10", "creative steve");
			s.play(anchored("steve", 0, 64, 0, "SEA_LANTERN"));
			String missing = s.play(anchored("alex", 20, 64, 0, "HAY_BLOCK"));
			assertTrue(missing.contains("[to alex] The aether cannot find the up anchor!"), missing);
			assertFalse(missing.contains("-> BRICKS"), missing);
			String other = s.play("join bob 30 64 30", "fill 19 64 9 21 64 11 RED_WOOL",
					"fill 19 64 10 21 64 10 COBBLESTONE", "fill 20 64 9 20 64 11 COBBLESTONE", "set 20 64 10 HAY_BLOCK", "rclick bob 20 64 10 up");
			assertTrue(other.contains("[to bob] Such an Anchor does not exist."), other);
		}
	}

	@Test
	void aRifleShotCannotBlowUpAnotherPlayersBase() throws Exception {
		try (Session s = genesis()) {
			s.play("give alex BOW 1 0", "give alex ARROW 4 8", "move alex 30 64 27 world");
			s.play(square(30, 63, 30, "OAK_LOG", "TNT", "DIAMOND_BLOCK"));
			assertTrue(s.play("rclick alex 30 63 30 up").contains("Engraved Rifle"));
			// Waits out the 200 ms rune cooldown before the bow is fired.
			Thread.sleep(250);
			String shot = s.play("move alex 3 71 3 " + GENESIS, "shoot alex 1 1 68 1 up", "block 1 68 1 " + GENESIS);
			assertTrue(shot.contains("1 68 1 is minecraft:iron_block"), shot);
		}
	}

	@Test
	void aPlacementRefusedInTheBaseIsNoBlockChangeForASensor() throws Exception {
		try (Session s = genesis()) {
			s.play("give steve IRON_PICKAXE 1 0", "move steve 30 64 27 world");
			s.play(square(20, 63, 10, "REDSTONE_BLOCK", "WHITE_WOOL", "IRON_BLOCK"));
			s.play("rclick steve 20 63 10 up", "hold steve 3", "move steve 5 70 8 " + GENESIS);
			for (String line : square(5, 62, 5, "MOSSY_COBBLESTONE", "WHITE_WOOL", "IRON_BLOCK")) {
				// Adding GENESIS to each of square's commands builds the Block Sensor inside
				// steve's world.
				s.play(line + " " + GENESIS);
			}
			s.play("rclick steve 5 62 5 up");
			Thread.sleep(250);
			assertTrue(s.play("hold steve 0", "set 30 66 10 IRON_BLOCK " + GENESIS, "rclick steve 30 66 10 up").contains("Automation designated"));
			// 4 65 4 is a corner of the 9x9 layer in the Genesis, so emptying it gives both
			// players a base block to place at.
			s.play("fill 30 64 10 30 65 10 OBSIDIAN " + GENESIS, "set 4 65 4 AIR " + GENESIS, "give alex IRON_BLOCK 1", "give steve IRON_BLOCK 1 3", "hold steve 3");
			// Placing east against 3 65 4 targets 4 65 4. Refused for alex, it must not reach the
			// sensor as a change.
			String refused = s.play("place alex 3 65 4 east");
			assertFalse(refused.contains("Tranquility Obelisk"), refused);
			assertTrue(s.play("place steve 3 65 4 east").contains("activated a Tranquility Obelisk"));
		}
	}

	@Test
	void anOperatorShakesAndMendsTheGenesisOfAnOwnerWhoLeft() throws Exception {
		try (Session s = genesis()) {
			s.play("op alex", "give alex IRON_BLOCK 1", "quit steve");
			// Once the owner has quit, an operator's break still shakes the Genesis.
			String shaken = s.play("break alex 1 68 1");
			assertTrue(shaken.contains("[to alex] steve's Genesis is quickly losing stability."), shaken);
			String mended = s.play("place alex 1 67 1 up", "tick 1300");
			assertFalse(mended.contains("reclaimed"), mended);
			assertTrue(new File(s.dir, GENESIS).exists());
		}
	}

	@Test
	void worldSeedStopsOnceItsOwnerHasNoEnergy() throws Exception {
		try (Session s = new Session()) {
			anchorWithBounds(s);
			// alex has no energy for a single brick
			String out = s.play(anchored("alex", 20, 64, 0, "HAY_BLOCK")) + s.play("tick 100");
			String stopped = "[to alex] Your Seed has stopped growing";
			// indexOf equal to lastIndexOf means the stop message appears once, across both the
			// click and the 100 ticks.
			assertTrue(out.contains(stopped) && out.indexOf(stopped) == out.lastIndexOf(stopped), out);
			assertFalse(out.contains("-> BRICKS"), out);
		}
	}
}
