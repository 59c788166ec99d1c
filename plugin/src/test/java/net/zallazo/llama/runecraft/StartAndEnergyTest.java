/*
 * Tests of starting and stopping the plug-in and of runic energy. Several tests call restart on
 * their Session, which shuts the server down and starts a new one on the same folder, so the
 * config, the world id and the saved runes and energy must come back from disk. Those tests hold
 * the session in a plain variable and close whichever one is current in a finally block. The last
 * test calls Energy directly on a world block, with no rune activation involved.
 */
package net.zallazo.llama.runecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.Tiers;
import net.zallazo.llama.runecraft.util.WorldXYZ;

/** J1 start and stop, J25 runic energy. */
class StartAndEnergyTest {

	/** A Tranquility Obelisk: iron ink on two obsidian blocks. */
	private static final String[] OBELISK = { "set 5 64 5 OBSIDIAN", "set 5 65 5 OBSIDIAN", "set 5 66 5 IRON_BLOCK" };

	/** An Inheritance pattern (bookshelf corners, chest sides, iron ink at 5 64 5). */
	private static final String[] INHERITANCE = PadsAndSensorsTest.square(5, 64, 5, "BOOKSHELF", "CHEST", "IRON_BLOCK");

	@Test
	void startWritesItsDefaultsAndARestartBringsBackAPlacedRune() throws Exception {
		// Restart returns a new Session, so try-with-resources cannot be used; the finally block
		// closes the current one.
		Session s = new Session();
		try {
			s.play("join Steve 0 64 0");
			// The permission defaults are set on the first tick, so a player without op may use runes.
			String out = s.play(OBELISK);
			assertTrue(s.play("rclick Steve 5 66 5 up").contains("Tranquility Obelisk activated."), out);
			String config = Files.readString(s.dataFile("config.yml").toPath());
			// The config file is written with its defaults on start, even though the test never
			// supplied one.
			assertTrue(config.contains("runes: true") && config.contains("compass-old-north: false"), config);
			assertTrue(new File(s.dir, "world/world.id").exists());

			s = s.restart();
			// After the restart, the skeleton two blocks from the obelisk drops nothing and the
			// one 35 blocks away drops loot, which shows the obelisk was loaded again. The 20
			// ticks give the loaded obelisk time to act.
			out = s.play("join Steve 0 64 0", "spawn skeleton 7 64 5", "spawn skeleton 40 64 5", "tick 20", "kill 7 64 5", "kill 40 64 5");
			assertFalse(out.contains("[drop] world 7 64 5"), out);
			assertTrue(out.contains("[drop] world 40 64 5"), out);
		} finally {
			s.close();
		}
	}

	@Test
	void runesTurnedOffInTheConfigAreRefused() throws Exception {
		try (Session s = Session.withDataFile("config.yml", "permissions:\n  runes: false\n")) {
			// Being op does not override runes switched off in the config.
			s.play("join Steve 0 64 0", "op Steve");
			s.play(OBELISK);
			assertFalse(s.play("rclick Steve 5 66 5 up").contains("activated"));
		}
	}

	@Test
	void energyIsGainedFromAPatternAndAChestAndKeptOverARestart() throws Exception {
		Session s = new Session();
		try {
			s.play("join Steve 0 64 0", "give Steve DIAMOND_SWORD 1 0", "give Steve DIAMOND 5 1");
			s.play(INHERITANCE);
			// The diamonds go into a chest of the pattern.
			s.play("rclick Steve 5 64 4 up", "click Steve 28", "close Steve");
			// Activating the pattern gives two energy messages, checked separately, and the second
			// total is the one kept.
			String out = s.play("rclick Steve 5 64 5 up");
			assertTrue(out.contains("Added 4,865 energy, you have 5,019 energy."), out);
			assertTrue(out.contains("Added 1,481 energy, you have 6,346 energy."), out);

			s = s.restart();
			out = s.play("join Steve 0 64 0", "state Steve");
			// After the restart the energy bar still shows the stored amount.
			assertTrue(out.contains("bar: Runic Energy: 6 DIAMOND (0.34"), out);
		} finally {
			s.close();
		}
	}

	@Test
	void aBurntItemGivesItsEnergyToThePlayerNearby() throws Exception {
		try (Session s = new Session()) {
			s.play("join Steve 0 64 0", "set 0 64 0 FIRE", "give Steve GOLD_INGOT 1 0");
			// The gold ingot is dropped onto fire, and within five ticks it burns and its energy
			// goes to Steve.
			String out = s.play("drop Steve", "tick 5");
			assertTrue(out.contains("Added 512 energy, you have 512 energy."), out);
		}
	}

	@Test
	void aDummyConsumesABlockWithoutGainingEnergy() throws Exception {
		try (Session s = new Session()) {
			// The energy registry is filled by hand because Energy is called directly here,
			// outside any rune activation.
			new Tiers().initializeEnergyRegistry();
			World world = s.server.getWorld("world");
			world.getBlockAt(1, 70, 1).setType(Material.GOLD_BLOCK);
			WorldXYZ at = new WorldXYZ(world, 1, 70, 1);
			// A dummy entity gains 0 energy, yet the gold block is still replaced by the given
			// AIR.
			assertEquals(0f, Energy.consumeBlock(new RuneDummy(at, "Redstone"), at, Material.AIR));
			assertEquals(Material.AIR, world.getBlockAt(1, 70, 1).getType());
		}
	}
}
