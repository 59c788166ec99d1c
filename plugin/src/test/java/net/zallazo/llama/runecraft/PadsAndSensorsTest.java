/*
 * Checks automation sensors, rune pads, the Tranquility Obelisk, the Altar of Judgement and the
 * warp zone. It plays commands into a Session and searches the returned text. square builds the
 * flat 3x3 rune that GenesisTest and ItemRunesTest also use. designator engraves the Automation
 * Designator on the pickaxe in slot 0. designateObelisk switches to that pickaxe, designates an
 * iron block and puts obsidian under it, so a sensor firing shows up as an obelisk log line and as
 * fire above the block. designator must therefore run before designateObelisk. PadEntryCanceller
 * is registered straight on the server to cancel pad entries.
 */
package net.zallazo.llama.runecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** J20 automation and sensors, J21 pads, J22 Tranquility Obelisk, J23 Altar of Judgement and warp zone. */
class PadsAndSensorsTest {

	/** A flat 3x3 rune: the corners, the four sides, the ink in the middle. */
	static String[] square(int x, int y, int z, String corner, String side, String ink) {
		// Order matters. For square(10, 63, 10, ...) the corner fill first covers 9 63 9 to 11 63
		// 11. The two side fills then overwrite the north-south and east-west lines through the
		// centre. Last, the ink replaces 10 63 10, leaving the corners' material only on the four
		// corners.
		return new String[] { "fill " + (x - 1) + " " + y + " " + (z - 1) + " " + (x + 1) + " " + y + " " + (z + 1) + " " + corner,
				"fill " + x + " " + y + " " + (z - 1) + " " + x + " " + y + " " + (z + 1) + " " + side,
				"fill " + (x - 1) + " " + y + " " + z + " " + (x + 1) + " " + y + " " + z + " " + side, "set " + x + " " + y + " " + z + " " + ink };
	}

	/**
	 * Steve engraves an Automation Designator (white wool signature) on the pickaxe in slot 0, and
	 * then holds his empty slot 3.
	 */
	private static void designator(Session s) {
		s.play("join Steve 0 64 0", "give Steve IRON_PICKAXE 1 0");
		s.play(square(20, 63, 10, "REDSTONE_BLOCK", "WHITE_WOOL", "IRON_BLOCK"));
		assertTrue(s.play("rclick Steve 20 63 10 up").contains("Engraved Automation Designator"));
		// Slot 3 is empty, so later clicks are not taken as designator uses.
		s.play("hold Steve 3");
	}

	/**
	 * After the designator's cooldown, its pickaxe designates a lone iron block at 30 66 10 (or x
	 * 66 z), which then gets the obsidian of a Tranquility Obelisk: right-clicking it registers the
	 * obelisk. Steve then holds his empty slot 3 again.
	 */
	private static void designateObelisk(Session s) throws InterruptedException {
		designateObelisk(s, 30, 10);
	}

	private static void designateObelisk(Session s, int x, int z) throws InterruptedException {
		// Waits out the cooldown left by the previous pickaxe click before designating again.
		Thread.sleep(250);
		String at = x + " 66 " + z;
		assertTrue(s.play("hold Steve 0", "set " + at + " IRON_BLOCK", "rclick Steve " + at + " up").contains("Automation designated"));
		// Obsidian at y 64 and 65 under the designated iron block completes the obelisk, and its
		// fire appears at y 67.
		s.play("fill " + x + " 64 " + z + " " + x + " 65 " + z + " OBSIDIAN", "hold Steve 3");
	}

	private static final String OBELISK_FIRES = "activated a Tranquility Obelisk";

	@Test
	void redstoneSensorMakesEachDesignatedBlockRightClicked() throws Exception {
		try (Session s = new Session()) {
			designator(s);
			s.play(square(10, 63, 10, "SMOOTH_STONE", "WHITE_WOOL", "IRON_BLOCK"));
			assertTrue(s.play("rclick Steve 10 63 10 up").contains("Redstone Sensor activated."));
			designateObelisk(s);
			designateObelisk(s, 30, 14);
			// A rise from 0 to 15 at the block above the smooth-stone sensor sets off every
			// designated block.
			String out = s.play("redstone 10 64 10 0 15");
			assertTrue(out.contains("[log] Redstone " + OBELISK_FIRES), out);
			assertTrue(out.contains("[block] world 30 67 10: AIR -> FIRE"), out);
			// The first obelisk's cooldown does not refuse the second.
			assertTrue(out.contains("[block] world 30 67 14: AIR -> FIRE"), out);
		}
	}

