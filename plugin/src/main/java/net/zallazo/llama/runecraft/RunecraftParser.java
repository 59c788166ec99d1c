/*
 * Checks rune templates against the blocks in a world and builds them. A template is an enum
 * array: the first two entries name RuneDimension sizes, and each later entry is either a cell or
 * a control entry. Cells are checked one by one while a cursor walks rows along x and steps to the
 * next row in z. Control entries move the cursor between layers, resize rows, start a repeated
 * section, or collect tool and item rules for the next BEGINTEMPLATE to judge. runeDetection
 * returns the ink or a literal material on a match and AIR on a failure outside a repeated
 * section; buildBlocks walks the cells in the same way to set blocks.
 */
package net.zallazo.llama.runecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.zallazo.llama.runecraft.energy.Tiers;
import net.zallazo.llama.runecraft.util.RuneDimension;
import net.zallazo.llama.runecraft.util.RuneMaterial;

import org.apache.commons.lang3.ArrayUtils;
import org.bukkit.Material;
import org.bukkit.block.data.Lightable;

public class RunecraftParser {
	/**
	 * Static, so it is shared by all callers. runeDetection sets it to 0 on entry and again at
	 * each START_REPETITION.
	 */
	static int repetitionCount = 0;
    /**
     * Set to -1 at the start of every runeDetection call.
     */
    static int inkMd = 0;
    
    /**
     * The sixteen wool colours that a WOOL cell accepts.
     */
    static Set<Material> wools = Runecraft_MAIN.makeSet(new Material[] { Material.BLACK_WOOL, Material.BLUE_WOOL, Material.BROWN_WOOL, Material.CYAN_WOOL, Material.GRAY_WOOL, 
			Material.GREEN_WOOL, Material.LIGHT_BLUE_WOOL, Material.LIGHT_GRAY_WOOL, 
			Material.LIME_WOOL, Material.MAGENTA_WOOL, Material.ORANGE_WOOL, 
			Material.PINK_WOOL, Material.PURPLE_WOOL, Material.RED_WOOL, 
			Material.WHITE_WOOL, Material.YELLOW_WOOL });

	public static Material runeDetection(Enum[] runePattern, RuneWorld runeWorld, int mx, int my, int mz)
	{
	    // With a null player every BEGINTEMPLATE passes whatever its rules, so this form checks
	    // only the blocks.
	    return runeDetection(runePattern, runeWorld, mx, my, mz, Material.AIR, null);
	}

	public static boolean blockOrBlockTool(Material block)
    {
        // True for any block material other than air, and for a few items that place a block when
        // used. ITEM_ACTIVATION rules use it to tell a held block from a held item.
        return ((block != Material.AIR && block.isBlock())
                || block == Material.REDSTONE
                || block == Material.WHEAT_SEEDS
                || block == Material.WATER_BUCKET
                || block == Material.LAVA_BUCKET
                || block == Material.SUGAR_CANE
                || block == Material.FLINT_AND_STEEL);
    }

