/*
 * Tests for smaller event handlers: chat from a player who has left, the glowing flag dropped when
 * a player rejoins, squid drops near a placed obelisk, islands lifting players, a genesis world
 * reopened empty, and changes of held slot. Some sessions start with a config that turns debug on,
 * so the plug-in's log lines reach players as chat and can be checked in the output.
 */
package net.zallazo.llama.runecraft;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** J26 smaller handlers, and the held-slot part of J19. */
class SmallerHandlersTest {

	@Test
	void chatLeavingAndSquidsNearPlacedRunes() throws Exception {
		// Players given runecraft.debug see the plug-in's log.
		try (Session s = Session.withDataFile("config.yml", "permissions:\n  debug: true\n")) {
			s.play("join Steve 0 64 0", "join Alex 2 64 2");
			s.server.getPlayer("Alex").setGlowing(true);
			String out = s.play("quit Alex", "chat Alex hello");
			// The expected text has no space after the closing parenthesis, so it must match the
			// printed message exactly.
			assertTrue(out.contains("[to Steve] The player speaking (Alex)is not in a registered world."), out);
			// Alex glowed before quitting, and after rejoining the state line must not show it.
			assertFalse(s.play("join Alex 2 64 2", "state Alex").contains("glowing"));

			// The iron-on-obsidian column is an obelisk; a squid two blocks from it drops nothing,
			// while one fifteen blocks away drops its ink sac.
			s.play("set 5 64 5 OBSIDIAN", "set 5 65 5 OBSIDIAN", "set 5 66 5 IRON_BLOCK", "rclick Steve 5 66 5 up");
			out = s.play("spawn squid 7 64 5", "kill 7 64 5", "spawn squid 20 64 5", "kill 20 64 5");
			assertFalse(out.contains("[drop] world 7 64 5"), out);
			assertTrue(out.contains("[drop] world 20 64 5: ItemStack{INK_SAC x 1}"), out);
		}
	}

	@Test
	void aPlayerWhoLeftIsNotTakenAlongByAnIslandTillBack() throws Exception {
		try (Session s = new Session()) {
			// Alex rejoins before the island rises but bob stays away, so only alex may be
			// carried.
			s.play("join steve 0 64 4", "join alex 2 64 2", "join bob -2 64 -2", "quit alex", "quit bob", "join alex 2 64 2");
			s.play(PadsAndSensorsTest.square(0, 63, 0, "IRON_BLOCK", "COBBLESTONE", "GRASS_BLOCK"));
			String lifted = s.play("set 0 64 0 COBBLESTONE", "rclick steve 0 64 0 up", "tick 150", "join bob -2 64 -2", "state alex", "state bob");
			// Alex ends up at height 96, and bob, rejoining after 150 ticks, gets no message and
			// is not flying.
			assertTrue(lifted.contains("[player] alex at world 2.0 96.") && !lifted.contains("[to bob]") && !lifted.contains("flying"), lifted);
		}
	}

	@Test
	void aGenesisWorldIsReopenedEmpty() throws Exception {
		File dir = Files.createTempDirectory("runecraft").toFile();
		File folder = new File(dir, "RunecraftGenesis_Steve");
		folder.mkdirs();
		// The world folder holds only an Environment file, and the block read from that world must
		// be air.
		Files.writeString(new File(folder, "Environment").toPath(), "NORMAL");
		try (Session s = new Session(dir)) {
			assertTrue(s.play("block 0 63 0 RunecraftGenesis_Steve").contains("is minecraft:air"));
		}
	}

	@Test
	void changingTheHeldSlotHandsOnTheSlotsRunes() throws Exception {
		try (Session s = Session.withDataFile("config.yml", "permissions:\n  debug: true\n")) {
			s.play("join Steve 0 64 0", "give Steve DIAMOND_SWORD 1 1", "lore Steve 1 §6Inheritance", "give Steve STONE 1 2");
			String out = s.play("hold Steve 1", "hold Steve 2");
			// The held slot starts at the empty slot 0, which is why the first change is from AIR
			// with 0 runes.
			assertTrue(out.contains("Held item changed from AIR (0 runes) to DIAMOND_SWORD (1 runes)."), out);
			assertTrue(out.contains("Held item changed from DIAMOND_SWORD (1 runes) to STONE (0 runes)."), out);
		}
	}
}