	@Test
	void levitationPadGrantsFlightFromTheFirstStepUntilLeaving() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 0");
			s.play(square(10, 63, 10, "CLAY", "GLOWSTONE", "IRON_BLOCK"));
			assertTrue(s.play("rclick Steve 10 63 10 up").contains("Levitation activated."));
			// The may-fly flag in the state line shows the pad's flight after the first step.
			assertTrue(s.play("move Steve 12.5 64 10.5", "tick 5", "state Steve").contains(", may fly"));
			assertFalse(s.play("move Steve 30.5 64 10.5", "tick 10", "state Steve").contains(", may fly"));
		}
	}

	@Test
	void tranquilityObeliskRemovesHostileCreaturesWithinItsRadius() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 0", "fill 10 64 10 10 65 10 OBSIDIAN", "set 10 66 10 COBBLESTONE");
			assertTrue(s.play("rclick Steve 10 66 10 up").contains("[block] world 10 67 10: AIR -> FIRE"));
			// The two skeletons stand 4 and 15 blocks from the obelisk, and the cow stands 5 away.
			s.play("spawn skeleton 14 64 10", "spawn cow 15 64 10", "spawn skeleton 25 64 10", "tick 20");
			String out = s.play("kill 14 64 10", "kill 15 64 10", "kill 25 64 10");
			// The near skeleton has no drop because it has been removed. The cow is kept, being
			// not hostile, and the far skeleton lies outside the radius.
			assertFalse(out.contains("world 14 64 10"), out);
			assertTrue(out.contains("[drop] world 15 64 10: ItemStack{LEATHER"), out);
			assertTrue(out.contains("[drop] world 25 64 10: ItemStack{BONE"), out);

			// Breaking the upper obsidian ends the obelisk; the nearby player is told and the fire
			// goes out.
			out = s.play("join Alex 12 64 10", "break Steve 10 65 10", "tick 20");
			assertTrue(out.contains("[to Alex] The Void disrupts this land once more"), out);
			assertTrue(out.contains("[block] world 10 67 10: FIRE -> AIR"), out);
		}
	}

	@Test
	void altarOfJudgementRejectsARuneUntilJudgedAgain() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 0");
			s.play(square(10, 63, 10, "GLOWSTONE", "IRON_BLOCK", "COBBLESTONE"));
			String out = s.play("set 10 64 10 OAK_SIGN", "sign Steve 10 64 10 Levitation", "tick 15");
			assertTrue(out.contains("The Aether will now reject Levitation."), out);
			assertTrue(out.contains("[block] world 10 64 10: BEDROCK -> AIR"), out);
			// The judgement is saved to disabledRunes.txt as the rune's name.
			assertEquals("Levitation", Files.readString(s.dataFile("disabledRunes.txt").toPath()).trim());

			s.play(square(20, 63, 20, "CLAY", "GLOWSTONE", "IRON_BLOCK"));
			assertFalse(s.play("rclick Steve 20 63 20 up").contains("Levitation activated."));
			// Judging the same rune again lifts the rejection.
			assertTrue(s.play("set 10 64 10 OAK_SIGN", "sign Steve 10 64 10 Levitation").contains("The Aether no longer rejects Levitation."));
			assertTrue(s.play("rclick Steve 20 63 20 up").contains("Levitation activated."));
		}
	}

	@Test
	void warpZoneCarriesAPlayerToTheTopOfItsColumn() throws Exception {
		try (Session s = new Session()) {
			// A 3x3 iron ring with an empty centre at y 64, under a 5x5 stone layer at y 80.
			s.play("join Steve 0 64 0", "fill 9 64 9 11 64 11 IRON_BLOCK", "set 10 64 10 AIR", "fill 8 80 8 12 80 12 STONE");
			String out = s.play("rclick Steve 10 63 10 up", "tick 50");
			assertTrue(out.contains("[block] world 9 82 9: AIR -> IRON_BLOCK"), out);
			out = s.play("move Steve 10.5 64 10.5", "tick 120", "state Steve", "block 9 81 9", "block 9 82 9");
			assertTrue(out.contains("Steve at world 10.5 80.5 10.5"), out);
			// The teardown clears the rings of ink it built at the top.
			assertTrue(out.contains("9 81 9 is minecraft:air") && out.contains("9 82 9 is minecraft:air"), out);
		}
	}

	@Test
	void sensorsAnswerOnlyTheirOwnRedstoneEdges() throws Exception {
		try (Session s = new Session()) {
			designator(s);
			s.play(square(10, 63, 10, "SMOOTH_STONE", "WHITE_WOOL", "IRON_BLOCK"));
			s.play(square(10, 63, 20, "SLIME_BLOCK", "WHITE_WOOL", "IRON_BLOCK"));
			s.play("rclick Steve 10 63 10 up", "rclick Steve 10 63 20 up");
			designateObelisk(s);
			// Neither a fall at the smooth-stone sensor nor a rise from 7 to 15 at the
			// slime-cornered one fires the obelisk.
			assertFalse(s.play("redstone 10 64 10 15 0", "redstone 10 64 20 7 15").contains(OBELISK_FIRES));
			// A fall from 15 to 0 at the slime-cornered sensor is its own edge, so it fires.
			assertTrue(s.play("redstone 10 64 20 15 0").contains("[log] Redstone " + OBELISK_FIRES));
		}
	}

	@Test
	void damageSensorFiresWhenDugAndStopsExplosionsAtItsBlock() throws Exception {
		try (Session s = new Session()) {
			designator(s);
			// The Damage Sensor Designator (93) on a second pickaxe: 5x5, signature blocks two out.
			s.play("give Steve IRON_PICKAXE 1 1", "hold Steve 1", "fill 18 63 18 22 63 22 WHITE_WOOL");
			s.play(square(20, 63, 20, "COBBLESTONE", "IRON_ORE", "IRON_BLOCK"));
			assertTrue(s.play("rclick Steve 20 63 20 up").contains("Engraved Damage Sensor Designator"));
			Thread.sleep(250);
			assertTrue(s.play("set 40 64 10 STONE", "rclick Steve 40 64 10 up").contains("Added a new Damage Sensor."));
			designateObelisk(s);
			// The obelisks stand 10 and 30 blocks from the sensor block at 40 64 10.
			designateObelisk(s, 70, 10);

			// An explosion centred on the sensor block is stopped, while one four blocks away goes
			// ahead.
			assertFalse(s.play("explode 40 64 10 2").contains("[world] explosion"));
			assertTrue(s.play("explode 44 64 10 1").contains("[world] explosion"));
			// Starting to dig the block with a left click already counts as damage.
			String out = s.play("lclick Steve 40 64 10 up");
			assertTrue(out.contains("[log] Steve " + OBELISK_FIRES), out);
			// On stone (tier 0) it reaches 16 blocks, as on the weakest ink, not the obelisk 30 away.
			assertFalse(out.contains("70 67 10"), out);
		}
	}

	@Test
	void blockSensorFiresOnChangesAboveItUntilItIsBroken() throws Exception {
		try (Session s = new Session()) {
			designator(s);
			s.play(square(10, 63, 10, "MOSSY_COBBLESTONE", "WHITE_WOOL", "IRON_BLOCK"));
			s.play("rclick Steve 10 63 10 up", "set 11 66 11 DIRT", "set 12 66 10 DIRT");
			designateObelisk(s);
			// 12 66 10 lies outside the rune's 3x3 column, unlike 11 66 11.
			assertFalse(s.play("break Steve 12 66 10").contains(OBELISK_FIRES));
			assertTrue(s.play("break Steve 11 66 11").contains("[log] Steve " + OBELISK_FIRES));
			assertTrue(s.play("break Steve 10 63 10").contains("Block Sensor destroyed."));
			// The obelisk stands, so a second firing would be told of the magic already there.
			assertFalse(s.play("set 10 64 10 DIRT", "break Steve 10 64 10").contains("magic here"));
		}
	}

	@Test
	void forceFieldPushesAllButTheKeyHolderAndUnseatsRidersInsideIt() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 10 64 10", "join Alex 0 64 0", "give Steve STICK");
			s.play(square(10, 63, 10, "CLAY", "IRON_BLOCK", "COBBLESTONE"));
			assertTrue(s.play("rclick Steve 10 63 10 up").contains("Force Field activated."));
			// Steve, who activated the field and holds the stick, stands 7 blocks in and is not
			// pushed.
			assertFalse(s.play("move Steve 17.5 64 10.5", "tick 2", "state Steve").contains("velocity"));
			assertTrue(s.play("move Alex 17.5 64 11.5", "tick 2", "state Alex").contains(", velocity 0.4"));

			s.play("spawn oak_boat 40 64 30", "ride Alex 40 64 30");
			// At 40 64 20 the boat is outside the field, so Alex still rides it.
			assertTrue(s.play("move Alex 40 64 20", "tick 2", "state Alex").contains("riding oak_boat"));
			assertFalse(s.play("move Alex 16 64 10", "tick 2", "state Alex").contains("riding"));
		}
	}

	@Test
	void acceleratorAndPressureSensorKeepTheirStrengthAndSignatureOverARestart() throws Exception {
		Session s = new Session();
		try {
			designator(s);
			s.play(square(10, 63, 10, "CLAY", "REDSTONE_BLOCK", "COBBLESTONE"));
			s.play("rclick Steve 10 63 10 up", "set 13 64 10 REDSTONE_TORCH");
			// The exact velocity string ties the push strength to the redstone torch beside the
			// pad.
			String pushed = "Setting Velocity 0.9799996892731978,0.182,";
			assertTrue(s.play("move Steve 10.5 64 10.5").contains(pushed));

			// Pressure sensors: cobblestone ink reaches 16 blocks, iron 64; the target is 20 away.
			s.play(square(50, 63, 10, "OAK_PLANKS", "WHITE_WOOL", "COBBLESTONE"));
			s.play("rclick Steve 50 63 10 up");
			designateObelisk(s);
			s.play(square(10, 63, 30, "OAK_PLANKS", "WHITE_WOOL", "IRON_BLOCK"));
			assertTrue(s.play("rclick Steve 10 63 30 up").contains("Pressure Sensor activated."));
			// Cobblestone ink's 16 blocks fall short of the obelisk 20 away.
			assertFalse(s.play("move Steve 50.5 64 10.5", "tick 2").contains(OBELISK_FIRES));

			s = s.restart();
			// After the restart the accelerator pushes with the same velocity, so its strength was
			// saved.
			assertTrue(s.play("join Steve 0 64 0", "move Steve 10.5 64 10.5").contains(pushed));
			// The iron-ink sensor and the designated obelisk both survive the restart.
			assertTrue(s.play("move Steve 10.5 64 30.5", "tick 2").contains("[log] Steve " + OBELISK_FIRES));
		} finally {
			s.close();
		}
	}

	/** Another plug-in's listener that cancels every rune pad entry. */
	public static class PadEntryCanceller implements org.bukkit.event.Listener {
		@org.bukkit.event.EventHandler
		public void on(org.bukkit.event.Event e) {
			// The event is matched by name rather than by class, then cancelled through
			// Cancellable.
			if (e.getEventName().equals("RunePadEnterEvent")) {
				((org.bukkit.event.Cancellable) e).setCancelled(true);
			}
		}
	}

	@Test
	void aCancelledPadEntryGrantsNoFlight() throws Exception {
		try (Session s = new Session()) {
			s.server.getPluginManager().registerEvents(new PadEntryCanceller(), null);
			s.play("join Steve 0 64 0");
			s.play(square(10, 63, 10, "CLAY", "GLOWSTONE", "IRON_BLOCK"));
			assertTrue(s.play("rclick Steve 10 63 10 up").contains("Levitation activated."));
			// The pad still activates, but the cancelled entry withholds flight.
			assertFalse(s.play("move Steve 12.5 64 10.5", "tick 5", "state Steve").contains(", may fly"));
		}
	}
}