	/**
	 * tool is the held item that SPECIFICTOOL, FORBID_ITEM and ITEM_ACTIVATION rules test,
	 * together with the armor of player.
	 */
	public static Material runeDetection(Enum[] runePattern, RuneWorld runeWorld, int mx, int my, int mz, Material tool, RuneEntity player)
	{
		Material ret = Material.AIR;
		Material ink = Material.AIR;
		
		
		
		int startOfRepeatedSection = 0;
		boolean inRepetition = false;
		List<Enum[]> parameters = new ArrayList<>();
		// Dimension entries are negated here. A getDim of -5, for example, gives patternLength 5
		// and halfLength 2, so x runs from mx-2 to mx+2 and each row holds five cells centred on
		// mx.
		int patternLength = -RuneDimension.valueOf(runePattern[0].name()).getDim();
		int patternWidth = -RuneDimension.valueOf(runePattern[1].name()).getDim();
		int halfLength = patternLength / 2;
		int halfWidth = patternWidth / 2;
		int x = mx - halfLength;
		int y = my;
		int z = mz - halfWidth;
		repetitionCount = 0;
		inkMd = -1;
		
		// A length entry whose getDim is positive is rejected with an IllegalArgumentException.
		if (-patternLength <= 0 && -patternLength <= 0)
		{
			
			// Entries 0 and 1 are the dimensions, so the walk starts at 2. i is also advanced
			// inside the loop when an entry takes an argument.
			for (int i = 2; i < runePattern.length; i++)
			{
				
				boolean finished = false;
				

				// Literal materials are normalised the same way as the world block below. An
				// OAK_SIGN entry therefore matches a standing or a wall oak sign, and CHEST also
				// matches a trapped chest.
				Enum element = runePattern[i] instanceof Material ? normaliseBlock((Material) runePattern[i]) : runePattern[i];

				// An entry is a cell, using up one position, when it is a plain Material, a
				// RuneMaterial with a non-negative id, AIR_OR_SNOW or ANY. Every other
				// RuneMaterial is a control entry that uses up no position.
				if (!(element instanceof RuneMaterial)
					|| ((RuneMaterial) element).getId() >= 0
					|| element == RuneMaterial.AIR_OR_SNOW
					|| element == RuneMaterial.ANY)
				{
					
					
					
					Material blockType = normaliseBlock(runeWorld.getWorld().getBlockAt(x, y, z).getType());
					
					if (element instanceof RuneMaterial)
					{
						
						switch ((RuneMaterial) element)
						{
							case TIER_ZERO:
								// Passes only for blocks that Tiers.aliasT0toAir maps to AIR; INK
								// below uses the opposite test.
								if (Tiers.aliasT0toAir(blockType) != Material.AIR)
								{
									
									finished = true;
								}
								break;
							case AIR_OR_SNOW:
								// Accepts all three air types as well as a snow layer.
								if (blockType == Material.AIR || blockType == Material.CAVE_AIR || blockType == Material.VOID_AIR || blockType == Material.SNOW)
								{
									
								}
								else
								{
									
									finished = true;
								}
								break;
							case GENESIS_BLOCK:
								if (blockType == Material.IRON_BLOCK
									|| blockType == Material.GOLD_BLOCK
									|| blockType == Material.EMERALD_BLOCK
									|| blockType == Material.DIAMOND_BLOCK
									|| blockType == Material.NETHERITE_BLOCK)
								{
									
								}
								else
								{
									
									finished = true;
								}
								break;
							
							case REDSTONE_TORCH_ON:
								// Only the standing REDSTONE_TORCH material is accepted, and its
								// Lightable data decides whether it is lit; REDSTONE_TORCH_OFF
								// below reverses the lit test.
								if (blockType == Material.REDSTONE_TORCH)
								{
									Lightable torch = (Lightable) runeWorld.getWorld().getBlockAt(x, y, z).getBlockData();
									if (torch.isLit())
									{
										
									}
									else
									{
										
										finished = true;
									}
								}
								else
								{
									
									finished = true;
								}
								break;
							
							case LOG:
								// Only the six woods listed count here, and FENCE and WOOD_STAIRS
								// below accept the same six.
								if (blockType == Material.ACACIA_LOG
										|| blockType == Material.BIRCH_LOG
										|| blockType == Material.DARK_OAK_LOG
										|| blockType == Material.JUNGLE_LOG
										|| blockType == Material.OAK_LOG
										|| blockType == Material.SPRUCE_LOG)
								{
									
								}
								else
								{
									
									finished = true;
								}
								break;
							case REDSTONE_TORCH_OFF:
								if (blockType == Material.REDSTONE_TORCH)
								{
									Lightable torch = (Lightable) runeWorld.getWorld().getBlockAt(x, y, z).getBlockData();
									if (torch.isLit())
									{
										
										finished = true;
									}
									else
									{
										
									}
								}
								else
								{
									
									finished = true;
								}
								break;
							case WOOL:
								if (wools.contains(blockType))
								{
									
								}
								else
								{
									finished = true;
								}
								break;
							case FENCE:
								if (blockType == Material.ACACIA_FENCE
										|| blockType == Material.BIRCH_FENCE
										|| blockType == Material.DARK_OAK_FENCE
										|| blockType == Material.JUNGLE_FENCE
										|| blockType == Material.OAK_FENCE
										|| blockType == Material.SPRUCE_FENCE)
								{
									
								}
								else
								{
									
									finished = true;
								}
								break;
							case WOOD_STAIRS:
								if (blockType == Material.ACACIA_STAIRS
										|| blockType == Material.BIRCH_STAIRS
										|| blockType == Material.DARK_OAK_STAIRS
										|| blockType == Material.JUNGLE_STAIRS
										|| blockType == Material.OAK_STAIRS
										|| blockType == Material.SPRUCE_STAIRS)
								{
									
								}
								else
								{
									
									finished = true;
								}
								break;
							case ANY_SHULKER_BOX:
								// Matched by name, so a shulker box of any colour passes. STAIRS
								// below likewise accepts any material whose name contains
								// "_stairs", stone ones included.
								if (!blockType.name().toLowerCase().contains("shulker_box"))
								{
									
									finished = true;
								}
								else
								{
									
								}
								break;
							case STAIRS:
								if (!blockType.name().toLowerCase().contains("_stairs"))
								{
									
									finished = true;
								}
								else
								{
									
								}
								break;
							case INK:
								if (Tiers.aliasT0toAir(blockType) == Material.AIR)
								{
									
									finished = true;
								}
								else
								{
									// The first INK cell fixes the ink material, and every later
									// INK cell must be that same block. If the first is material
									// A, a later INK cell of any other material fails.
									if (ink == Material.AIR)
									{
										
										ink = blockType;
									}
									else
									{
										if (blockType == ink)
										{
											
										}
										else
										{
											

											finished = true;
										}
									}
								}
								break;
							case SIGNATURE:
								// Fails when the block is the ink material; before any ink is
								// known, every block passes.
								finished = (ink != Material.AIR && blockType == ink);
								break;
							// ANY, and any other kind without a case, accepts whatever block is
							// there.
							default:

								break;
						}
					}
					else
					{
						
						// ret takes the literal before the comparison, so after a failure inside a
						// repeated section it holds the material that failed.
						ret = (Material) element;
						if (blockType == element)
						{
							
							finished = false;
						}
						else
						{
							
							finished = true;
						}
					}
					// Advances along x and wraps to the next z row after halfLength*2+1 cells,
					// which is five when halfLength is 2. z has no upper bound.
					x++;
					if (x > mx + halfLength)
					{
						x = mx - halfLength;
						z++;
					}
				}
				else
				{
					
					
					
					switch ((RuneMaterial) element)
					{
						// Layer changes leave x and z where they are; a RETURN_TO_START entry
						// resets them to the corner.
						case MOVE_UP:
							y++;
							break;
						case MOVE_DOWN:
							y--;
							break;
						case RETURN_TO_START:
							x = mx - halfLength;
							z = mz - halfWidth;
							break;
						// Consumes the next two entries as dimension names. The new halves affect
						// only later wraps and RETURN_TO_START, not the current x and z. Because
						// negation binds before the division, a getDim of -3 gives a half of 1.
						case NEW_LAYER_DIMENSION:
							i++;
							halfLength = -RuneDimension.valueOf(runePattern[i].name()).getDim() / 2;
							i++;
							halfWidth = -RuneDimension.valueOf(runePattern[i].name()).getDim() / 2;
							break;
						// From here on, a failing cell or rule ends the scan instead of returning
						// AIR.
						case START_REPETITION:
							inRepetition = true;
							startOfRepeatedSection = i;
							repetitionCount = 0;
							break;
						case SPECIFICTOOL:
						case FORBID_ITEM:
						case ITEM_ACTIVATION:
							// Stores the rule together with its argument, the next entry, until
							// the next BEGINTEMPLATE judges it.
							Enum rule[] = new Enum[2];
							rule[0] = element;
							i++;
							rule[1] = runePattern[i];
							parameters.add(rule);
							break;
						case BEGINTEMPLATE:
							// The gate starts as failed, and the collected rules reopen or close
							// it in order, so a later rule overrides an earlier one. With no rules
							// it fails for any non-null player. For example, SPECIFICTOOL naming
							// the held tool passes, but a following FORBID_ITEM whose item is in
							// the player's armor fails it again.
							finished = true;
							for (Enum paramrule[] : parameters)
							{
								if (paramrule[0] == RuneMaterial.SPECIFICTOOL)
								{
									if (armorOrToolMatch(player, tool, (Material) paramrule[1]))
									{
										finished = false;
									}
								}
							
								if (paramrule[0] == RuneMaterial.FORBID_ITEM)
								{
									if (armorOrToolMatch(player, tool, (Material) paramrule[1]))
									{
										finished = true;
									}
								}
							
								if (paramrule[0] == RuneMaterial.ITEM_ACTIVATION
									&& paramrule[1] == RuneMaterial.TIER_ZERO)
								{
									finished = true;
								}
							
								if (paramrule[0] == RuneMaterial.ITEM_ACTIVATION
										&& paramrule[1] == RuneMaterial.INK)
									{
										finished = false;
									}
							
								// Under an ITEM rule the gate fails while the tool counts as a
								// block, so only non-block items activate; BLOCK below is the
								// reverse.
								if (paramrule[0] == RuneMaterial.ITEM_ACTIVATION
									&& paramrule[1] == RuneMaterial.ITEM)
								{
									finished = blockOrBlockTool(tool);
								}
							
								if (paramrule[0] == RuneMaterial.ITEM_ACTIVATION
										&& paramrule[1] == RuneMaterial.BLOCK)
									{
										finished = !blockOrBlockTool(tool);
									}
							}
						
							// Without a player the rules are not enforced. Clearing them means the
							// next BEGINTEMPLATE judges only its own rules.
							if (player == null) finished = false;
							parameters.clear();
							break;
						default:
							break;
					}
				}
				
				if (finished)
				{
					// Outside a repeated section the first failure is final. Inside one, the break
					// leaves the for loop and the result gathered so far is returned.
					if (inRepetition == false)
					{
						
						return Material.AIR;
					}
					else
					{
						
						
						break;
					}
				}
			}
		}
		else
		{
			throw new IllegalArgumentException();
		}
		// On success the ink wins over any literal. With neither, the result is AIR, the same
		// value a failed match returns.
		if (ink == Material.AIR) return ret;
		
		return ink;
	}

