package net.zallazo.llama.runecraft.runes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.util.RuneDimension;
import net.zallazo.llama.runecraft.util.RuneMaterial;

import org.bukkit.Material;

/**
 * The registered runes: the template of every rune ID, a prototype of each rune (the class that
 * gives the rune its behaviour, its triggers, cooldown and, for wards, type), the rune names and
 * the uses (radius or range) a rune has for each tier of its ink.
 *
 * <p>A template is read by RunecraftParser.runeDetection. Entries 0 and 1 are the length (x) and
 * width (z) of a layer; the cells follow row by row, west to east, starting at the north-west
 * corner, with the clicked block in the middle of the first layer. MOVE_UP and MOVE_DOWN change
 * the layer, RETURN_TO_START goes back to the north-west corner, and NEW_LAYER_DIMENSION sets a
 * new size for the layers that follow. INK cells hold the ink, whose tier sets the rune's
 * strength; SIGNATURE cells hold the signature blocks, which may be any block but the ink (wool
 * is the usual choice, and a block of the template's own kinds should be avoided); ANY cells hold
 * anything.
 */
public class RuneRegistry {

	/** Rune IDs run from 1 to 179 */
	public static final int RUNE_ID_LIMIT = 180;

	/** The template of each rune, indexed by rune ID */
	@SuppressWarnings("rawtypes")
	public static final Enum[][] runeTemplateArray = new Enum[RUNE_ID_LIMIT][];

	/** A prototype of each rune, by rune ID, in the order they are looked for */
	public static final Map<Integer, Rune> registeredRunes = new LinkedHashMap<Integer, Rune>();

	/** The name of each rune, which is also the text of its lore line on items */
	public static final Map<Integer, String> runeIdToRuneNameTable = new HashMap<Integer, String>();

	/** By rune name: the uses (radius or range) of the rune for ink of tier 0, 1, 2, 3 and 4 */
	public static final Map<String, List<Integer>> runeUsesTable = new HashMap<String, List<Integer>>();

	// The entries of the templates
	private static final RuneDimension D1 = RuneDimension.D1, D3 = RuneDimension.D3, D5 = RuneDimension.D5, D7 = RuneDimension.D7,
			D9 = RuneDimension.D9;
	/**
	 * The short names keep each template row lined up with the block layout it describes.
	 */
	private static final RuneMaterial I = RuneMaterial.INK, S = RuneMaterial.SIGNATURE, A = RuneMaterial.ANY, T0 = RuneMaterial.TIER_ZERO,
			AS = RuneMaterial.AIR_OR_SNOW, GB = RuneMaterial.GENESIS_BLOCK, UP = RuneMaterial.MOVE_UP, DN = RuneMaterial.MOVE_DOWN,
			RS = RuneMaterial.RETURN_TO_START, NL = RuneMaterial.NEW_LAYER_DIMENSION;
	private static final Material BKS = Material.BOOKSHELF, BRK = Material.BRICKS, CHS = Material.CHEST, CLY = Material.CLAY,
			COAL = Material.COAL_BLOCK, COB = Material.COBBLESTONE, CRFT = Material.CRAFTING_TABLE, END = Material.END_STONE,
			GLD = Material.GOLD_BLOCK, GLW = Material.GLOWSTONE, HAY = Material.HAY_BLOCK, HEAD = Material.PLAYER_HEAD,
			ICE = Material.ICE, IORE = Material.IRON_ORE, IRN = Material.IRON_BLOCK, JOL = Material.JACK_O_LANTERN,
			LOG = Material.OAK_LOG, LVS = Material.OAK_LEAVES, MOS = Material.MOSSY_COBBLESTONE, NOTE = Material.NOTE_BLOCK,
			NRK = Material.NETHERRACK, OBS = Material.OBSIDIAN, PICE = Material.PACKED_ICE, PLK = Material.OAK_PLANKS,
			PMK = Material.PUMPKIN, QTZ = Material.QUARTZ_BLOCK, RSB = Material.REDSTONE_BLOCK, RSS = Material.RED_SANDSTONE,
			SBR = Material.STONE_BRICKS, SEAL = Material.SEA_LANTERN, SLM = Material.SLIME_BLOCK, SMS = Material.SMOOTH_STONE,
			SNW = Material.SNOW_BLOCK, SOUL = Material.SOUL_SAND, SPNG = Material.SPONGE, SST = Material.SANDSTONE,
			TNT = Material.TNT;

	static {
		// The rune constructors read the templates, so they are filled first.
		fillTemplates();
		// Loading RuneRegistry runs this block, so the first use of the class builds every
		// template and prototype. The PositionRune and RecallRune(String) constructors read
		// registeredRunes, so it must be filled before they run.
		registerRunes();
		// fillUses looks names up in runeIdToRuneNameTable, so it must follow registerRunes. A
		// uses entry for an unregistered ID would be stored under a null key.
		fillUses();
	}

	/**
	 * The class has no instances; everything in it is static.
	 */
	private RuneRegistry() {
	}

