package net.zallazo.llama.runecraft;

import static net.zallazo.llama.runecraft.util.RuneMaterial.*;
import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Lightable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.zallazo.llama.runecraft.util.RuneDimension;
import standin.Actions;
import standin.StandInServer;

/**
 * The template rules of RunecraftParser.runeDetection, read around 0 100 0 of a stand-in world. Each
 * template starts with its length (x) and width (z); cells run along x, then wrap to the next z.
 */
@SuppressWarnings("rawtypes")
class RunecraftParserTest {
	private static final RuneDimension D1 = RuneDimension.D1, D3 = RuneDimension.D3, D5 = RuneDimension.D5;
	private static StandInServer server;
	private static World world;
	private static RuneWorld runeWorld;
	private static RuneEntity bob;

	@BeforeAll
	static void start() throws Exception {
		// One server serves every test in the class; clear() resets the blocks between them.
		server = new StandInServer(Files.createTempDirectory("runecraft").toFile());
		server.loadPlugin(RunecraftParserTest.class.getClassLoader());
		new Actions(server).run("join bob 0 65 0");
		// Slot 39 is the helmet slot, so bob wears it; toolRulesOfBeginTemplate relies on that.
		new Actions(server).run("give bob DIAMOND_HELMET 1 39");
		world = server.getWorld("world");
		runeWorld = RuneWorld.wrap(world);
		bob = RunecraftPlayer.wrap(server.getPlayer("bob"));
	}

	@AfterAll
	static void stop() {
		server.shutdown();
	}

	@BeforeEach
	void clear() {
		// Covers a D5 template around 0 100 0 and two layers above and below it.
		for (int x = -2; x <= 2; x++)
			for (int y = 98; y <= 102; y++)
				for (int z = -2; z <= 2; z++)
					world.getBlockAt(x, y, z).setType(AIR);
	}

	/** Sets blocks along x from x0 at the height y and z. */
	private static void row(int x0, int y, int z, Material... blocks) {
		for (int i = 0; i < blocks.length; i++)
			world.getBlockAt(x0 + i, y, z).setType(blocks[i]);
	}

	private static Material detect(Enum... template) {
		// Every template is anchored at 0 100 0: a D3 row spans x -1..1, a D5 row x -2..2.
		return RunecraftParser.runeDetection(template, runeWorld, 0, 100, 0);
	}

	private static Material detect(Material tool, RuneEntity player, Enum... template) {
		return RunecraftParser.runeDetection(template, runeWorld, 0, 100, 0, tool, player);
	}

	@Test
	void inkSignatureAndLiteralCells() {
		Enum[] rune = { D3, D1, STONE, INK, SIGNATURE };
		row(-1, 100, 0, STONE, IRON_BLOCK, WHITE_WOOL);
		assertEquals(IRON_BLOCK, detect(rune));
		row(1, 100, 0, IRON_BLOCK); // the signature may not be the ink
		assertEquals(AIR, detect(rune));
		row(-1, 100, 0, COBBLESTONE, IRON_BLOCK, WHITE_WOOL); // a literal is matched exactly
		assertEquals(AIR, detect(rune));
		row(-1, 100, 0, STONE, DIRT); // a tier zero block is no ink
		assertEquals(AIR, detect(rune));

		row(-1, 100, 0, IRON_BLOCK, STONE, IRON_BLOCK); // every ink cell holds the first ink
		assertEquals(IRON_BLOCK, detect(D3, D1, INK, ANY, INK));
		row(1, 100, 0, GOLD_BLOCK);
		assertEquals(AIR, detect(D3, D1, INK, ANY, INK));

		// Without ink the last literal is the result; trapped chests and signs read as their plain kinds.
		row(-1, 100, 0, TRAPPED_CHEST, GLASS, OAK_SIGN);
		assertEquals(OAK_WALL_SIGN, detect(D3, D1, CHEST, ANY, OAK_WALL_SIGN));
	}

	@Test
	void kindCells() {
		Enum[] kinds = { D5, D1, TIER_ZERO, AIR_OR_SNOW, WOOL, GENESIS_BLOCK, INK };
		row(-2, 100, 0, DIRT, SNOW, RED_WOOL, EMERALD_BLOCK, IRON_BLOCK);
		assertEquals(IRON_BLOCK, detect(kinds));
		// Replaces each of the first four cells with cobblestone in turn, then restores it; any
		// one swap breaks the match.
		for (int x = -2; x <= 1; x++) {
			Material kept = world.getBlockAt(x, 100, 0).getType();
			row(x, 100, 0, COBBLESTONE);
			assertEquals(AIR, detect(kinds), "cobblestone in cell " + x);
			row(x, 100, 0, kept);
		}

		Enum[] torches = { D3, D1, REDSTONE_TORCH_ON, REDSTONE_TORCH_OFF, INK };
		row(-1, 100, 0, REDSTONE_TORCH, REDSTONE_TORCH, IRON_BLOCK);
		Block off = world.getBlockAt(0, 100, 0);
		Lightable unlit = (Lightable) off.getBlockData();
		// The torch at x 0 is unlit, so only ON followed by OFF matches.
		unlit.setLit(false);
		off.setBlockData(unlit);
		assertEquals(IRON_BLOCK, detect(torches));
		assertEquals(AIR, detect(D3, D1, REDSTONE_TORCH_OFF, REDSTONE_TORCH_ON, INK));
	}

