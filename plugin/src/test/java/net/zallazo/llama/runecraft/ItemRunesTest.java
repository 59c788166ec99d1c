package net.zallazo.llama.runecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * J13 Power Tool and Leaf Blower, J14 Shield, J15 Transmutation, J18 block placers and the Zeerix
 * chest, J19 item runes. Each rune is engraved by building its pattern and right-clicking it with
 * the item in hand; a rune's cooldown (200 ms) is waited out before the item is used.
 */
class ItemRunesTest {

	/** A flat 3x3 rune at y 63: the corners, the four sides, the ink in the middle, right-clicked. */
	static String[] engrave(int x, int z, String corner, String side, String ink) {
		// This grows the array by one for the click line.
		String[] rune = Arrays.copyOf(PadsAndSensorsTest.square(x, 63, z, corner, side, ink), 5);
		rune[4] = "rclick Steve " + x + " 63 " + z + " up";
		return rune;
	}

	/** A Zeerix Chest Z at x 64 5: the chest between two ink blocks in a north-south wall of logs, planks above and below it. */
	static String[] zeerix(int x) {
		String at = "set " + x + " ";
		// Logs fill x 63 to 65 over z 4 to 6. The planks, ink and chest then go in its middle
		// column.
		return new String[] { "fill " + x + " 63 4 " + x + " 65 6 OAK_LOG", at + "63 5 OAK_PLANKS", at + "65 5 OAK_PLANKS", at + "64 4 IRON_BLOCK",
				at + "64 6 IRON_BLOCK", at + "64 5 CHEST", "rclick Steve " + x + " 64 5 up" };
	}

	/** The energy bar's progress; a point of it is 1000 energy. */
	static double bar(String state) {
		Matcher m = Pattern.compile("bar: Runic Energy: (\\d+) DIAMOND \\(([0-9.]+)\\)").matcher(state);
		assertTrue(m.find(), state);
		// The result is whole points plus progress: 4 and 0.25 read as 4.25, or 4,250 energy.
		return Integer.parseInt(m.group(1)) + Double.parseDouble(m.group(2));
	}