	/**
	 * Each template in its plainest form. Rows are listed north to south, each west to east; the
	 * comment says how to build it.
	 */
	private static void fillTemplates() {
		// Waypoint (1): flat 3x3. Ink in the middle, stone bricks on the four corners, the four
		// signature blocks north, east, south and west of the ink. Right-click the ink.
		runeTemplateArray[1] = new Enum[] {
				D3, D3,
				SBR, S, SBR,
				S, I, S,
				SBR, S, SBR };

		// Teleporter (2): flat 5x5. Ink in the middle, glowstone on its four sides, coal blocks on
		// the diagonals, and the signature blocks two blocks north, east, south and west of the ink
		// (taken when used). The other outer cells may hold anything.
		runeTemplateArray[2] = new Enum[] {
				D5, D5,
				A, A, S, A, A,
				A, COAL, GLW, COAL, A,
				S, GLW, I, GLW, S,
				A, COAL, GLW, COAL, A,
				A, A, S, A, A };

		// Faith Teleporter (5): flat 7x7 on a faith island. Ink in the middle, end stone on its four
		// sides, glowstone on the diagonals, and the signature blocks three blocks north, east,
		// south and west (they are taken when a destination is stored; clicking the rune again
		// without them flies the island there).
		runeTemplateArray[5] = new Enum[] {
				D7, D7,
				A, A, A, S, A, A, A,
				A, A, A, A, A, A, A,
				A, A, GLW, END, GLW, A, A,
				S, A, END, I, END, A, S,
				A, A, GLW, END, GLW, A, A,
				A, A, A, A, A, A, A,
				A, A, A, S, A, A, A };

		// Rubrik (12): flat 5x5 on the island; bookshelf diagonals, gold block sides, signature
		// blocks two out. Click holding a book; right-clicking a block with the written book
		// rebuilds the island on top of it, for its energy.
		runeTemplateArray[12] = new Enum[] {
				D5, D5,
				A, A, S, A, A,
				A, BKS, GLD, BKS, A,
				S, GLD, I, GLD, S,
				A, BKS, GLD, BKS, A,
				A, A, S, A, A };

		// Zeerix Chest Z (14): a 1x3x3 wall running north-south around a chest: ink north and south
		// of the chest, oak planks above and below it, oak logs on the corners. Click the chest.
		runeTemplateArray[14] = new Enum[] {
				D1, D3,
				DN,
				LOG, PLK, LOG,
				RS, UP,
				I, CHS, I,
				RS, UP,
				LOG, PLK, LOG };

		// Zeerix Chest X (15): the same wall running east-west (ink west and east of the chest).
		runeTemplateArray[15] = turned(runeTemplateArray[14]);

		// Levitation (17): flat 3x3 pad; clay corners, glowstone sides.
		runeTemplateArray[17] = new Enum[] {
				D3, D3,
				CLY, GLW, CLY,
				GLW, I, GLW,
				CLY, GLW, CLY };

		// Warp Zone (18): a ring of eight ink blocks around an open middle (as
		// Runecraft_MAIN.wz_half). Right-click the top of the block below the middle.
		runeTemplateArray[18] = new Enum[] {
				D3, D3,
				I, I, I,
				I, AS, I,
				I, I, I };

		// Tranquility Obelisk (21): a free-standing column, the ink on top of two obsidian blocks
		// with nothing beside the ink. Click the ink.
		runeTemplateArray[21] = new Enum[] {
				D3, D3,
				AS, AS, AS,
				AS, I, AS,
				AS, AS, AS,
				NL, D1, D1, RS, DN,
				OBS,
				RS, DN,
				OBS };

		// Recall (24): flat 3x3; bookshelf corners, end stone sides.
		runeTemplateArray[24] = new Enum[] {
				D3, D3,
				BKS, END, BKS,
				END, I, END,
				BKS, END, BKS };

		// True Name (25): flat 3x3; bookshelf corners, soul sand sides; drops the builder's head.
		runeTemplateArray[25] = new Enum[] {
				D3, D3,
				BKS, SOUL, BKS,
				SOUL, I, SOUL,
				BKS, SOUL, BKS };

		// Dispel (26): flat 3x3, glowstone corners, netherrack sides. Tier 1 ink strips the held
		// tool; tier 2 and up lists the placed runes nearby.
		runeTemplateArray[26] = new Enum[] {
				D3, D3,
				GLW, NRK, GLW,
				NRK, I, NRK,
				GLW, NRK, GLW };

		// Inheritance (30): flat 3x3; bookshelf corners, chest sides.
		runeTemplateArray[30] = new Enum[] {
				D3, D3,
				BKS, CHS, BKS,
				CHS, I, CHS,
				BKS, CHS, BKS };

		// Leaf Blower (31): flat 3x3; cobblestone corners, oak leaves sides.
		runeTemplateArray[31] = new Enum[] {
				D3, D3,
				COB, LVS, COB,
				LVS, I, LVS,
				COB, LVS, COB };

		// Farmer (32): flat 3x3; cobblestone corners, pumpkin sides.
		runeTemplateArray[32] = new Enum[] {
				D3, D3,
				COB, PMK, COB,
				PMK, I, PMK,
				COB, PMK, COB };

		// Advanced Transmutation (33): flat 3x3; cobblestone corners, gold block sides.
		runeTemplateArray[33] = new Enum[] {
				D3, D3,
				COB, GLD, COB,
				GLD, I, GLD,
				COB, GLD, COB };

		// Topsy Turvy (40): flat 3x3, glowstone corners, red sandstone sides; flips along Y.
		runeTemplateArray[40] = new Enum[] {
				D3, D3,
				GLW, RSS, GLW,
				RSS, I, RSS,
				GLW, RSS, GLW };

		// Power Tool (45): flat 3x3; cobblestone corners, coal block sides.
		runeTemplateArray[45] = new Enum[] {
				D3, D3,
				COB, COAL, COB,
				COAL, I, COAL,
				COB, COAL, COB };

		// Shield (46): flat 3x3; cobblestone corners, iron block sides.
		runeTemplateArray[46] = new Enum[] {
				D3, D3,
				COB, IRN, COB,
				IRN, I, IRN,
				COB, IRN, COB };

		// Frost Walker (50): flat 3x3; sandstone corners, ice sides.
		runeTemplateArray[50] = new Enum[] {
				D3, D3,
				SST, ICE, SST,
				ICE, I, ICE,
				SST, ICE, SST };

		// Greater Frost Walker (51): flat 3x3; sandstone corners, packed ice sides.
		runeTemplateArray[51] = new Enum[] {
				D3, D3,
				SST, PICE, SST,
				PICE, I, PICE,
				SST, PICE, SST };

		// Water Breathing (52): flat 3x3; sandstone corners, clay sides.
		runeTemplateArray[52] = new Enum[] {
				D3, D3,
				SST, CLY, SST,
				CLY, I, CLY,
				SST, CLY, SST };

		// Extraplanar Window (54): flat 3x3; cobblestone corners, sandstone sides.
		runeTemplateArray[54] = new Enum[] {
				D3, D3,
				COB, SST, COB,
				SST, I, SST,
				COB, SST, COB };

		// Aether Ward (60): flat 3x3; obsidian corners, glowstone sides.
		runeTemplateArray[60] = new Enum[] {
				D3, D3,
				OBS, GLW, OBS,
				GLW, I, GLW,
				OBS, GLW, OBS };

		// Void Ward (61): flat 3x3; obsidian corners, coal block sides.
		runeTemplateArray[61] = new Enum[] {
				D3, D3,
				OBS, COAL, OBS,
				COAL, I, COAL,
				OBS, COAL, OBS };

		// Tool Ward (62): flat 3x3; obsidian corners, cobblestone sides.
		runeTemplateArray[62] = new Enum[] {
				D3, D3,
				OBS, COB, OBS,
				COB, I, COB,
				OBS, COB, OBS };

		// Teleport Ward (63): flat 3x3; obsidian corners, end stone sides.
		runeTemplateArray[63] = new Enum[] {
				D3, D3,
				OBS, END, OBS,
				END, I, END,
				OBS, END, OBS };

		// Dangerous Ward (64): flat 3x3; obsidian corners, TNT sides.
		runeTemplateArray[64] = new Enum[] {
				D3, D3,
				OBS, TNT, OBS,
				TNT, I, TNT,
				OBS, TNT, OBS };

		// Target Ward (65): flat 3x3; obsidian corners, pumpkin sides.
		runeTemplateArray[65] = new Enum[] {
				D3, D3,
				OBS, PMK, OBS,
				PMK, I, PMK,
				OBS, PMK, OBS };

		// Flight Ward (66): flat 3x3; obsidian corners, soul sand sides.
		runeTemplateArray[66] = new Enum[] {
				D3, D3,
				OBS, SOUL, OBS,
				SOUL, I, SOUL,
				OBS, SOUL, OBS };

		// Torchbearer (68): flat 3x3; sandstone corners, glowstone sides.
		runeTemplateArray[68] = new Enum[] {
				D3, D3,
				SST, GLW, SST,
				GLW, I, GLW,
				SST, GLW, SST };

		// Greater Torchbearer (69): flat 3x3; sandstone corners, jack o'lantern sides.
		runeTemplateArray[69] = new Enum[] {
				D3, D3,
				SST, JOL, SST,
				JOL, I, JOL,
				SST, JOL, SST };

		// Accelerator (73): flat 3x3 pad; clay corners, redstone block sides.
		runeTemplateArray[73] = new Enum[] {
				D3, D3,
				CLY, RSB, CLY,
				RSB, I, RSB,
				CLY, RSB, CLY };

		// Bedrock Remover (75): flat 3x3; cobblestone corners, TNT sides.
		runeTemplateArray[75] = new Enum[] {
				D3, D3,
				COB, TNT, COB,
				TNT, I, TNT,
				COB, TNT, COB };

		// Spring (76): flat 3x3; bookshelf corners, ice sides.
		runeTemplateArray[76] = new Enum[] {
				D3, D3,
				BKS, ICE, BKS,
				ICE, I, ICE,
				BKS, ICE, BKS };

		// Transmutation (78): flat 3x3; cobblestone corners, redstone block sides.
		runeTemplateArray[78] = new Enum[] {
				D3, D3,
				COB, RSB, COB,
				RSB, I, RSB,
				COB, RSB, COB };

		// Salvation (79): flat 5x5 on the island; gold block diagonals, quartz sides, signature
		// blocks two north, east, south and west (they name the .faith file).
		runeTemplateArray[79] = new Enum[] {
				D5, D5,
				A, A, S, A, A,
				A, GLD, QTZ, GLD, A,
				S, QTZ, I, QTZ, S,
				A, GLD, QTZ, GLD, A,
				A, A, S, A, A };

		// Force Field (80): flat 3x3 pad; clay corners, iron block sides. The item held when it
		// is made is its key.
		runeTemplateArray[80] = new Enum[] {
				D3, D3,
				CLY, IRN, CLY,
				IRN, I, IRN,
				CLY, IRN, CLY };

		// Altar of Judgement (83): flat 3x3, glowstone corners, iron block sides; a sign on
		// the ink takes the judgement.
		runeTemplateArray[83] = new Enum[] {
				D3, D3,
				GLW, IRN, GLW,
				IRN, I, IRN,
				GLW, IRN, GLW };

		// Vertical Teleporter X (84): the teleporter in a wall running east-west; signature
		// blocks two above, two east, two below and two west.
		runeTemplateArray[84] = new Enum[] {
				D5, D1,
				DN, DN,
				A, A, S, A, A,
				RS, UP,
				A, COAL, GLW, COAL, A,
				RS, UP,
				S, GLW, I, GLW, S,
				RS, UP,
				A, COAL, GLW, COAL, A,
				RS, UP,
				A, A, S, A, A };

		// Vertical Teleporter Z (85): the same in a wall running north-south.
		runeTemplateArray[85] = turned(runeTemplateArray[84]);

		// Endurance (86): flat 3x3; sandstone corners, iron block sides.
		runeTemplateArray[86] = new Enum[] {
				D3, D3,
				SST, IRN, SST,
				IRN, I, IRN,
				SST, IRN, SST };

		// Parry (87): flat 3x3; sandstone corners, brick sides.
		runeTemplateArray[87] = new Enum[] {
				D3, D3,
				SST, BRK, SST,
				BRK, I, BRK,
				SST, BRK, SST };

		// Runic Block Designator (88): flat 3x3; a crafting table in the middle, the ink on its four sides and the
		// signature blocks on the corners. Click the middle block.
		runeTemplateArray[88] = new Enum[] {
				D3, D3,
				S, I, S,
				I, CRFT, I,
				S, I, S };

		// Redstone Sensor (89): flat 3x3; smooth stone corners, signature blocks on the sides.
		runeTemplateArray[89] = new Enum[] {
				D3, D3,
				SMS, S, SMS,
				S, I, S,
				SMS, S, SMS };

		// Automation Designator (90): flat 3x3; redstone block corners, signature blocks on the sides.
		runeTemplateArray[90] = new Enum[] {
				D3, D3,
				RSB, S, RSB,
				S, I, S,
				RSB, S, RSB };

		// Pressure Sensor (91): flat 3x3 pad; oak plank corners, signature blocks on the four sides.
		runeTemplateArray[91] = new Enum[] {
				D3, D3,
				PLK, S, PLK,
				S, I, S,
				PLK, S, PLK };

		// Damage Sensor Designator (93): flat 5x5; cobblestone diagonals, iron ore sides, signature
		// blocks two west, east, south and north of the ink.
		runeTemplateArray[93] = new Enum[] {
				D5, D5,
				A, A, S, A, A,
				A, COB, IORE, COB, A,
				S, IORE, I, IORE, S,
				A, COB, IORE, COB, A,
				A, A, S, A, A };

		// Block Sensor (94): flat 3x3; mossy cobblestone corners, signature blocks on the sides.
		runeTemplateArray[94] = new Enum[] {
				D3, D3,
				MOS, S, MOS,
				S, I, S,
				MOS, S, MOS };

		// Painbow (98): flat 3x3; oak log corners, netherrack sides.
		runeTemplateArray[98] = new Enum[] {
				D3, D3,
				LOG, NRK, LOG,
				NRK, I, NRK,
				LOG, NRK, LOG };

		// HellMaw (99): flat 3x3; oak log corners, soul sand sides.
		runeTemplateArray[99] = new Enum[] {
				D3, D3,
				LOG, SOUL, LOG,
				SOUL, I, SOUL,
				LOG, SOUL, LOG };

		// Positionbow (100): flat 3x3; oak log corners, glowstone sides.
		runeTemplateArray[100] = new Enum[] {
				D3, D3,
				LOG, GLW, LOG,
				GLW, I, GLW,
				LOG, GLW, LOG };

		// Signal Block Designator (101): flat 3x3; a note block in the middle, the ink on its four sides and the
		// signature blocks on the corners. Click the middle block.
		runeTemplateArray[101] = new Enum[] {
				D3, D3,
				S, I, S,
				I, NOTE, I,
				S, I, S };

		// Rifle (106): flat 3x3; oak log corners, TNT sides.
		runeTemplateArray[106] = new Enum[] {
				D3, D3,
				LOG, TNT, LOG,
				TNT, I, TNT,
				LOG, TNT, LOG };

		// Bow of Translocation (107): flat 3x3; oak log corners, end stone sides.
		runeTemplateArray[107] = new Enum[] {
				D3, D3,
				LOG, END, LOG,
				END, I, END,
				LOG, END, LOG };

		// Scapebow (108): flat 3x3; oak log corners, clay sides.
		runeTemplateArray[108] = new Enum[] {
				D3, D3,
				LOG, CLY, LOG,
				CLY, I, CLY,
				LOG, CLY, LOG };

		// Extraplanar Scapebow (109): flat 3x3; oak log corners, quartz sides.
		runeTemplateArray[109] = new Enum[] {
				D3, D3,
				LOG, QTZ, LOG,
				QTZ, I, QTZ,
				LOG, QTZ, LOG };

		// Topsy Turvy Z (111): flat 3x3, glowstone corners, stone brick sides; flips along Z.
		runeTemplateArray[111] = new Enum[] {
				D3, D3,
				GLW, SBR, GLW,
				SBR, I, SBR,
				GLW, SBR, GLW };

		// Topsy Turvy X (112): flat 3x3, glowstone corners, smooth stone sides; flips along X.
		runeTemplateArray[112] = new Enum[] {
				D3, D3,
				GLW, SMS, GLW,
				SMS, I, SMS,
				GLW, SMS, GLW };

		// Faith Point (116): flat 5x5. Ink in the middle, end stone on the four diagonals, a
		// signature block on each side of the ink, and each arm repeats its signature block three
		// times, two blocks out (checked by Faith.checkFaithPointSignature). Corners: anything.
		runeTemplateArray[116] = new Enum[] {
				D5, D5,
				A, S, S, S, A,
				S, END, S, END, S,
				S, S, I, S, S,
				S, END, S, END, S,
				A, S, S, S, A };

		// Permanence (118): flat 3x3; bookshelf corners, quartz sides.
		runeTemplateArray[118] = new Enum[] {
				D3, D3,
				BKS, QTZ, BKS,
				QTZ, I, QTZ,
				BKS, QTZ, BKS };

		// Pegasus (127): flat 3x3 on the island; glowstone corners, snow block sides. Click a face
		// of the ink holding a fuel block: the island moves towards that face.
		runeTemplateArray[127] = new Enum[] {
				D3, D3,
				GLW, SNW, GLW,
				SNW, I, SNW,
				GLW, SNW, GLW };

		// Absolution (134): flat 3x3; quartz corners, signature blocks on the four sides (the same
		// signature as the Salvation that saved the island).
		runeTemplateArray[134] = new Enum[] {
				D3, D3,
				QTZ, S, QTZ,
				S, I, S,
				QTZ, S, QTZ };

		// Faith (142): two layers, 3x3. The lower layer has the ink on the four sides, iron blocks
		// on the corners and a plain block (dirt, stone, grass) in the middle; the rune is the space
		// above that middle block: right-click the top of the middle block. A tiered block placed on
		// the middle lifts the island; gold ink with one fuel block beside the rune flies it.
		runeTemplateArray[142] = new Enum[] {
				D3, D3,
				A, A, A,
				A, A, A,
				A, A, A,
				RS, DN,
				IRN, I, IRN,
				I, T0, I,
				IRN, I, IRN };

		// Doubt (143): as Faith, with coal blocks on the corners of the lower layer.
		runeTemplateArray[143] = new Enum[] {
				D3, D3,
				A, A, A,
				A, A, A,
				A, A, A,
				RS, DN,
				COAL, I, COAL,
				I, T0, I,
				COAL, I, COAL };

		// Wrencher (144): flat 3x3, glowstone corners, cobblestone sides; the clicked face sets
		// the direction the island's record is nudged.
		runeTemplateArray[144] = new Enum[] {
				D3, D3,
				GLW, COB, GLW,
				COB, I, COB,
				GLW, COB, GLW };

		// Shell (145): 3x3x3. Middle layer: ink in the middle, glowstone corners, air on the four
		// sides. Layers above and below: glowstone corners and middle, and the shell material on
		// the four sides (all eight of the same block). Click the ink through a side gap.
		runeTemplateArray[145] = new Enum[] {
				D3, D3,
				DN,
				GLW, A, GLW,
				A, GLW, A,
				GLW, A, GLW,
				RS, UP,
				GLW, AS, GLW,
				AS, I, AS,
				GLW, AS, GLW,
				RS, UP,
				GLW, A, GLW,
				A, GLW, A,
				GLW, A, GLW };

		// Mound (146): flat 3x3, glowstone corners, mossy cobblestone sides.
		runeTemplateArray[146] = new Enum[] {
				D3, D3,
				GLW, MOS, GLW,
				MOS, I, MOS,
				GLW, MOS, GLW };

		// Genesis (147): the ink (clay: overworld, netherrack: nether, end stone: end) on top of a
		// four-layer pyramid of iron, gold, emerald or diamond blocks: 3x3, 5x5, 7x7 and 9x9
		// going down. Click the ink.
		runeTemplateArray[147] = new Enum[] {
				D1, D1,
				I,
				NL, D3, D3, RS, DN,
				GB, GB, GB,
				GB, GB, GB,
				GB, GB, GB,
				NL, D5, D5, RS, DN,
				GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB,
				NL, D7, D7, RS, DN,
				GB, GB, GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB, GB, GB,
				NL, D9, D9, RS, DN,
				GB, GB, GB, GB, GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB, GB, GB, GB, GB,
				GB, GB, GB, GB, GB, GB, GB, GB, GB };

		// Hidden Block Designator (148): flat 3x3; a sponge in the middle, the ink on its four sides and the
		// signature blocks on the corners. Click the middle block.
		runeTemplateArray[148] = new Enum[] {
				D3, D3,
				S, I, S,
				I, SPNG, I,
				S, I, S };

		// Vertical Waypoint X (149): the waypoint stood up in a wall running east-west. Ink in the
		// middle, stone bricks on the corners, signature blocks above, east, below and west.
		runeTemplateArray[149] = new Enum[] {
				D3, D1,
				DN,
				SBR, S, SBR,
				RS, UP,
				S, I, S,
				RS, UP,
				SBR, S, SBR };

		// Vertical Waypoint Z (150): the same in a wall running north-south; signature blocks
		// above, south, below and north.
		runeTemplateArray[150] = turned(runeTemplateArray[149]);

		// Vertical Faith Point X (151): the faith point in a wall running east-west.
		runeTemplateArray[151] = new Enum[] {
				D5, D1,
				DN, DN,
				A, S, S, S, A,
				RS, UP,
				S, END, S, END, S,
				RS, UP,
				S, S, I, S, S,
				RS, UP,
				S, END, S, END, S,
				RS, UP,
				A, S, S, S, A };

		// Vertical Faith Point Z (152): the faith point in a wall running north-south.
		runeTemplateArray[152] = turned(runeTemplateArray[151]);

		// Sticky Redstone Sensor (161): flat 3x3; slime block corners, signature blocks on the sides.
		runeTemplateArray[161] = new Enum[] {
				D3, D3,
				SLM, S, SLM,
				S, I, S,
				SLM, S, SLM };

		// Reality Anchor (165): flat 3x3; a sea lantern in the middle, the ink on its four sides and
		// the signature blocks on the corners. More anchors of the same signature mark the bounds of
		// its box. Click the sea lantern.
		runeTemplateArray[165] = new Enum[] {
				D3, D3,
				S, I, S,
				I, SEAL, I,
				S, I, S };

		// Redemption (167): flat 5x5; gold block diagonals, iron block sides, signature blocks
		// two out as for Salvation.
		runeTemplateArray[167] = new Enum[] {
				D5, D5,
				A, A, S, A, A,
				A, GLD, IRN, GLD, A,
				S, IRN, I, IRN, S,
				A, GLD, IRN, GLD, A,
				A, A, S, A, A };

		// Raised Waypoint (168): a waypoint whose ink is two blocks high. The lower ink has bricks
		// on its corners and the signature blocks on its four sides; click the upper ink.
		runeTemplateArray[168] = new Enum[] {
				D1, D1,
				I,
				NL, D3, D3, RS, DN,
				BRK, S, BRK,
				S, I, S,
				BRK, S, BRK };

		// Vertical Faith Teleporter X (171): the faith teleporter in a wall running east-west;
		// signature blocks three above, east, below and west.
		runeTemplateArray[171] = new Enum[] {
				D7, D1,
				DN, DN, DN,
				A, A, A, S, A, A, A,
				RS, UP,
				A, A, A, A, A, A, A,
				RS, UP,
				A, A, GLW, END, GLW, A, A,
				RS, UP,
				S, A, END, I, END, A, S,
				RS, UP,
				A, A, GLW, END, GLW, A, A,
				RS, UP,
				A, A, A, A, A, A, A,
				RS, UP,
				A, A, A, S, A, A, A };

		// Vertical Faith Teleporter Z (172): the same in a wall running north-south.
		runeTemplateArray[172] = turned(runeTemplateArray[171]);

		// Buddy Marker (173): flat 3x3; oak log corners, jack o'lantern sides.
		runeTemplateArray[173] = new Enum[] {
				D3, D3,
				LOG, JOL, LOG,
				JOL, I, JOL,
				LOG, JOL, LOG };

		// Greater Buddy Marker (174): flat 3x3; oak log corners, gold block sides.
		runeTemplateArray[174] = new Enum[] {
				D3, D3,
				LOG, GLD, LOG,
				GLD, I, GLD,
				LOG, GLD, LOG };

		// True Name Altar (175): flat 3x3, ink in the middle, glowstone corners, gold block sides,
		// and a player head on the ink. Click the ink from a side while wearing the True Name.
		runeTemplateArray[175] = new Enum[] {
				D3, D3,
				GLW, GLD, GLW,
				GLD, I, GLD,
				GLW, GLD, GLW,
				NL, D1, D1, RS, UP,
				HEAD };

		// World Seed (179): flat 3x3; a hay bale in the middle, the ink on its four sides and the
		// signature blocks on the four corners (the same as its Reality Anchor's). Click the hay bale.
		runeTemplateArray[179] = new Enum[] {
				D3, D3,
				S, I, S,
				I, HAY, I,
				S, I, S };
	}

