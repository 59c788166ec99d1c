package net.zallazo.llama.runecraft;

import static net.zallazo.llama.runecraft.PadsAndSensorsTest.square;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/** Faith islands (142) and what moves, saves and rebuilds them. */
class FaithTest {

	/** The Faith runes' cooldown is 1 s, measured on the clock. */
	private static final long COOLDOWN = 1100;

	/** A flat 3x3 rune at X Y Z: the corners and sides around cobblestone ink. */
	private static String[] flat(int x, int y, int z, String corners, String sides) {
		return square(x, y, z, corners, sides, "COBBLESTONE");
	}

	/** The four signature blocks D north, east, south and west of X Y Z. */
	private static String[] sig(int x, int y, int z, int d, String block) {
		return new String[] { "set " + x + " " + y + " " + (z - d) + " " + block, "set " + (x + d) + " " + y + " " + z + " " + block,
				"set " + x + " " + y + " " + (z + d) + " " + block, "set " + (x - d) + " " + y + " " + z + " " + block };
	}

	/**
	 * A Faith (142, iron corners) or Doubt (143, coal corners) rune of the ink at X Y Z, a plain block in the middle. A Faith
	 * rune of cobblestone (tier 1) at y 63 makes an island of radius 5 about X 64 Z.
	 */
	private static String[] faith(int x, int y, int z, String corners, String ink) {
		return square(x, y, z, corners, ink, "GRASS_BLOCK");
	}

	/** A faith point at 40 63 0: white wool signature, end stone diagonals, cobblestone ink. */
	private static final String[] FAITH_POINT = { "fill 38 63 -2 42 63 2 WHITE_WOOL", "set 39 63 -1 END_STONE", "set 41 63 -1 END_STONE",
			"set 39 63 1 END_STONE", "set 41 63 1 END_STONE", "set 40 63 0 COBBLESTONE" };

	/** A 5x5 rune at X 63 Z: the diagonals and sides around cobblestone ink, and red wool signature blocks two out. */
	/** steve's Genesis of INK at 40 64 0, his island about 0 64 0 and on it a Faith Teleporter (5) tunnelled to the Genesis. */
	private static void tunnelToGenesis(Session s, String ink) {
		s.play("join steve 0 64 4", "fill 36 60 -4 44 60 4 IRON_BLOCK", "fill 37 61 -3 43 61 3 IRON_BLOCK", "fill 38 62 -2 42 62 2 IRON_BLOCK",
				"fill 39 63 -1 41 63 1 IRON_BLOCK", "set 40 64 0 " + ink);
		assertTrue(s.play("rclick steve 40 64 0 up").contains("A new dimension has been opened: RunecraftGenesis_steve"));
		s.play(faith(0, 63, 0, "IRON_BLOCK", "COBBLESTONE"));
		s.play("rclick steve 0 63 0 up");
		s.play(flat(0, 63, 0, "GLOWSTONE", "END_STONE"));
		s.play(sig(0, 63, 0, 3, ink)); // the anchor's signature is its ink, four times
		assertTrue(s.play("rclick steve 0 63 0 up").contains("A tunnel through the Aether has been established."));
	}

	private static String[] five(int x, int z, String diagonals, String sides) {
		String[] rune = flat(x, 63, z, diagonals, sides);
		String[] s = sig(x, 63, z, 2, "RED_WOOL");
		return new String[] { rune[0], rune[1], rune[2], rune[3], s[0], s[1], s[2], s[3] };
	}

	@Test
	void islandRisesThenPegasusFliesItWrencherNudgesItsRecordAndDoubtLetsItGo() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 0 64 4", "join alex 50 64 50");
			s.play(faith(0, 63, 0, "IRON_BLOCK", "COBBLESTONE"));
			// a tier 1 block on the rune lifts the island 32 blocks, over the ticks
			String lifted = s.play("set 2 64 2 OAK_LOG", "set 0 64 0 COBBLESTONE", "rclick steve 0 64 0 up", "tick 150", "block 2 96 2",
					"block 2 64 2", "state steve");
			assertTrue(lifted.contains("2 96 2 is minecraft:oak_log") && lifted.contains("2 64 2 is minecraft:air"), lifted);
			assertTrue(lifted.contains("[player] steve at world 0.0 96."), lifted);