	/**
	 * Builds the template's blocks around (mx, my, mz), walking its cells as runeDetection does:
	 * literal materials are placed as they are, INK cells get the ink and AIR_OR_SNOW cells air,
	 * while the other cells (ANY, SIGNATURE and the kinds of block) keep what is there. length and
	 * width size the rows as the template's first two entries do for runeDetection, and
	 * applyPhysics is passed on to every block set. Rules and their arguments are skipped.
	 */
	public static void buildBlocks(Enum[] runePattern, RuneWorld runeWorld, int mx, int my, int mz, int length, int width, Material ink, boolean applyPhysics)
	{
		// Unlike in runeDetection, length and width are used as given, without negation, so a
		// length of 5 gives halfLength 2.
		int halfLength = length / 2;
		int halfWidth = width / 2;
		int x = mx - halfLength;
		int y = my;
		int z = mz - halfWidth;

		for (int i = 2; i < runePattern.length; i++)
		{
			Enum element = runePattern[i];

			// Here only plain Materials and RuneMaterials with a non-negative id are cells; every
			// other entry goes to the control switch below.
			if (!(element instanceof RuneMaterial) || ((RuneMaterial) element).getId() >= 0)
			{
				Material block = null;
				// Literal materials are set exactly as listed, without normaliseBlock, so an
				// OAK_SIGN entry places a standing sign.
				if (element instanceof Material)
				{
					block = (Material) element;
				}
				else if (element == RuneMaterial.INK)
				{
					block = ink;
				}
				else if (element == RuneMaterial.AIR_OR_SNOW)
				{
					block = Material.AIR;
				}

				// A cell with no block is skipped but still advances the cursor, which keeps later
				// cells in place.
				if (block != null)
				{
					runeWorld.getWorld().getBlockAt(x, y, z).setType(block, applyPhysics);
				}

				x++;
				if (x > mx + halfLength)
				{
					x = mx - halfLength;
					z++;
				}
			}
			else
			{
				switch ((RuneMaterial) element)
				{
					case MOVE_UP:
						y++;
						break;
					case MOVE_DOWN:
						y--;
						break;
					case RETURN_TO_START:
						x = mx - halfLength;
						z = mz - halfWidth;
						break;
					// Consumes the same two entries as runeDetection, so the index stays in step
					// with the template.
					case NEW_LAYER_DIMENSION:
						i++;
						halfLength = -RuneDimension.valueOf(runePattern[i].name()).getDim() / 2;
						i++;
						halfWidth = -RuneDimension.valueOf(runePattern[i].name()).getDim() / 2;
						break;
					case SPECIFICTOOL:
					case FORBID_ITEM:
					case ITEM_ACTIVATION:
						// The rule's argument is not a cell.
						i++;
						break;
					// START_REPETITION, BEGINTEMPLATE and the other markers have no effect on
					// building.
					default:
						break;
				}
			}
		}
	}

