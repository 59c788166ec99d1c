/*
 * Each test opens a Session in try-with-resources, so the session is closed even when an assertion
 * fails. It joins a player, gives items into numbered slots and engraves a rune with
 * ItemRunesTest.engrave. It then drives shots, damage or moves through play and checks the text
 * play returns for block changes, inventory lines and chat messages. The 250 ms sleeps come after
 * engraving and before the first shot.
 */
package net.zallazo.llama.runecraft;

import static net.zallazo.llama.runecraft.ItemRunesTest.engrave;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * J16 bow runes, HellMaw, bow wear and the Bow of Translocation; J17 armour runes and Endurance.
 * A bow rune takes over the shot: its own arrow flies to the hit and no arrow is used up.
 */
class BowAndArmourTest {

	@Test
	void painbowSetsFireWhereItsArrowLandsAndWearsTheBow() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve BOW 1 0", "give Steve ARROW 16 8");
			assertTrue(s.play(engrave(0, 0, "OAK_LOG", "NETHERRACK", "DIAMOND_BLOCK")).contains("Engraved Painbow upon your BOW"));
			Thread.sleep(250);
			// The snow is set first so that the hit block's change is logged as SNOW -> FIRE.
			String out = s.play("set 5 64 15 SNOW", "shoot Steve 1 5 64 15 up", "state Steve");
			assertTrue(out.contains("[block] world 5 64 15: SNOW -> FIRE"), out);
			// damage=1 is the wear of one rune shot; slot 8 still holding 16 arrows shows that the
			// shot spent none.
			assertTrue(out.contains("slot 0: ItemStack{BOW x 1, lore=[§6Painbow] damage=1}"), out);
			assertTrue(out.contains("slot 8: ItemStack{ARROW x 16}"), out);
		}
	}

	@Test
	void endurancePaysForLessDamageAndFrostWalkerFreezesWater() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve GOLDEN_HELMET 1 0");
			assertTrue(s.play(engrave(0, 0, "SANDSTONE", "IRON_BLOCK", "DIAMOND_BLOCK")).contains("Engraved Endurance"));
			String out = s.play("wear Steve 0", "state Steve");
			assertTrue(out.contains("slot 39: ItemStack{GOLDEN_HELMET x 1, lore=[§6Endurance, §6Runic Armor]}"), out);
			double before = ItemRunesTest.bar(out);
			// 15% less for the one piece, at 1500 energy per half point of the damage taken.
			out = s.play("damage Steve 10", "state Steve");
			assertTrue(out.contains("Steve took 8.5 damage"), out);
			// The bar reading, scaled by 1000, must fall by 7500, within 1, over this one hit.
			assertEquals(7500, (before - ItemRunesTest.bar(out)) * 1000, 1);

			// Slot 1 is held so that the second engraving goes onto the iron helmet and leaves the
			// worn golden one alone.
			s.play("give Steve IRON_HELMET 1 1", "hold Steve 1");
			s.play(engrave(0, 0, "SANDSTONE", "ICE", "DIAMOND_BLOCK"));
			// The pool spans 10..14 on x and z at y 63, with stone at its centre under the player.
			s.play("wear Steve 1", "fill 10 63 10 14 63 14 WATER", "set 12 63 12 STONE", "move Steve 12.5 64 12.5");
			Thread.sleep(100);
			// A move of 0.1 within the same block is enough to trigger the freeze; the test looks
			// only at the water at 11 63 12.
			assertTrue(s.play("move Steve 12.5 64 12.6").contains("[block] world 11 63 12: WATER -> ICE"));
		}
	}

	@Test
	void onJoinOnlyTheArmourWornActs() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve IRON_HELMET 1 0");
			s.play(engrave(0, 0, "SANDSTONE", "ICE", "DIAMOND_BLOCK"));
			Thread.sleep(100);
			// With the helmet still in slot 0 and not worn, a rejoin over water freezes nothing.
			String out = s.play("quit Steve", "fill 10 63 10 14 63 14 WATER", "join Steve 12.5 64 12.5");
			assertFalse(out.contains("-> ICE"), out);
			Thread.sleep(100);
			// Once the helmet is worn, the same quit and rejoin does freeze the water.
			assertTrue(s.play("wear Steve 0", "quit Steve", "join Steve 12.5 64 12.5").contains("[block] world 11 63 12: WATER -> ICE"));
		}
	}

	@Test
	void enduranceWithoutEnergyLetsTheDamageThroughAndTellsOnceInTenSeconds() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve GOLDEN_HELMET 1 0");
			// Cobblestone replaces the diamond block in the engraving, and the player has no
			// energy.
			s.play(engrave(0, 0, "SANDSTONE", "IRON_BLOCK", "COBBLESTONE"));
			String out = s.play("wear Steve 0", "damage Steve 10");
			assertTrue(out.contains("Steve took 10.0 damage") && out.contains("You don't have enough energy"), out);
			out = s.play("damage Steve 8");
			// The second hit comes within ten seconds of the first, so the full 8.0 goes through
			// with no second warning.
			assertTrue(out.contains("Steve took 8.0 damage") && !out.contains("enough energy"), out);
		}
	}

	@Test
	void scapebowFollowsTheArrowAndTheBowOfTranslocationSwapsPlaces() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "join Alex 20 64 20", "give Steve BOW 1 0", "give Steve BOW 1 1", "give Steve ARROW 4 8");
			s.play(engrave(0, 0, "OAK_LOG", "CLAY", "DIAMOND_BLOCK"));
			s.play("hold Steve 1");
			assertTrue(s.play(engrave(0, 0, "OAK_LOG", "END_STONE", "DIAMOND_BLOCK")).contains("Engraved Bow of Translocation"));
			Thread.sleep(250);
			// A Translocation shot at Alex swaps them: Steve ends at Alex's 20 64 20 and Alex at
			// Steve's 0 64 5.
			assertTrue(s.play("shoot Steve 1 Alex", "state Steve", "state Alex").contains("Steve at world 20.0 64.0 20.0"));
			assertTrue(s.play("state Alex").contains("Alex at world 0.0 64.0 5.0"));

			// The Scapebow in slot 0, shot at the top of 3 63 25, sets Steve on that block's
			// centre, at 3.5 64.0 25.5.
			assertTrue(s.play("hold Steve 0", "shoot Steve 1 3 63 25 up", "state Steve").contains("Steve at world 3.5 64.0 25.5"));
		}
	}

	@Test
	void permanenceSparesARuneBowItsWear() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve BOW 1 0", "give Steve ARROW 4 8");
			s.play(engrave(0, 0, "OAK_LOG", "GLOWSTONE", "DIAMOND_BLOCK"));
			s.play(engrave(0, 0, "BOOKSHELF", "QUARTZ_BLOCK", "DIAMOND_BLOCK"));
			Thread.sleep(250);
			String out = s.play("set 5 64 15 SNOW", "shoot Steve 1 5 64 15 up", "state Steve");
			assertTrue(out.contains("[block] world 5 64 15: SNOW -> TORCH"), out);
			// Permanence makes the bow unbreakable, so the lore line shows no damage entry after
			// the shot.
			assertTrue(out.contains("slot 0: ItemStack{BOW x 1, lore=[§6Positionbow, §6Permanence] unbreakable}"), out);
		}
	}

	@Test
	void hellMawOpensABurningPitToTheBottomThenFillsItAgain() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve BOW 1 0", "give Steve ARROW 4 8");
			s.play(engrave(0, 0, "OAK_LOG", "SOUL_SAND", "DIAMOND_BLOCK"));
			Thread.sleep(250);
			// The shot hits 40 63 40; lightning strikes one block above, and after 300 ticks the
			// pit reaches y 0 as air.
			String out = s.play("shoot Steve 1 40 63 40 up", "tick 300", "block 40 0 40");
			assertTrue(out.contains("[world] lightning at world 40 64 40"), out);
			assertTrue(out.contains("40 0 40 is minecraft:air"), out);
			// After 1000 more ticks the bottom is stone again.
			assertTrue(s.play("tick 1000", "block 40 0 40").contains("40 0 40 is minecraft:stone"));
		}
	}

	@Test
	void aPlainBowsArrowStillWakesTheOffHandsBowRunes() throws Exception {
		try (Session s = new Session()) {
			// Slot 40 is the off hand in a Bukkit player inventory; its bow gets the Painbow lore
			// line directly, with no engraving.
			s.play("join Steve 0 64 5", "give Steve BOW 1 0", "give Steve BOW 1 1", "give Steve ARROW 16 8", "give Steve BOW 1 40", "lore Steve 40 §6Painbow");
			s.play("hold Steve 1");
			assertTrue(s.play(engrave(0, 0, "OAK_LOG", "NETHERRACK", "DIAMOND_BLOCK")).contains("Engraved Painbow"));
			Thread.sleep(250);
			// Slot 0 holds a plain bow, so any fire must come from the off hand's Painbow.
			String out = s.play("hold Steve 0", "set 5 64 15 SNOW", "shoot Steve 1 5 64 15 up");
			assertTrue(out.contains("[block] world 5 64 15: SNOW -> FIRE"), out);
		}
	}
}