	/**
	 * The prototypes. A built rune is fired by what getRuneAction in Runecraft_MAIN does for its
	 * ID or kind; held item runes (ToolRune and its subclasses) are engraved on the held item
	 * when their pattern is right-clicked, and then answer to their triggers.
	 */
	private static void registerRunes() {
		final ActionType RIGHTCLICK = ActionType.TP_RIGHTCLICK;
		final ActionType RIGHTCLICKAIR = ActionType.TP_RIGHTCLICKAIR;
		final ActionType[] ARROWHIT = { ActionType.TP_ARROWHIT };
		// Rune.use pokes only for a trigger in the set, so it never pokes a rune whose set is
		// empty.
		final ActionType[] NO_TRIGGER = {};

		// Waypoints, faith points and the True Name Altar
		register(new Rune(1, "Waypoint", RIGHTCLICK, "A waypoint opens."), false, 200);
		// Each vertical variant needs its own ID because its turned template is a separate entry
		// in runeTemplateArray.
		register(new Rune(149, "Vertical Waypoint X", RIGHTCLICK, "A waypoint opens."), false, 200);
		register(new Rune(150, "Vertical Waypoint Z", RIGHTCLICK, "A waypoint opens."), false, 200);
		register(new Rune(168, "Raised Waypoint", RIGHTCLICK, "A waypoint opens."), false, 200);
		register(new Rune(116, "Faith Point", RIGHTCLICK, "A faith point opens."), false, 200);
		register(new Rune(151, "Vertical Faith Point X", RIGHTCLICK, "A faith point opens."), false, 200);
		register(new Rune(152, "Vertical Faith Point Z", RIGHTCLICK, "A faith point opens."), false, 200);
		register(new Rune(175, "True Name Altar", RIGHTCLICK, "The altar takes the True Name."), false, 200);

		// Teleporters: the signature blocks are taken for the trip
		register(positionRune(2, "Teleporter", "Teleports to the waypoint of its signature."), true, 1000);
		register(positionRune(84, "Vertical Teleporter X", "Teleports to the waypoint of its signature."), true, 1000);
		register(positionRune(85, "Vertical Teleporter Z", "Teleports to the waypoint of its signature."), true, 1000);

		// Faith and its verbs. Faith, Doubt and Rubrik clear their blocks without granting energy.
		register(new Rune(142, "Faith", RIGHTCLICK, "The land around becomes a faith island."), false, 1000);
		register(new Rune(143, "Doubt", RIGHTCLICK, "The faith island is let go."), false, 1000);
		register(new Rune(127, "Pegasus", RIGHTCLICK, "The faith island flies."), false, 1000);
		register(new Rune(144, "Wrencher", RIGHTCLICK, "The faith island's record is nudged."), false, 1000);
		// The faith teleporters grant energy for the blocks they consume, unlike the other faith
		// runes here.
		register(new Rune(5, "Faith Teleporter", RIGHTCLICK, "The faith island travels."), true, 1000);
		register(new Rune(171, "Vertical Faith Teleporter X", RIGHTCLICK, "The faith island travels."), true, 1000);
		register(new Rune(172, "Vertical Faith Teleporter Z", RIGHTCLICK, "The faith island travels."), true, 1000);
		register(new Rune(79, "Salvation", RIGHTCLICK, "The faith island is saved."), false, 1000);
		register(new Rune(167, "Redemption", RIGHTCLICK, "A saved faith island returns."), false, 1000);
		register(new Rune(134, "Absolution", RIGHTCLICK, "A saved faith island returns again."), false, 1000);
		register(new ToolRune(12, "Rubrik", new ActionType[] { RIGHTCLICK }, "The faith island is written into a book.", Material.AIR), false, 1000);

		// Runes that shape the world
		register(new Rune(145, "Shell", RIGHTCLICK, "A shell grows around."), false, 1000);
		register(new Rune(146, "Mound", RIGHTCLICK, "A mound rises."), false, 1000);
		register(new Rune(147, "Genesis", RIGHTCLICK, "A new world is made."), false, 1000);
		register(new Rune(40, "Topsy Turvy", RIGHTCLICK, "The land turns upside down."), false, 1000);
		register(new Rune(111, "Topsy Turvy Z", RIGHTCLICK, "The land is mirrored north to south."), false, 1000);
		register(new Rune(112, "Topsy Turvy X", RIGHTCLICK, "The land is mirrored east to west."), false, 1000);
		register(new SeedRune(179, "World Seed", RIGHTCLICK, "The seed grows its anchor's structure."), false, 1000);
		// Dispel keeps the 200 ms cooldown of the placed runes, unlike the other world-shaping
		// runes in this group.
		register(new Rune(26, "Dispel", RIGHTCLICK, "Runes are dispelled."), false, 200);

		// Placed runes
		register(positionRune(165, "Reality Anchor", "A reality anchor is set."), false, 200);
		register(positionRune(18, "Warp Zone", "A warp zone opens."), false, 200);
		register(positionRune(21, "Tranquility Obelisk", "Hostile creatures are kept away."), false, 200);
		register(positionRune(83, "Altar of Judgement", "The altar awaits a judgement."), false, 200);
		register(positionRune(89, "Redstone Sensor", "Redstone switching on triggers the signature."), false, 200);
		register(positionRune(94, "Block Sensor", "Blocks changing above trigger the signature."), false, 200);
		register(positionRune(161, "Sticky Redstone Sensor", "Redstone switching triggers the signature."), false, 200);

		// Pads
		register(new RunePad(new Rune(17, "Levitation", RIGHTCLICK, "Those above it float.")), false, 200);
		register(new RunePad(new Rune(80, "Force Field", RIGHTCLICK, "Those without the key are pushed away.")), false, 200);
		register(new RunePad(new Rune(73, "Accelerator", RIGHTCLICK, "Those crossing it are sped along.")), false, 200);
		register(new RunePad(new Rune(91, "Pressure Sensor", RIGHTCLICK, "Stepping on it triggers the signature.")), false, 200);

		// Wards: each stops the runes of its type within its radius
		register(new WardRune(60, "Aether Ward", RIGHTCLICK, "A ward rises.", Rune.WardType.Aether), false, 200);
		register(new WardRune(61, "Void Ward", RIGHTCLICK, "A ward rises.", Rune.WardType.Void), false, 200);
		register(new WardRune(62, "Tool Ward", RIGHTCLICK, "A ward rises.", Rune.WardType.Tool), false, 200);
		register(new WardRune(63, "Teleport Ward", RIGHTCLICK, "A ward rises.", Rune.WardType.Teleport), false, 200);
		register(new WardRune(64, "Dangerous Ward", RIGHTCLICK, "A ward rises.", Rune.WardType.Dangerous), false, 200);
		register(new WardRune(65, "Target Ward", RIGHTCLICK, "A ward rises.", Rune.WardType.Target), false, 200);
		register(new WardRune(66, "Flight Ward", RIGHTCLICK, "A ward rises.", Rune.WardType.Flight), false, 200);

		// Item runes, which the event handlers find by their lore
		register(new RecallRune(24, "Recall", RIGHTCLICKAIR, "Takes its holder back."), true, 1000);
		register(new ToolRune(25, "True Name", NO_TRIGGER, "Drops the builder's True Name.", Material.AIR), true, 200);
		register(new ToolRune(30, "Inheritance", NO_TRIGGER, "The inventory is kept on death.", Material.AIR), true, 200);
		register(new ToolRune(76, "Spring", NO_TRIGGER, "The item cannot be placed.", Material.AIR), true, 200);
		register(new ToolRune(118, "Permanence", NO_TRIGGER, "The item never wears out or despawns.", Material.AIR), true, 200);
		register(new ToolRune(14, "Zeerix Chest Z", RIGHTCLICK, "The chest follows the tool."), true, 200);
		register(new ToolRune(15, "Zeerix Chest X", RIGHTCLICK, "The chest follows the tool."), true, 200);

		// Tool runes
		register(new PowerTool(31, "Leaf Blower", RIGHTCLICK, "Clears the leaves around."), true, null);
		register(new PowerTool(45, "Power Tool", new ActionType[] { RIGHTCLICK, ActionType.TP_BROKEN, RIGHTCLICKAIR }, "Works in layers."), true, null);
		Shield shield = new Shield(46, "Shield", RIGHTCLICKAIR, "Pushes back what comes near.");
		// This adds to the prototype's own set. Copies made by clone or by Rune's copy constructor
		// share that set, so a later change here reaches them too.
		shield.triggers.add(RIGHTCLICK);
		register(shield, true, null);
		// TP_DIGGING makes Rune.use run the block-alteration check, which casts the entity to
		// RunecraftPlayer.
		ActionType[] transmutation = { RIGHTCLICKAIR, RIGHTCLICK, ActionType.TP_DIGGING, ActionType.TP_SWING };
		register(new TransmutationToolRune(33, "Advanced Transmutation", transmutation, "Transmutes blocks of any tier."), true, 200);
		register(new TransmutationToolRune(78, "Transmutation", transmutation, "Transmutes blocks."), true, 200);
		register(new BlockPlacerTool(32, "Farmer", RIGHTCLICK, "Tills and sows.", Material.AIR), true, 200);
		register(new BlockPlacerTool(54, "Extraplanar Window", RIGHTCLICK, "Turns liquids to glass.", Material.AIR), true, 200);
		register(new BlockPlacerTool(75, "Bedrock Remover", RIGHTCLICK, "Removes bedrock.", Material.AIR), true, 200);

		// Automation, and the tools that place enchanted blocks
		register(new AutomationToolRune(90, "Automation Designator", RIGHTCLICK, "Designates blocks for automation."), true, 200);
		register(new AutomationToolRune(93, "Damage Sensor Designator", RIGHTCLICK, "Places damage sensors."), true, 200);
		register(new ToolRune(88, "Runic Block Designator", RIGHTCLICK, "Places blocks carrying its signature."), true, 200);
		register(new ToolRune(101, "Signal Block Designator", RIGHTCLICK, "Places blocks carrying its signature."), true, 200);
		register(new ToolRune(148, "Hidden Block Designator", RIGHTCLICK, "Places blocks carrying its signature."), true, 200);

		// Bow runes, fired where the arrow lands. The paint bows place their ink.
		register(new BowRune(98, "Painbow", ARROWHIT, "Sets fire where the arrow lands.", Material.FIRE), true, 200);
		register(new HellMaw(99, "HellMaw", ARROWHIT, "Opens a burning pit.", Material.AIR), true, 200);
		register(new BowRune(100, "Positionbow", ARROWHIT, "Marks where the arrow lands.", Material.TORCH), true, 200);
		register(new BowRune(106, "Rifle", ARROWHIT, "The arrow explodes.", Material.AIR), true, 200);
		register(new ToolRune(107, "Bow of Translocation", NO_TRIGGER, "Swaps places with what the arrow hits.", Material.AIR), true, 200);
		register(new BowRune(108, "Scapebow", ARROWHIT, "Follows the arrow.", Material.AIR), true, 200);
		register(new BowRune(109, "Extraplanar Scapebow", ARROWHIT, "Follows the arrow.", Material.AIR), true, 200);
		register(new BowRune(173, "Buddy Marker", ARROWHIT, "Marks a place for friends.", Material.AIR), true, 200);
		register(new BowRune(174, "Greater Buddy Marker", ARROWHIT, "Marks a place for friends.", Material.AIR), true, 200);

		// Armour runes, which work while worn
		register(new ArmorRune(50, "Frost Walker", ActionType.TP_PASSIVE, "Freezes water underfoot."), true, null);
		register(new ArmorRune(51, "Greater Frost Walker", ActionType.TP_PASSIVE, "Freezes water underfoot."), true, null);
		register(new ArmorRune(52, "Water Breathing", ActionType.TP_PASSIVE, "Refills air under water."), true, null);
		register(new ArmorRune(68, "Torchbearer", ActionType.TP_PASSIVE, "Lights dark places."), true, null);
		register(new ArmorRune(69, "Greater Torchbearer", ActionType.TP_PASSIVE, "Lights dark places."), true, null);
		register(new ArmorRune(86, "Endurance", ActionType.TP_PASSIVE, "Parries and lessens damage."), true, null);
		register(new ArmorRune(87, "Parry", ActionType.TP_PASSIVE, "Parries blows."), true, null);
	}

