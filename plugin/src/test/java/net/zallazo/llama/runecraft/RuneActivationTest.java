/*
 * Each test opens its own Session in try-with-resources, plays action lines against it (join, set,
 * fill, give, lore, rclick, lclick, state) and checks the text the server printed back. A fresh
 * session per test keeps one test's cooldowns and opened waypoints out of the next. The tests
 * cover a built waypoint matched block for block, a rune engraved on held shears, the cooldown
 * between firings, and runes switched off by a data file.
 */
package net.zallazo.llama.runecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Runes fired by building their pattern and right-clicking it, and the runes held items carry. */
class RuneActivationTest {

	/** A waypoint (1) at 0 64 0: iron ink, white wool signature, stone brick corners. */
	private static final String[] WAYPOINT = { "join alice 0 65 0", "fill -1 64 -1 1 64 1 WHITE_WOOL", "set -1 64 -1 STONE_BRICKS",
			"set 1 64 -1 STONE_BRICKS", "set -1 64 1 STONE_BRICKS", "set 1 64 1 STONE_BRICKS", "set 0 64 0 IRON_BLOCK" };
	private static final String OPENED = "[to alice] A new waypoint has been opened.";

	/** Shears carrying the Leaf Blower, and leaves to blow. */
	private static final String[] LEAF_BLOWER = { "join alice 0 65 0", "give alice SHEARS 1 0", "lore alice 0 \u00a76Leaf Blower",
			"fill 5 64 5 6 65 6 OAK_LEAVES" };

	/**
	 * Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
	 * number of matches: "X.X" split on "X" gives three pieces, so two matches. Pattern.quote
	 * makes brackets and arrows literal.
	 */
	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void builtRuneFiresOnlyWithItsBlocks() throws Exception {
		try (Session s = new Session()) {
			s.play(WAYPOINT);
			// One cobblestone corner breaks the pattern, so the click opens nothing; restoring
			// stone bricks on the next line makes it fire.
			assertFalse(s.play("set 1 64 1 COBBLESTONE", "rclick alice 0 64 0 up").contains(OPENED));
			assertTrue(s.play("set 1 64 1 STONE_BRICKS", "rclick alice 0 64 0 up").contains(OPENED));
		}
	}

	@Test
	void heldItemRuneIsEngravedThenAnswersOnlyItsTriggers() throws Exception {
		try (Session s = new Session()) {
			// The shears sit in slot 0, the held slot, so the iron-inked cross of leaves on
			// cobblestone engraves onto them.
			String engraved = s.play("join alice 0 65 0", "give alice SHEARS 1 0", "fill -1 64 -1 1 64 1 COBBLESTONE",
					"set 0 64 -1 OAK_LEAVES", "set 0 64 1 OAK_LEAVES", "set -1 64 0 OAK_LEAVES", "set 1 64 0 OAK_LEAVES",
					"set 0 64 0 IRON_BLOCK", "rclick alice 0 64 0 up", "state alice");
			assertTrue(engraved.contains("Engraved Leaf Blower upon your SHEARS."), engraved);
			assertTrue(engraved.contains("slot 0: ItemStack{SHEARS x 1, lore=[\u00a76Leaf Blower]}"), engraved);

			s.play("fill 5 64 5 6 65 6 OAK_LEAVES");
			Thread.sleep(250); // engraving started the rune's cooldown
			assertFalse(s.play("lclick alice 5 64 5 up").contains("OAK_LEAVES -> AIR"));
			// The fill covers 2 by 2 by 2 blocks, so a right-click turns all eight leaves to air,
			// while the left-click before it changes none.
			assertEquals(8, count(s.play("rclick alice 5 64 5 up"), "OAK_LEAVES -> AIR"));
		}
	}

	@Test
	void cooldownStopsASecondFiring() throws Exception {
		try (Session s = new Session()) {
			s.play(WAYPOINT);
			// The waypoint's cooldown is 200 ms of the clock: two clicks tell only when both fell within it.
			for (int tries = 1;; tries++) {
				long start = System.currentTimeMillis();
				String out = s.play("rclick alice 0 64 0 up", "rclick alice 0 64 0 up");
				// Only a pair that took under 200 ms proves the second click fell inside the
				// cooldown; a slower pair is retried after the cooldown has run out.
				if (System.currentTimeMillis() - start < 200) {
					assertEquals(1, count(out, OPENED));
					break;
				}
				// The fifth slow pair fails the test.
				assertTrue(tries < 5, "two clicks never fell within 200 ms");
				Thread.sleep(250);
			}
			// Once 250 ms have passed, the cooldown is over and a single click opens the waypoint
			// again.
			Thread.sleep(250);
			assertEquals(1, count(s.play("rclick alice 0 64 0 up"), OPENED));
		}
	}

	@Test
	void disabledRunesDoNotFire() throws Exception {
		// The entries differ in case from the rune names, and the test expects both runes to be
		// refused all the same.
		try (Session s = Session.withDataFile("disabledRunes.txt", "Waypoint\nleaf blower\n")) {
			s.play(WAYPOINT);
			assertFalse(s.play("rclick alice 0 64 0 up").contains(OPENED));
			s.play(LEAF_BLOWER);
			assertFalse(s.play("rclick alice 5 64 5 up").contains("OAK_LEAVES -> AIR"));
		}
	}
}
