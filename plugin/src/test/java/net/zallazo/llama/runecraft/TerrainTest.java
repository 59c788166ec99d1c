package net.zallazo.llama.runecraft;

import static net.zallazo.llama.runecraft.PadsAndSensorsTest.square;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The runes that shape the land: Shell, Topsy Turvy and Mound. */
class TerrainTest {

	/** A Shell (145) of bricks around cobblestone ink at 0 80 0, clicked through its east gap. */
	private static final String[] SHELL = { "fill -1 79 -1 1 81 1 GLOWSTONE", "fill -1 79 0 1 81 0 BRICKS", "fill 0 79 -1 0 81 1 BRICKS",
			"set 0 79 0 GLOWSTONE", "set 0 81 0 GLOWSTONE", "set 1 80 0 AIR", "set -1 80 0 AIR", "set 0 80 1 AIR", "set 0 80 -1 AIR",
			"set 0 80 0 COBBLESTONE" };

	/** A flat 3x3 rune at 0 Y 0: glowstone corners, the given sides, cobblestone ink. */
	private static String[] flat(int y, String sides) {
		return square(0, y, 0, "GLOWSTONE", sides, "COBBLESTONE");
	}

	@Test
	void shellGrowsAGlowstoneLitSphereOfTheSampledBlock() throws Exception {
		try (Session s = new Session()) {
			// Steve is in creative and casts with no energy. Alex and bob are not and must pay.
			s.play("join steve 3 80 0", "creative steve", "join alex 3 80 0", "join bob 3 80 0");
			s.play(SHELL);
			String cast = s.play("rclick steve 0 80 0 east");
			assertTrue(cast.contains("[to steve] Energy condenses around you forming a perfect sphere!"), cast);
			// The block 5 83 0 is about 5.8 from the ink (root of 25 + 9), so it falls in the
			// shell at 6.
			String grown = s.play("tick 1200", "block 5 83 0", "block -5 77 0", "block 6 80 0", "block 0 74 0");
			// ink tier 1: a Faith radius of 5, so the shell is 6 out; lights stand at its poles
			assertTrue(grown.contains("5 83 0 is minecraft:bricks") && grown.contains("-5 77 0 is minecraft:bricks"), grown);
			assertTrue(grown.contains("6 80 0 is minecraft:glowstone") && grown.contains("0 74 0 is minecraft:glowstone"), grown);
			// a repair charges only for what is missing: here one brick (16), not the lights standing
			assertTrue(s.play("rclick alex 0 80 0 east").contains("[to alex] This shell needs no repairs."));
			String repair = s.play("break steve 5 83 0", "rclick bob 0 80 0 east");
			assertTrue(repair.contains("[to bob] Not enough runic energy you need 16"), repair);
		}
	}