	@Test
	void powerToolMinesTheLayersBehindTheBrokenBlock() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve IRON_PICKAXE 1 0");
			assertTrue(s.play(engrave(0, 0, "COBBLESTONE", "COAL_BLOCK", "IRON_BLOCK")).contains("Engraved Power Tool upon your IRON_PICKAXE"));
			// 250 ms outlasts the 200 ms cooldown, and the same wait recurs below.
			Thread.sleep(250);
			s.play("fill 5 59 5 7 62 7 STONE");
			String out = s.play("lclick Steve 6 62 6 up", "break Steve 6 62 6", "tick 10");
			assertTrue(out.contains("[block] world 5 62 5: STONE -> AIR"), out);
			assertTrue(out.contains("[block] world 7 61 7: STONE -> AIR"), out);
			// The layers at y 62 and 61 are mined, but y 60 is not.
			assertFalse(out.contains("world 6 60 6"), out);
			// A right-click on a block that the pick's Power Tool does nothing with is left on: the chest opens.
			assertTrue(s.play("set 9 64 9 CHEST", "rclick Steve 9 64 9 up").contains("(opened Chest"));
		}
	}

	@Test
	void shieldPushesWhileTheHandIsRaisedForFiveEnergyAPush() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve SHIELD 1 0");
			s.play(engrave(0, 0, "COBBLESTONE", "IRON_BLOCK", "DIAMOND_BLOCK"));
			Thread.sleep(250);
			double before = bar(s.play("join Alex 2 64 5", "state Steve"));
			String alex = s.play("raise Steve on", "rclick Steve air", "tick 6", "state Alex");
			assertTrue(alex.contains("velocity"), alex);
			double spent = (before - bar(s.play("state Steve"))) * 1000;
			// The energy spent is a whole number of 5-energy pushes, allowing 1% for rounding.
			assertTrue(spent >= 5 && Math.abs(spent / 5 - Math.round(spent / 5)) < 0.01, "spent " + spent);

			double lowered = bar(s.play("raise Steve off", "tick 30", "state Steve"));
			// Once the hand is lowered, the bar no longer falls.
			assertEquals(lowered, bar(s.play("tick 20", "state Steve")));
		}
	}

	@Test
	void transmutationPlacesTheBlockOfTheNextSlotWhereThePlayerLooks() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve BLAZE_ROD 1 0", "give Steve OAK_PLANKS 3 1");
			assertTrue(s.play(engrave(0, 0, "COBBLESTONE", "REDSTONE_BLOCK", "DIAMOND_BLOCK")).contains("Engraved Transmutation"));
			Thread.sleep(250);
			// Steve looks south from 0 65.62 5: the wall at z 10 stops the look, the block before it changes.
			String out = s.play("fill -1 64 10 1 66 10 DIRT", "rclick Steve air");
			assertTrue(out.contains("[block] world 0 65 9: AIR -> OAK_PLANKS"), out);
		}
	}

	@Test
	void zeerixChestFollowsItsToolAndGoesBackWhenClicked() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve STICK 1 0", "give Steve DIAMOND 5 1", "set 5 64 5 CHEST", "rclick Steve 5 64 5 up",
					"click Steve 28", "close Steve");
			// The north-south wall: ink north and south of the chest, planks below and above, logs on the corners.
			s.play("set 5 63 4 OAK_LOG", "set 5 63 6 OAK_LOG", "set 5 65 4 OAK_LOG", "set 5 65 6 OAK_LOG", "set 5 63 5 OAK_PLANKS",
					"set 5 65 5 OAK_PLANKS", "set 5 64 4 IRON_BLOCK", "set 5 64 6 IRON_BLOCK");
			String out = s.play("rclick Steve 5 64 5 up", "state Steve");
			// The first Zeerix chest takes number 0.
			assertTrue(out.contains("lore=[§6Zeerix Chest Z: 0]"), out);
			Thread.sleep(250);
			// Clicking elsewhere with the tool moves the chest onto the clicked block.
			out = s.play("rclick Steve 10 63 10 up");
			assertTrue(out.contains("[block] world 10 64 10: AIR -> CHEST"), out);
			assertTrue(out.contains("[block] world 5 64 5: CHEST -> AIR"), out);
			Thread.sleep(250);
			// Clicking the chest with the tool sends it back, contents and all.
			out = s.play("rclick Steve 10 64 10 up", "hold Steve 4", "rclick Steve 5 64 5 up", "click Steve 0", "state Steve");
			assertTrue(out.contains("[block] world 5 64 5: AIR -> CHEST"), out);
			assertTrue(out.contains("ItemStack{DIAMOND x 5}"), out);
		}
	}

	@Test
	void zeerixEngravingNeedsAnItemAndItsChestsOutlastRestarts() throws Exception {
		// restart replaces the session, so it is closed in finally rather than by
		// try-with-resources.
		Session s = new Session();
		try {
			s.play("join Steve 0 64 5", "give Steve STICK 1 1");
			// Refused for the empty hand, the pattern stays for the next try and the number stays free.
			assertTrue(s.play(zeerix(5)).contains("Hold the item to engrave Zeerix Chest Z upon."));
			Thread.sleep(250);
			// The second click needs no new pattern, because the refused one still stands.
			assertTrue(s.play("hold Steve 1", "rclick Steve 5 64 5 up", "state Steve").contains("lore=[§6Zeerix Chest Z: 0]"));
			// The chest is saved: a new one takes the next number, and the old tool calls its own chest.
			s = s.restart();
			// The lore alone remakes the first tool after the restart.
			s.play("join Steve 0 64 5", "give Steve STICK 1 0", "lore Steve 0 §6Zeerix Chest Z: 0", "give Steve STICK 1 1", "hold Steve 1");
			s.play(zeerix(15));
			// 6000 ticks is 5 min at 20 ticks a second, long enough for the autosave to write the
			// new chest.
			assertTrue(s.play("state Steve", "tick 6000").contains("lore=[§6Zeerix Chest Z: 1]"));
			// This snapshots the saved data before the move.
			byte[] saved = Files.readAllBytes(s.dataFile("magic.dat").toPath());
			Thread.sleep(250);
			assertTrue(s.play("hold Steve 0", "rclick Steve 10 63 10 up").contains("[block] world 5 64 5: CHEST -> AIR"));
			// The move marks the data, so the next autosave writes it.
			s.play("tick 6000");
			assertFalse(Arrays.equals(saved, Files.readAllBytes(s.dataFile("magic.dat").toPath())));
		} finally {
			s.close();
		}
	}

	@Test
	void itemRunesGuardTheirItems() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve DIAMOND_SWORD 1 0", "give Steve DIAMOND 2 1", "give Steve STONE 5 2");
			s.play(engrave(0, 0, "BOOKSHELF", "QUARTZ_BLOCK", "DIAMOND_BLOCK"));
			s.play("hold Steve 1");
			assertTrue(s.play(engrave(0, 0, "BOOKSHELF", "CHEST", "DIAMOND_BLOCK")).contains("Engraved Inheritance"));
			s.play("hold Steve 2");
			assertTrue(s.play(engrave(0, 0, "BOOKSHELF", "ICE", "DIAMOND_BLOCK")).contains("Engraved Spring"));

			// Spring: the stone cannot be placed.
			String out = s.play("place Steve 10 63 10 up", "block 10 64 10");
			assertTrue(out.contains("You can't place your Spring.") && out.contains("10 64 10 is minecraft:air"), out);
			// Permanence: the sword thrown into lava is moved to safety and never despawns.
			out = s.play("set 30 64 30 LAVA", "move Steve 30.5 64 30.5", "hold Steve 0", "drop Steve", "tick 6001");
			assertTrue(out.contains("Item teleported to"), out);
			// The sword is picked up where it was moved to and still bears Permanence.
			assertTrue(s.play("move Steve 29.5 65 29.5", "pickup Steve", "state Steve").contains("slot 0: ItemStack{DIAMOND_SWORD x 1, lore=[§6Permanence] unbreakable}"));
			// Inheritance: the inventory is kept, and one diamond is used up on respawn.
			out = s.play("death Steve", "respawn Steve", "state Steve");
			assertTrue(out.contains("keeping the inventory") && out.contains("slot 1: ItemStack{DIAMOND x 1, lore=[§6Inheritance]}"), out);
			// The second death used up the last diamond, so slot 1 is empty after respawn.
			assertFalse(s.play("death Steve", "respawn Steve", "state Steve").contains("slot 1"));
			// With the Inheritance diamonds gone, the third death keeps nothing.
			assertFalse(s.play("death Steve").contains("keeping the inventory"));
		}
	}

	@Test
	void farmerTillsAndSowsAndTheBedrockRemoverAnswersOnlyOperators() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve IRON_HOE 1 0", "give Steve STICK 1 1");
			s.play(engrave(0, 0, "COBBLESTONE", "PUMPKIN", "DIAMOND_BLOCK"));
			s.play("hold Steve 1");
			s.play(engrave(0, 0, "COBBLESTONE", "TNT", "DIAMOND_BLOCK"));
			Thread.sleep(250);
			String out = s.play("hold Steve 0", "rclick Steve 10 63 10 up");
			assertTrue(out.contains("[block] world 10 63 10: GRASS_BLOCK -> FARMLAND"), out);
			assertTrue(out.contains("[block] world 10 64 10: AIR -> WHEAT"), out);

			// The held stick is the bedrock remover, and a non-operator's click leaves bedrock in
			// place.
			assertFalse(s.play("hold Steve 1", "set 20 63 20 BEDROCK", "rclick Steve 20 63 20 up").contains("BEDROCK -> AIR"));
			Thread.sleep(250);
			// The same click after op removes it; the sleep above waits out the cooldown.
			assertTrue(s.play("op Steve", "rclick Steve 20 63 20 up").contains("[block] world 20 63 20: BEDROCK -> AIR"));
		}
	}

	@Test
	void blockDesignatorLetsItsBlockBePlacedAndMarksIt() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve STONE 10 0");
			// The Runic Block Designator (88): a crafting table amid the ink, signature blocks on the corners.
			s.play(engrave(0, 0, "WHITE_WOOL", "GOLD_BLOCK", "CRAFTING_TABLE"));
			Thread.sleep(250);
			assertTrue(s.play("place Steve 10 63 10 up").contains("[block] world 10 64 10: AIR -> STONE"));
			// The placed stone is marked as the designator's block.
			assertTrue(s.play("break Steve 10 64 10").contains("Runic Block Designator destroyed."));
		}
	}

	@Test
	void engravingRefusesAnItemThatBearsTheRuneAndArmourRunesNeedArmour() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve IRON_PICKAXE 1 0");
			s.play(engrave(0, 0, "COBBLESTONE", "COAL_BLOCK", "IRON_BLOCK"));
			s.play(engrave(0, 0, "BOOKSHELF", "QUARTZ_BLOCK", "DIAMOND_BLOCK"));
			Thread.sleep(250);
			// Checked with Permanence: the held Power Tool answers the click itself, which starts its own cooldown before its engraving.
			String out = s.play(engrave(0, 0, "BOOKSHELF", "QUARTZ_BLOCK", "DIAMOND_BLOCK"));
			assertTrue(out.contains("This item already bears Permanence."), out);
			out = s.play(engrave(0, 0, "SANDSTONE", "IRON_BLOCK", "DIAMOND_BLOCK"));
			assertTrue(out.contains("This kind of Rune must be placed on armor."), out);
			// A right-click in the air with the pick steps the layer count on.
			Thread.sleep(250);
			out = s.play("rclick Steve air", "state Steve");
			assertTrue(out.contains("lore=[§6Power Tool(4), §6Permanence]"), out);
		}
	}

	@Test
	void shieldTurnsAnArrowThatNoCreatureShot() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve SHIELD 1 0");
			s.play(engrave(0, 0, "COBBLESTONE", "IRON_BLOCK", "DIAMOND_BLOCK"));
			Thread.sleep(250);
			double before = bar(s.play("state Steve"));
			String out = s.play("raise Steve on", "spawn arrow 2 66 5", "rclick Steve air", "tick 2", "state Steve");
			assertFalse(out.contains("threw"), out);
			// The arrow spawned here has no shooter, yet turning it still costs energy.
			assertTrue(bar(out) < before, out);
		}
	}

	@Test
	void zeerixToolClickedOnItsChestWhereItWasMadeKeepsIt() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve STICK 1 1", "give Steve DIAMOND 5 2", "hold Steve 1");
			s.play(zeerix(5));
			s.play("hold Steve 4", "rclick Steve 5 64 5 up", "click Steve 29", "close Steve", "hold Steve 1");
			Thread.sleep(250);
			// The chest still stands where it was made: the tool's click leaves it and its contents there.
			String out = s.play("rclick Steve 5 64 5 up", "hold Steve 4", "rclick Steve 5 64 5 up", "click Steve 0", "state Steve");
			assertFalse(out.contains("CHEST -> AIR"), out);
			assertTrue(out.contains("ItemStack{DIAMOND x 5}"), out);
		}
	}

	@Test
	void transmutationPlacesAStandingTorch() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve BLAZE_ROD 1 0", "give Steve TORCH 3 1");
			s.play(engrave(0, 0, "COBBLESTONE", "REDSTONE_BLOCK", "DIAMOND_BLOCK"));
			Thread.sleep(250);
			String out = s.play("fill -1 64 10 1 66 10 DIRT", "rclick Steve air");
			assertTrue(out.contains("[block] world 0 65 9: AIR -> TORCH"), out);
			assertFalse(out.contains("Exception"), out);
		}
	}

	@Test
	void permanenceFindsTheSafeSpotBesideTheLava() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve DIAMOND_SWORD 1 0");
			s.play(engrave(0, 0, "BOOKSHELF", "QUARTZ_BLOCK", "DIAMOND_BLOCK"));
			// Stone over the four corners of the lava: the only room left is beside it.
			String out = s.play("set 30 64 30 LAVA", "set 29 65 29 STONE", "set 31 65 29 STONE", "set 29 65 31 STONE", "set 31 65 31 STONE",
					"move Steve 30.5 64 30.5", "drop Steve", "tick 20");
			// The four blocks above the lava's corners are stone, so the spot found is west of the
			// lava, at 29.5 64 30.5.
			assertTrue(out.contains("Item teleported to world: (29.5, 64.0, 30.5)"), out);
		}
	}

	@Test
	void transmutationInTheLastHotbarSlotHasNoPaintSlot() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 5", "give Steve BLAZE_ROD 1 8", "hold Steve 8", "give Steve OAK_PLANKS 3 9");
			assertTrue(s.play(engrave(0, 0, "COBBLESTONE", "REDSTONE_BLOCK", "DIAMOND_BLOCK")).contains("Engraved Transmutation"));
			Thread.sleep(250);
			// slot 9 is the first slot of the main inventory, not the slot to the right of the rod
			String out = s.play("fill -1 64 10 1 66 10 DIRT", "rclick Steve air");
			assertFalse(out.contains("OAK_PLANKS"), out);
		}
	}
}