	@Test
	void cursorMovesAndLayers() {
		// Rows run west to east, then north to south: the third cell is the north-east corner.
		row(1, 100, -1, IRON_BLOCK);
		assertEquals(IRON_BLOCK, detect(D3, D3, ANY, ANY, INK));
		row(1, 100, -1, AIR);
		row(-1, 100, 1, IRON_BLOCK);
		assertEquals(AIR, detect(D3, D3, ANY, ANY, INK));

		// MOVE_UP and MOVE_DOWN change the layer; RETURN_TO_START keeps it.
		row(0, 101, 0, IRON_BLOCK);
		row(0, 99, 0, STONE);
		// The ink is read at y 101; after two moves down, RETURN_TO_START stays on y 99 for the
		// stone.
		assertEquals(IRON_BLOCK, detect(D1, D1, MOVE_UP, INK, MOVE_DOWN, MOVE_DOWN, RETURN_TO_START, STONE));

		// A new layer size applies from RETURN_TO_START on: a 3x3 of stone below the ink.
		row(0, 100, 0, IRON_BLOCK);
		for (int z = -1; z <= 1; z++)
			row(-1, 99, z, STONE, STONE, STONE);
		// A 1x1 ink cell, then a 3x3 layer of stone one below, read from its north-west corner.
		Enum[] pyramid = { D1, D1, INK, NEW_LAYER_DIMENSION, D3, D3, RETURN_TO_START, MOVE_DOWN,
				STONE, STONE, STONE, STONE, STONE, STONE, STONE, STONE, STONE };
		assertEquals(IRON_BLOCK, detect(pyramid));
		row(1, 99, 1, DIRT);
		assertEquals(AIR, detect(pyramid));

		// The first two entries must be sizes.
		assertThrows(IllegalArgumentException.class, () -> detect(STONE, D1, INK));
	}

	@Test
	void repetitionEndsTheScanWithTheResultSoFar() {
		row(-1, 100, 0, IRON_BLOCK, STONE, COBBLESTONE);
		// The mark ends the scan, so the cobblestone at x 1 is never compared.
		assertEquals(IRON_BLOCK, detect(D3, D1, INK, START_REPETITION, STONE, STONE));
		assertEquals(AIR, detect(D3, D1, INK, STONE, STONE));
		// Cells before the mark must still match: STONE fails against the iron at x -1.
		assertEquals(AIR, detect(D3, D1, STONE, START_REPETITION, INK, INK));
	}

	@Test
	void toolRulesOfBeginTemplate() {
		row(0, 100, 0, IRON_BLOCK);
		Enum[] pick = { D1, D1, SPECIFICTOOL, DIAMOND_PICKAXE, BEGINTEMPLATE, INK };
		assertEquals(IRON_BLOCK, detect(DIAMOND_PICKAXE, bob, pick));
		assertEquals(AIR, detect(STICK, bob, pick));
		// With no player the tool rules are skipped.
		assertEquals(IRON_BLOCK, detect(STICK, null, pick)); // no player waives the rules
		assertEquals(IRON_BLOCK, detect(STICK, bob, D1, D1, SPECIFICTOOL, DIAMOND_HELMET, BEGINTEMPLATE, INK)); // worn

		Enum[] noStick = { D1, D1, ITEM_ACTIVATION, INK, FORBID_ITEM, STICK, BEGINTEMPLATE, INK };
		assertEquals(IRON_BLOCK, detect(DIAMOND_PICKAXE, bob, noStick));
		assertEquals(AIR, detect(STICK, bob, noStick));

		Enum[] item = { D1, D1, ITEM_ACTIVATION, ITEM, BEGINTEMPLATE, INK };
		Enum[] block = { D1, D1, ITEM_ACTIVATION, BLOCK, BEGINTEMPLATE, INK };
		assertEquals(IRON_BLOCK, detect(STICK, bob, item));
		assertEquals(AIR, detect(COBBLESTONE, bob, item));
		assertEquals(IRON_BLOCK, detect(COBBLESTONE, bob, block));
		assertEquals(AIR, detect(STICK, bob, block));
		// After ITEM_ACTIVATION, only ITEM or BLOCK let a held tool through.
		assertEquals(AIR, detect(STICK, bob, D1, D1, ITEM_ACTIVATION, TIER_ZERO, BEGINTEMPLATE, INK));
		assertEquals(AIR, detect(STICK, bob, D1, D1, BEGINTEMPLATE, INK)); // a player needs a rule that lets it
	}
}