	@Test
	void shellNeedsOneSampledBlockAndTheEnergy() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 3 80 0", "join alex 3 80 0");
			s.play(SHELL);
			String poor = s.play("rclick steve 0 80 0 east");
			assertTrue(poor.contains("[to steve] Not enough runic energy you need"), poor);
			// A refused cast places no brick at all.
			assertFalse(poor.contains("-> BRICKS"), poor);
			// Alex in creative gets past the energy check, and one stone among the bricks then
			// stops the cast.
			String mixed = s.play("set 0 81 1 STONE", "creative alex", "rclick alex 0 80 0 east");
			assertTrue(mixed.contains("[to alex] All Shell blocks need to be of the same material."), mixed);
			assertFalse(mixed.contains("-> BRICKS"), mixed);
		}
	}

	@Test
	void topsyTurvyFlipsTheLandWithThoseAndTheRunesOnIt() throws Exception {
		try (Session s = new Session()) {
			// a Reality Anchor two blocks above the Topsy Turvy (40), inside its radius of 3
			s.play("join steve 2 65 0", "join alex 9 64 9", "fill -1 66 -1 1 66 1 WHITE_WOOL", "fill -1 66 0 1 66 0 COBBLESTONE",
					"fill 0 66 -1 0 66 1 COBBLESTONE", "set 0 66 0 SEA_LANTERN", "rclick alex 0 66 0 up");
			s.play(flat(64, "RED_SANDSTONE"));
			String flipped = s.play("rclick steve 0 64 0 up", "block 0 62 0", "block 0 65 0", "block 0 64 0", "state steve");
			// The flip mirrors y about the ink, y' = 2*64 - y: the anchor's lantern goes from 66
			// to 62, and ground at 63 rises to 65.
			assertTrue(flipped.contains("0 62 0 is minecraft:sea_lantern") && flipped.contains("0 65 0 is minecraft:grass_block"), flipped);
			assertTrue(flipped.contains("0 64 0 is minecraft:cobblestone"), flipped);
			// Steve also flips, from y 65 to y 63.
			assertTrue(flipped.contains("[player] steve at world 2.0 63.0 0.0"), flipped);
			// the anchor's record went with its blocks
			String again = s.play("rclick steve 0 62 0 up");
			assertTrue(again.contains("[to steve] This Reality Anchor is already set."), again);
		}
	}

	@Test
	void topsyTurvyTakesTheRunesItFlipsToTheirMirroredBlocks() throws Exception {
		try (Session s = new Session()) {
			// a waypoint above and a Levitation pad below the Topsy Turvy swap places
			s.play("join steve 9 64 9");
			s.play(square(0, 66, 0, "STONE_BRICKS", "BLUE_WOOL", "COBBLESTONE"));
			s.play(square(0, 62, 0, "CLAY", "GLOWSTONE", "COBBLESTONE"));
			s.play("rclick steve 0 66 0 up", "rclick steve 0 62 0 up");
			s.play(flat(64, "RED_SANDSTONE"));
			// The waypoint at 66 and the pad at 62 swap places, so breaking 66 now reports the
			// pad.
			String up = s.play("rclick steve 0 64 0 up", "break steve 0 66 0"), down = s.play("break steve 0 62 0");
			assertTrue(up.contains("Rune pad destroyed.") && !up.contains("Waypoint"), up);
			assertTrue(down.contains("Waypoint destroyed.") && !down.contains("pad"), down);
		}
	}

	@Test
	void topsyTurvyZMirrorsFacings() throws Exception {
		try (Session s = new Session()) {
			// The obelisk's ink at 1 66 2 and the furnace at 0 65 2 both lie on the z = 2 side of
			// the mirror at z = 0.
			s.play("join steve 5 64 5", "set 0 65 2 FURNACE", "fill 1 64 2 1 65 2 OBSIDIAN", "set 1 66 2 IRON_BLOCK", "rclick steve 1 66 2 up");
			s.play(flat(64, "STONE_BRICKS"));
			String mirrored = s.play("rclick steve 0 64 0 up", "block 0 65 2", "block 0 65 -2");
			assertTrue(mirrored.contains("0 65 2 is minecraft:air"), mirrored);
			// The mirror z' = -z moves the furnace to z -2 and turns its facing to south.
			assertTrue(mirrored.contains("0 65 -2 is minecraft:furnace[facing=south"), mirrored);
			// the Tranquility Obelisk is known at its new place only
			assertFalse(s.play("break steve 1 66 2").contains("destroyed"));
			assertTrue(s.play("break steve 1 66 -2").contains("Tranquility Obelisk destroyed."));
		}
	}

	@Test
	void moundRaisesDirtOverAGlassFloor() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 8 70 0");
			s.play(flat(70, "MOSSY_COBBLESTONE"));
			// The rune's own blocks are cleared: its ink at 0 70 0 comes back as air.
			String mound = s.play("rclick steve 0 70 0 up", "block 0 70 -3", "block 0 72 0", "block -3 68 0", "block 2 68 0", "block -1 68 0",
					"block 0 69 0", "block 0 70 0");
			assertTrue(mound.contains("0 70 -3 is minecraft:dirt") && mound.contains("0 72 0 is minecraft:dirt"), mound);
			assertTrue(mound.contains("-3 68 0 is minecraft:glass") && mound.contains("2 68 0 is minecraft:glass"), mound);
			// the pit under the middle and the room above it are open, the rune is gone
			assertTrue(mound.contains("-1 68 0 is minecraft:air") && mound.contains("0 69 0 is minecraft:air"), mound);
			assertTrue(mound.contains("0 70 0 is minecraft:air"), mound);
		}
	}

	@Test
	void topsyTurvyXKeepsASlabsHalf() throws Exception {
		try (Session s = new Session()) {
			s.play("join steve 5 64 5", "set 2 65 0 STONE_SLAB");
			s.play(flat(64, "SMOOTH_STONE"));
			String mirrored = s.play("rclick steve 0 64 0 up", "tick 2", "block -2 65 0");
			// The mirror x' = -x moves the slab from x 2 to x -2, and it stays a bottom slab.
			assertTrue(mirrored.contains("-2 65 0 is minecraft:stone_slab[type=bottom]"), mirrored);
		}
	}

	@Test
	void topsyTurvyTakesAWardToItsMirroredBlocks() throws Exception {
		try (Session s = new Session()) {
			// a Tool Ward (62) above the Topsy Turvy goes below it and still keeps stone bearing a Runic Block Designator out
			s.play("join Steve 20 64 20", "give Steve STONE 10 0", "set 3 63 3 DIRT");
			s.play(ItemRunesTest.engrave(20, 20, "WHITE_WOOL", "GOLD_BLOCK", "CRAFTING_TABLE"));
			s.play(square(0, 66, 0, "OBSIDIAN", "COBBLESTONE", "IRON_BLOCK"));
			s.play("rclick Steve 0 66 0 up");
			s.play(flat(64, "RED_SANDSTONE"));
			// This waits in real time; unlike "tick", it does not move the server clock.
			Thread.sleep(250);
			// The ward's iron ink at 0 66 0 is now at 0 62 0, mirrored about y 64.
			assertTrue(s.play("rclick Steve 0 64 0 up", "block 0 62 0").contains("0 62 0 is minecraft:iron_block"));
			Thread.sleep(250);
			String out = s.play("move Steve 4 64 4", "place Steve 3 63 3 up");
			assertTrue(out.contains("A Tool Ward blocks your magic here."), out);
		}
	}

	@Test
	void shellStopsAtStoneWhereverItStands() throws Exception {
		try (Session s = new Session()) {
			// the shell's whole sphere is of stone, its first scanned block too
			s.play("join steve 3 80 0", "creative steve", "fill -7 73 -7 7 87 7 STONE");
			s.play(SHELL);
			String cast = s.play("rclick steve 0 80 0 east", "tick 1200", "block 5 83 0");
			assertTrue(cast.contains("[to steve] There is an obstacle made of STONE"), cast);
			assertTrue(cast.contains("5 83 0 is minecraft:stone"), cast);
		}
	}
}
