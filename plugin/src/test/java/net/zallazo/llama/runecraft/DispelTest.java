/*
 * Each test builds a Dispel with PadsAndSensorsTest.square at 10 63 10 and right-clicks it, which
 * opens a menu titled Dispel Runes. Cobblestone ink makes a tier-one Dispel that acts on the held
 * tool's lore lines; iron-block ink acts on runes placed nearby. click picks a window slot by
 * index, and the menu's slots come before the player's own inventory slots. The result is read
 * from the text play returns, and a state line shows the lore that remains.
 */
package net.zallazo.llama.runecraft;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J24 Dispel: glowstone corners, netherrack sides; the tier of the ink chooses what it dispels. */
class DispelTest {

	@Test
	void tierOneStripsTheChosenRuneFromTheHeldTool() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 0", "give Steve IRON_PICKAXE 1 0", "lore Steve 0 §6Permanence", "lore Steve 0 §6Spring", "hold Steve 1");
			s.play(PadsAndSensorsTest.square(10, 63, 10, "GLOWSTONE", "NETHERRACK", "COBBLESTONE"));
			// Slot 1 is empty here, so the right-click comes from an empty hand and is refused.
			assertTrue(s.play("rclick Steve 10 63 10 up").contains("You cannot dispel runes upon yourself, only on tools"));
			Thread.sleep(250); // the rune's cooldown