	/**
	 * The radius or range of the runes that have one, by ink tier 0 to 4. The Faith radii must
	 * differ from each other, because Faith reads an island's tier back from its radius.
	 */
	private static void fillUses() {
		// Each call gives five values, for tiers 0 to 4. Tier 2 ink gives Faith a radius of 8.
		uses(142, 0, 5, 8, 12, 16);
		uses(40, 0, 3, 5, 7, 9);
		uses(111, 0, 3, 5, 7, 9);
		uses(112, 0, 3, 5, 7, 9);
		uses(21, 0, 8, 16, 24, 32);
		uses(17, 0, 2, 3, 4, 5);
		// A force field pushes back within six blocks of its edge and speaks to those deeper in.
		uses(80, 0, 8, 16, 24, 32);
		// From tier 1 the sensors double their range at each tier: 16, 32, 64, 128.
		uses(89, 0, 16, 32, 64, 128);
		// A damage sensor's block may be of tier 0 (stone): it reaches as far as tier 1, as only
		// bedrock reaches the whole world.
		uses(93, 16, 16, 32, 64, 128);
		uses(94, 0, 16, 32, 64, 128);
		uses(161, 0, 16, 32, 64, 128);
		uses(91, 0, 16, 32, 64, 128);
		// How far a Reality Anchor looks for the bound markers of its box (twice as far upwards)
		uses(165, 0, 8, 16, 24, 32);
		// Every ID from 60 to 66 must be a registered ward. A gap would file its uses under a null
		// name.
		for (int ward = 60; ward <= 66; ward++) {
			uses(ward, 0, 8, 16, 24, 32);
		}
	}