			// glowstone (tier 3) in hand, cobblestone ink (tier 1): 3 blocks towards the clicked face
			s.play(flat(0, 95, 2, "GLOWSTONE", "SNOW_BLOCK"));
			String flown = s.play("give steve GLOWSTONE 1", "move alex 5 96 0", "rclick steve 0 95 2 east", "tick 150", "block 5 96 2", "block 2 96 2",
					"state alex");
			assertTrue(flown.contains("5 96 2 is minecraft:oak_log") && flown.contains("2 96 2 is minecraft:air"), flown);
			assertTrue(flown.contains("[player] alex at world 8.0 96."), flown); // on the leading face, it rides along

			s.play(flat(3, 95, -2, "GLOWSTONE", "COBBLESTONE"));
			assertTrue(s.play("rclick steve 3 95 -2 west").contains("radius [5] moved east to: [4,96,0]"));
			s.play(faith(3, 95, 2, "COAL_BLOCK", "COBBLESTONE"));
			assertTrue(s.play("rclick steve 3 95 2 up").contains("Your Doubt renders this mountain immobile."));
			assertTrue(s.play("rclick alex 3 95 -2 west").contains("The Wrencher cannot find anything to move"));
		}
	}

	@Test
	void faithTeleporterTakesTheIslandToAFaithPoint() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 0 64 4");
			s.play(faith(0, 63, 0, "IRON_BLOCK", "COBBLESTONE"));
			s.play("rclick steve 0 63 0 up");
			s.play(FAITH_POINT);
			assertTrue(s.play("rclick steve 40 63 0 up").contains("A new waypoint has been opened."));
			s.play("set 40 64 0 CAVE_AIR"); // open air, as plain air is
			s.play(flat(0, 63, 0, "GLOWSTONE", "END_STONE"));
			s.play(sig(0, 63, 0, 3, "WHITE_WOOL"));
			String tuned = s.play("rclick steve 0 63 0 up");
			assertTrue(tuned.contains("A tunnel through the Aether has been established.") && tuned.contains("0 63 3: WHITE_WOOL -> AIR"), tuned);
			Thread.sleep(COOLDOWN);
			// the island comes to rest radius + 1 above the faith point, the way it faces
			String moved = s.play("rclick steve 0 63 0 up", "tick 40", "block 40 68 0", "block 0 63 0", "state steve");
			assertTrue(moved.contains("40 68 0 is minecraft:cobblestone") && moved.contains("0 63 0 is minecraft:air"), moved);
			assertTrue(moved.contains("[player] steve at world 40.0 69."), moved);
		}
	}

	@Test
	void doubtLeavesAMovingIslandUntilItHasLanded() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 0 64 4");
			s.play(faith(0, 63, 0, "IRON_BLOCK", "COBBLESTONE"));
			s.play(faith(3, 63, 2, "COAL_BLOCK", "COBBLESTONE"));
			s.play("set 0 64 0 COBBLESTONE", "rclick steve 0 64 0 up");
			assertTrue(s.play("rclick steve 3 63 2 up").contains("This land is moving!"));
			Thread.sleep(COOLDOWN);
			assertTrue(s.play("tick 150", "rclick steve 3 95 2 up").contains("Your Doubt renders this mountain immobile."));
		}
	}

	@Test
	void faithTeleporterTakesTheIslandIntoTheGenesisWorldOfItsAnchor() throws Exception {
		try (Session s = new Session()) {
			tunnelToGenesis(s, "CLAY");
			Thread.sleep(COOLDOWN);
			String moved = s.play("rclick steve 0 63 0 up", "tick 40", "block 0 75 0 RunecraftGenesis_steve", "state steve");
			assertTrue(moved.contains("0 75 0 is minecraft:cobblestone"), moved);
			assertTrue(moved.contains("[player] steve at RunecraftGenesis_steve 0.0 76."), moved);
		}
	}

	@Test
	void salvationSavesTheIslandRedemptionBringsItBackOnceAbsolutionAgain() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 0 64 4");
			s.play(faith(0, 63, 0, "IRON_BLOCK", "COBBLESTONE"));
			s.play("rclick steve 0 63 0 up", "set 2 64 2 OAK_LOG");
			s.play(flat(0, 63, 3, "STONE_BRICKS", "BLUE_WOOL"));
			assertTrue(s.play("rclick steve 0 63 3 up").contains("A new waypoint has been opened."));
			s.play(five(0, -2, "GOLD_BLOCK", "QUARTZ_BLOCK"));
			String saved = s.play("rclick steve 0 63 -2 up", "block 2 64 2");
			assertTrue(saved.contains("Your Faith has been saved!") && saved.contains("2 64 2 is minecraft:air"), saved);
			File faith = new File(s.dir, "world/252645135-.faith");
			assertTrue(faith.exists());

			s.play(five(30, 0, "GOLD_BLOCK", "IRON_BLOCK"));
			String redeemed = s.play("rclick steve 30 63 0 up", "block 32 69 2", "break steve 30 68 3");
			assertTrue(redeemed.contains("Your Faith has been loaded!") && redeemed.contains("32 69 2 is minecraft:oak_log"), redeemed);
			assertTrue(redeemed.contains("Waypoint destroyed."), redeemed); // the waypoint came along, to its place on the island
			assertTrue(!faith.exists() && new File(s.dir, "world/252645135-.faithed").exists());

			s.play(flat(-30, 63, 0, "QUARTZ_BLOCK", "RED_WOOL"));
			String absolved = s.play("rclick steve -30 63 0 up", "block -28 69 2");
			assertTrue(absolved.contains("Your Faith has been loaded!") && absolved.contains("-28 69 2 is minecraft:oak_log"), absolved);
		}
	}

	@Test
	void rubrikWritesTheIslandIntoABookThatRebuildsItForItsEnergy() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 0 64 4", "give steve BOOK 1 0", "give steve GOLD_BLOCK 2 1");
			s.play(faith(0, 63, 0, "IRON_BLOCK", "COBBLESTONE"));
			s.play("rclick steve 0 63 0 up", "set 2 64 2 OAK_LOG");
			s.play(five(0, 0, "BOOKSHELF", "GOLD_BLOCK"));
			String written = s.play("rclick steve 0 63 0 up", "block 2 64 2", "state steve");
			assertTrue(written.contains("Your Faith has been written into your book!") && written.contains("2 64 2 is minecraft:air"), written);
			assertTrue(written.contains("BOOK x 1, lore=[\u00a76Rubrik: Cost \u00a7a4,951\u00a76 (1-252645135)]"), written);

			// without the energy the player is told; the same block rebuilds the island once it is there
			Thread.sleep(COOLDOWN);
			assertTrue(s.play("rclick steve 30 63 0 up").contains("[to steve] Not enough runic energy you need 4,951"));
			// two gold blocks burnt give 9,143 energy
			s.play("set 20 64 20 FIRE", "move steve 20 64 20", "hold steve 1", "drop steve", "hold steve 0");
			Thread.sleep(COOLDOWN);
			String rebuilt = s.play("rclick steve 30 63 0 up", "block 32 69 2", "state steve");
			assertTrue(rebuilt.contains("Your Faith has been rebuilt!") && rebuilt.contains("32 69 2 is minecraft:oak_log"), rebuilt);
			assertTrue(rebuilt.contains("Runic Energy: 4 DIAMOND"), rebuilt);
		}
	}

	@Test
	void anIslandNeedsFreeLandAndItsVerbsTheRightStrengthAndRoom() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 0 64 4", "join alex 0 64 4", "give steve GLOWSTONE 1");
			s.play(faith(0, 63, 0, "IRON_BLOCK", "COBBLESTONE"));
			s.play("rclick steve 0 63 0 up");
			s.play(faith(3, 63, 3, "IRON_BLOCK", "COBBLESTONE"));
			assertTrue(s.play("rclick alex 3 63 3 up").contains("Faith already saturates this land."));
			s.play(faith(0, 63, 0, "COAL_BLOCK", "QUARTZ_BLOCK")); // tier 2 ink: radius 8
			assertTrue(s.play("rclick steve 0 63 0 up").contains("Your Doubt is not of the appropriate strength."));
			// flying east on the ground runs into the land around
			s.play(flat(0, 63, -3, "GLOWSTONE", "SNOW_BLOCK"));
			String blocked = s.play("rclick steve 0 63 -3 east", "tick 40");
			assertTrue(blocked.contains("There are obstacles in your path.") && !blocked.contains("The Aether suddenly tenses"), blocked);
		}
	}

	@Test
	void faithPointArmsRepeatTheirSignatureAndTheTeleporterNeedsAnAnchoredDestination() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 0 64 4");
			s.play(FAITH_POINT);
			s.play("set 42 63 1 BLACK_WOOL");
			assertTrue(s.play("rclick steve 40 63 0 up").contains("Each arm of a faith point must repeat its signature block."));
			s.play(flat(-40, 63, 0, "STONE_BRICKS", "WHITE_WOOL")); // a plain waypoint of that signature
			assertTrue(s.play("rclick steve -40 63 0 up").contains("A new waypoint has been opened."));
			s.play(faith(0, 63, 0, "IRON_BLOCK", "COBBLESTONE"));
			s.play("rclick steve 0 63 0 up");
			s.play(flat(0, 63, 0, "GLOWSTONE", "END_STONE"));
			s.play(sig(0, 63, 0, 3, "WHITE_WOOL"));
			String weak = s.play("rclick steve 0 63 0 up");
			assertTrue(weak.contains("The destination is too weak to support this.") && !weak.contains("WHITE_WOOL -> AIR"), weak);
		}
	}

	@Test
	void aSignatureHoldsOneSavedIslandAndRedemptionLoadsItOnce() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 0 64 4", "join alex 0 64 4");
			s.play(faith(0, 63, 0, "IRON_BLOCK", "COBBLESTONE"));
			s.play("rclick steve 0 63 0 up");
			s.play(five(0, 0, "GOLD_BLOCK", "QUARTZ_BLOCK"));
			assertTrue(s.play("rclick steve 0 63 0 up").contains("Your Faith has been saved!"));
			s.play(faith(0, 63, 0, "IRON_BLOCK", "COBBLESTONE"));
			s.play("rclick alex 0 63 0 up");
			s.play(five(0, 0, "GOLD_BLOCK", "QUARTZ_BLOCK"));
			String taken = s.play("rclick alex 0 63 0 up", "block 0 63 0");
			assertTrue(taken.contains("This Signature already has been used. Try another!") && taken.contains("0 63 0 is minecraft:cobblestone"), taken);

			// a click with no saved faith or a load that fails at an obstacle keeps the save for the next try
			s.play(five(30, 0, "GOLD_BLOCK", "IRON_BLOCK"));
			s.play(sig(30, 63, 0, 2, "BLUE_WOOL"));
			assertTrue(s.play("rclick alex 30 63 0 up").contains("There is no Faith here."));
			s.play(sig(30, 63, 0, 2, "RED_WOOL"));
			assertTrue(s.play("set 30 68 0 STONE", "rclick steve 30 63 0 up").contains("Your Faith could not be loaded."));
			Thread.sleep(COOLDOWN);
			assertTrue(s.play("set 30 68 0 AIR", "rclick steve 30 63 0 up").contains("Your Faith has been loaded!"));
			assertTrue(s.play("rclick alex 30 63 0 up").contains("This Faith has already been redeemed!"));
		}
	}

	@Test
	void aSalvationOverTheEnergyCapKeepsTheIslandsRunesAndLeavesItsSignatureFree() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 0 64 4");
			s.play(faith(0, 63, 0, "IRON_BLOCK", "COBBLESTONE"));
			s.play("rclick steve 0 63 0 up");
			s.play(flat(0, 63, 3, "STONE_BRICKS", "BLUE_WOOL"));
			assertTrue(s.play("rclick steve 0 63 3 up").contains("A new waypoint has been opened."));
			s.play("fill -2 64 -1 2 66 1 NETHERITE_BLOCK"); // 45 blocks of 180,000
			s.play(five(0, -2, "GOLD_BLOCK", "QUARTZ_BLOCK"));
			assertTrue(s.play("rclick steve 0 63 -2 up").contains("This faith would cost more than the energy cap to place."));
			assertTrue(!new File(s.dir, "world/252645135-.faith").exists());
			assertTrue(s.play("break steve 0 63 3").contains("Waypoint destroyed."));
		}
	}

	@Test
	void aRubrikIsNotFoundUnderASignatureThatEndsTheSameDigits() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 0 64 4", "give steve BOOK 1 0", "join alex 30 64 4", "give alex BOOK 1 0");
			s.play(faith(0, 63, 0, "IRON_BLOCK", "COBBLESTONE"));
			s.play("rclick steve 0 63 0 up");
			s.play(five(0, 0, "BOOKSHELF", "GOLD_BLOCK"));
			assertTrue(s.play("rclick steve 0 63 0 up").contains("Your Faith has been written into your book!"));
			// yellow wool (5) on the west alone is signature 5, the last digit of 252645135
			s.play(flat(30, 63, 0, "BOOKSHELF", "GOLD_BLOCK"));
			String other = s.play("set 28 63 0 YELLOW_WOOL", "rclick alex 30 63 0 up", "state alex");
			assertTrue(other.contains("The land around you is not stable enough to be written.") && !other.contains("Rubrik: Cost"), other);
		}
	}

	@Test
	void aFaithTeleporterKeepsAnIslandWithASpawnerOutOfTheNether() throws Exception {
		try (Session s = new Session()) {
			tunnelToGenesis(s, "NETHERRACK");
			s.play("set 2 64 2 SPAWNER");
			Thread.sleep(COOLDOWN);
			String refused = s.play("rclick steve 0 63 0 up", "tick 40", "block 2 64 2");
			assertTrue(refused.contains("The Aether will not allow you to move Spawners to the Nether.") && refused.contains("2 64 2 is minecraft:spawner"),
					refused);
		}
	}

	@Test
	void aSavedIslandTakesItsPadAlongToWhereItIsRedeemed() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 0 64 4", "join alex 0 64 9");
			s.play(faith(0, 63, 0, "IRON_BLOCK", "COBBLESTONE"));
			s.play("rclick steve 0 63 0 up");
			s.play(flat(0, 63, 3, "CLAY", "GLOWSTONE"));
			assertTrue(s.play("rclick steve 0 63 3 up").contains("Levitation activated."));
			s.play(five(0, -2, "GOLD_BLOCK", "QUARTZ_BLOCK"));
			assertTrue(s.play("rclick steve 0 63 -2 up").contains("Your Faith has been saved!"));
			String left = s.play("move alex 0 64 3", "state alex");
			assertTrue(!left.contains("may fly"), left);
			s.play("move alex 0 64 9");
			s.play(five(30, 0, "GOLD_BLOCK", "IRON_BLOCK"));
			assertTrue(s.play("rclick steve 30 63 0 up").contains("Your Faith has been loaded!"));
			String arrived = s.play("move alex 30 70 3", "state alex");
			assertTrue(arrived.contains("may fly"), arrived);
		}
	}

	@Test
	void islandsSharingACentreAreSavedTogetherAndRedeemedAboutTheNewCentre() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 0 64 4", "join alex 0 64 4");
			s.play(faith(0, 63, 0, "IRON_BLOCK", "COBBLESTONE")); // radius 5 about 0 64 0
			s.play("rclick steve 0 63 0 up");
			s.play(faith(6, 63, 0, "IRON_BLOCK", "QUARTZ_BLOCK")); // radius 8 about 6 64 0
			s.play("rclick alex 6 63 0 up");
			// a wrencher outside the smaller island brings the larger one's record onto the same centre
			s.play(flat(3, 63, 7, "GLOWSTONE", "COBBLESTONE"));
			String wrenched = "";
			for (int i = 1; i <= 6; i++) wrenched = s.play("join p" + i + " 0 64 4", "rclick p" + i + " 3 63 7 east");
			assertTrue(wrenched.contains("radius [8] moved west to: [0,64,0]"), wrenched);
			s.play(five(0, -2, "GOLD_BLOCK", "QUARTZ_BLOCK"));
			assertTrue(s.play("rclick steve 0 63 -2 up").contains("Your Faith has been saved!"));
			s.play(five(30, 0, "GOLD_BLOCK", "IRON_BLOCK"));
			assertTrue(s.play("rclick alex 30 63 0 up").contains("Your Faith has been loaded!"));
			// a radius 8 Doubt 7 blocks from the new centre, outside the radius 5 island, finds the larger island there
			s.play(faith(30, 69, 7, "COAL_BLOCK", "QUARTZ_BLOCK"));
			assertTrue(s.play("rclick steve 30 69 7 up").contains("Your Doubt renders this mountain immobile."));
		}
	}
}