	/**
	 * True when the held tool is item. Otherwise the player's armor ids are checked, and with no
	 * player only the tool counts. For a RunecraftMob the armor is all AIR, so it matches only an
	 * AIR item.
	 */
	public static boolean armorOrToolMatch(RuneEntity player, Material tool, Material item)
	{
	
		if (tool == item) return true;
		if (player == null) return false;
	
		Material[] armor = player.getArmorIds();
	
		return ArrayUtils.contains(armor, item);
	}
	
	/**
	 * Maps a trapped chest to a chest and the six standing wooden signs to the matching wall
	 * signs; every other material is returned unchanged.
	 */
	public static Material normaliseBlock(Material m)
	{
		switch (m)
		{
			case TRAPPED_CHEST: return Material.CHEST;
			case ACACIA_SIGN: return Material.ACACIA_WALL_SIGN;
			case BIRCH_SIGN: return Material.BIRCH_WALL_SIGN;
			case DARK_OAK_SIGN: return Material.DARK_OAK_WALL_SIGN;
			case JUNGLE_SIGN: return Material.JUNGLE_WALL_SIGN;
			case OAK_SIGN: return Material.OAK_WALL_SIGN;
			case SPRUCE_SIGN: return Material.SPRUCE_WALL_SIGN;
		}
		
		return m;
	}
}