	/**
	 * The same template in a wall turned a quarter: its length and width swapped.
	 */
	@SuppressWarnings("rawtypes")
	private static Enum[] turned(Enum[] template) {
		// clone copies the references, so only the two size entries differ. {D5, D1, ...} becomes
		// {D1, D5, ...}, with every cell in the same order.
		Enum[] turned = template.clone();
		turned[0] = template[1];
		turned[1] = template[0];
		return turned;
	}

	private static void uses(int runeID, Integer... byTier) {
		// Lists are keyed by name, not ID, so two runes with the same name share one list.
		// Arrays.asList gives a fixed-size list, so add and remove throw
		// UnsupportedOperationException.
		runeUsesTable.put(runeIdToRuneNameTable.get(runeID), Arrays.asList(byTier));
	}

	/**
	 * A position rune's prototype is copied from a plain rune registered under its ID, as the
	 * PositionRune constructors copy the registered rune.
	 */
	private static PositionRune positionRune(int runeID, String name, String message) {
		registeredRunes.put(runeID, new Rune(runeID, name, ActionType.TP_RIGHTCLICK, message));
		// origin is null because a prototype has no place.
		return new PositionRune(runeID, Material.AIR, null, Material.AIR, 0);
	}

	/**
	 * @param consumedBlocksGrantEnergy whether the blocks the rune consumes grant energy
	 * @param coolDownMillis null keeps the cooldown the rune's class sets
	 */
	private static void register(Rune rune, boolean consumedBlocksGrantEnergy, Integer coolDownMillis) {
		// After this, every registered rune has a non-null consumedBlocksGrantEnergy.
		rune.consumedBlocksGrantEnergy = consumedBlocksGrantEnergy;
		if (coolDownMillis != null) {
			rune.coolDownMillis = coolDownMillis;
		}
		// Registering an ID again replaces its prototype and name but keeps its place in the
		// lookup order.
		registeredRunes.put(rune.runeID, rune);
		// The name stored here is the key fillUses files the uses under.
		runeIdToRuneNameTable.put(rune.runeID, rune.name);
	}
}