			assertTrue(s.play("hold Steve 0", "rclick Steve 10 63 10 up").contains("(opened Dispel Runes, 9 slots)"));
			// The menu lists the lore lines in order, Permanence then Spring, so slot 1 removes
			// Spring and leaves Permanence.
			String out = s.play("click Steve 1", "state Steve");
			assertTrue(out.contains("Selected magic has been cleansed from this tool."), out);
			assertTrue(out.contains("slot 0: ItemStack{IRON_PICKAXE x 1, lore=[§6Permanence]}"), out);
		}
	}

	@Test
	void allTakesPermanenceAwayWithItsUnbreaking() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve IRON_PICKAXE 1 0");
			s.play(ItemRunesTest.engrave(0, 0, "BOOKSHELF", "QUARTZ_BLOCK", "DIAMOND_BLOCK"));
			s.play(PadsAndSensorsTest.square(10, 63, 10, "GLOWSTONE", "NETHERRACK", "COBBLESTONE"));
			// With the one Permanence line in slot 0, the All entry sits at slot 1. Taking
			// Permanence away also clears the unbreakable flag.
			String out = s.play("rclick Steve 10 63 10 up", "click Steve 1", "state Steve");
			assertTrue(out.contains("cleansed from this tool") && !out.contains("unbreakable"), out);
		}
	}

	@Test
	void higherTiersRemoveTheChosenPlacedRuneNearby() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 0");
			// A Redstone Sensor (position rune) and a Levitation pad within three blocks of the Dispel.
			s.play(PadsAndSensorsTest.square(7, 63, 8, "SMOOTH_STONE", "WHITE_WOOL", "IRON_BLOCK"));
			s.play(PadsAndSensorsTest.square(13, 63, 10, "CLAY", "GLOWSTONE", "IRON_BLOCK"));
			// Each of the two runes is right-clicked to activate it before the Dispel is built.
			s.play("rclick Steve 7 63 8 up", "rclick Steve 13 63 10 up");
			s.play(PadsAndSensorsTest.square(10, 63, 10, "GLOWSTONE", "NETHERRACK", "IRON_BLOCK"));

			assertTrue(s.play("rclick Steve 10 63 10 up").contains("(opened Dispel Runes, 9 slots)"));
			// The sensor is listed first (the scan runs west to east); the pad second.
			assertTrue(s.play("click Steve 1").contains("Selected magic has been cleansed from the area around you."));
			// The pad is gone, so standing on it no longer grants flight.
			assertFalse(s.play("move Steve 13.5 64 10.5", "tick 5", "state Steve").contains("may fly"));
			// The sensor is still in place, since breaking it still reports its destruction.
			assertTrue(s.play("break Steve 7 63 8").contains("Redstone Sensor destroyed."));
		}
	}

	@Test
	void aDispelledWardBlocksNothing() throws Exception {
		try (Session s = new Session()) {
			// Stone bearing a Runic Block Designator (88), and a Tool Ward (62) beside the Dispel
			s.play("join Steve 0 64 5", "give Steve STONE 10 0");
			s.play(ItemRunesTest.engrave(0, 0, "WHITE_WOOL", "GOLD_BLOCK", "CRAFTING_TABLE"));
			s.play(PadsAndSensorsTest.square(7, 63, 10, "OBSIDIAN", "COBBLESTONE", "IRON_BLOCK"));
			s.play(PadsAndSensorsTest.square(10, 63, 10, "GLOWSTONE", "NETHERRACK", "IRON_BLOCK"));
			s.play("rclick Steve 7 63 10 up");
			Thread.sleep(250);
			// The active Tool Ward refuses to let the designator stone be placed at 4 63 4.
			assertTrue(s.play("place Steve 4 63 4 up").contains("A Tool Ward blocks your magic here."));

			// The ward is the only placed rune in range, so it is listed at slot 0.
			assertTrue(s.play("rclick Steve 10 63 10 up", "click Steve 0").contains("cleansed from the area around you."));
			Thread.sleep(250);
			// Once the ward is dispelled, the stone can be placed, and breaking it reports the
			// designator.
			assertTrue(s.play("place Steve 5 63 5 up", "break Steve 5 64 5").contains("Runic Block Designator destroyed."));
		}
	}

	@Test
	void aClickOnThePlayersOwnItemsChoosesNothing() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 0", "give Steve IRON_PICKAXE 1 0", "lore Steve 0 §6Spring", "give Steve RED_WOOL 1 1");
			s.play(PadsAndSensorsTest.square(10, 63, 10, "GLOWSTONE", "NETHERRACK", "COBBLESTONE"));
			// slot 10 of the window is the player's slot 1 under the 9 menu slots: the wool
			String out = s.play("rclick Steve 10 63 10 up", "click Steve 10", "state Steve");
			// Clicking the player's own slot must neither throw nor cleanse anything, and both
			// items stay as they were.
			assertFalse(out.contains("Exception") || out.contains("cleansed"), out);
			assertTrue(out.contains("lore=[§6Spring]") && out.contains("slot 1: ItemStack{RED_WOOL x 1}"), out);
		}
	}

	@Test
	void nineRunesOnAToolTakeASecondRow() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 0", "give Steve IRON_PICKAXE 1 0");
			for (int n = 1; n <= 9; n++)
				s.play("lore Steve 0 §6Rune" + n);
			s.play(PadsAndSensorsTest.square(10, 63, 10, "GLOWSTONE", "NETHERRACK", "COBBLESTONE"));
			// Nine lore lines and the All entry need ten entries, one more than a single row of
			// nine holds, so the menu grows to 18 slots.
			assertTrue(s.play("rclick Steve 10 63 10 up").contains("(opened Dispel Runes, 18 slots)"));
			// the "All" entry follows the nine runes
			String out = s.play("click Steve 9", "state Steve");
			assertTrue(out.contains("cleansed from this tool") && !out.contains("Rune"), out);
		}
	}

	@Test
	void theEmptyMenuKeepsThePlayersItems() throws Exception {
		try (Session s = new Session()) {
			// nothing to dispel around a tier-2 Dispel: its menu is empty
			s.play("join Steve 0 64 0", "give Steve DIAMOND 5 0");
			s.play(PadsAndSensorsTest.square(10, 63, 10, "GLOWSTONE", "NETHERRACK", "IRON_BLOCK"));
			// With no menu entries, slot 9 is the player's slot 0, the diamonds. The click and the
			// close must leave that stack where it is.
			String out = s.play("rclick Steve 10 63 10 up", "click Steve 9", "close Steve", "state Steve");
			assertTrue(out.contains("slot 0: ItemStack{DIAMOND x 5}"), out);
		}
	}
}
