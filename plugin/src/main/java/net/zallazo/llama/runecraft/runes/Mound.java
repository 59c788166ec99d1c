/*
 * Builds a small mound around a location from a flat template of block and cursor commands, and
 * reports each change to the player as a block placement. The template is read in order while a
 * cursor starts at the corner of a 7-wide footprint, walks along x, and wraps onto the next z row
 * after seven cells. MOVE_UP and MOVE_DOWN change the layer, and RETURN_TO_START sends the cursor
 * back to the corner of that layer. AIR and AIR_OR_SNOW cells clear what is there, DIRT cells
 * always place dirt, and NON_SOLID cells fill loose or non-solid blocks with glass. When a cell is
 * cleared, ice becomes glass rather than air.
 */
package net.zallazo.llama.runecraft.runes;

import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RunecraftPlayer;
import net.zallazo.llama.runecraft.util.RuneMaterial;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Material;
import org.bukkit.block.BlockState;

/**
 * structure is 7 wide and 4 high
 */
public class Mound
{
	/**
	 * Indexed by tier - 1: tier 1 uses the filled template and tier 2 the empty one, for which
	 * build changes nothing. Entries mix Material and RuneMaterial constants, and identity
	 * comparisons against both enums decide what each cell does. The template opens with two
	 * MOVE_DOWN commands, so its first layer is two blocks below the location.
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	private static final Enum[][] structures =
		{
		{
			RuneMaterial.MOVE_DOWN,RuneMaterial.MOVE_DOWN,
				RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,
				RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,
				RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.NON_SOLID,
				RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,
				RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.AIR_OR_SNOW,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,
				RuneMaterial.NON_SOLID,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,
				RuneMaterial.AIR_OR_SNOW,RuneMaterial.NON_SOLID,RuneMaterial.AIR_OR_SNOW,RuneMaterial.NON_SOLID,
				RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,
				RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,
				RuneMaterial.MOVE_UP,RuneMaterial.RETURN_TO_START,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,
				RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,
				RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,
				RuneMaterial.NON_SOLID,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,
				RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.AIR_OR_SNOW,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,
				RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.NON_SOLID,RuneMaterial.MOVE_UP,
				RuneMaterial.RETURN_TO_START,Material.AIR,Material.AIR,Material.DIRT,Material.DIRT,Material.DIRT,
				Material.AIR,Material.AIR,Material.AIR,Material.DIRT,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.AIR_OR_SNOW,Material.DIRT,Material.AIR,Material.DIRT,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,
				Material.DIRT,Material.DIRT,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,Material.DIRT,Material.DIRT,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,
				Material.DIRT,Material.AIR,Material.DIRT,RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.AIR_OR_SNOW,Material.DIRT,Material.AIR,Material.AIR,Material.AIR,Material.DIRT,
				RuneMaterial.AIR_OR_SNOW,Material.DIRT,Material.AIR,Material.AIR,RuneMaterial.MOVE_UP,
				RuneMaterial.RETURN_TO_START,Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,
				Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.DIRT,Material.DIRT,Material.DIRT,
				Material.AIR,Material.AIR,Material.AIR,Material.DIRT,Material.DIRT,RuneMaterial.AIR_OR_SNOW,
				Material.DIRT,Material.DIRT,Material.AIR,Material.AIR,Material.DIRT,RuneMaterial.AIR_OR_SNOW,
				RuneMaterial.AIR_OR_SNOW,RuneMaterial.AIR_OR_SNOW,Material.DIRT,Material.AIR,Material.AIR,
				Material.DIRT,Material.DIRT,RuneMaterial.AIR_OR_SNOW,Material.DIRT,Material.DIRT,Material.AIR,
				Material.AIR,Material.AIR,Material.DIRT,Material.DIRT,Material.DIRT,Material.AIR,Material.AIR,
				Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,
				RuneMaterial.MOVE_UP,RuneMaterial.RETURN_TO_START,Material.AIR,Material.AIR,Material.AIR,Material.AIR,
				Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,
				Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.DIRT,
				Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.DIRT,Material.DIRT,
				Material.DIRT,Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.DIRT,
				Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,
				Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,Material.AIR,
				Material.AIR,Material.AIR,Material.AIR
		},{},
	};
	
	/**
	 * Picks the template row; a tier below 1 or above 2 makes build throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private int tier;
	private WorldXYZ location;
	/**
	 * Must be a RunecraftPlayer, because build casts it to report every placement.
	 */
	private RuneEntity player;
	
	public Mound(int tier,WorldXYZ location,RuneEntity player)
	{
		this.tier = tier;
		this.location = location;
		this.player = player;
	}
	
	/**
	 * build mound of the given tier at the location.
	 */
	public void build()
	{
		WorldXYZ cursorLocation = this.location.clone(); // clone to prevent messing with original.
		// Moves the cursor to the footprint's corner. With a location of x = 100, z = 50, the
		// first cell is x = 97, z = 50, and each row covers x 97 to 103.
		cursorLocation.bump(-3,0,-3);
		for(Enum part : structures[tier-1])
		{

			// For clearing cells, the block type and state are captured before the change so that
			// the placement event receives the prior state.
			if(part == RuneMaterial.AIR_OR_SNOW || part == Material.AIR)
			{
				Material blockAt = cursorLocation.getBlockType();
				BlockState blockState = cursorLocation.getBlockState();
				if(part == Material.AIR)
				{
					// Plain AIR cells keep stone, grass, dirt, snow and signs, and clear anything
					// else.
					if(blockAt != Material.STONE
							&& blockAt != Material.GRASS_BLOCK
							&& blockAt != Material.DIRT
							&& blockAt != Material.SNOW
							&& blockAt != Material.ACACIA_SIGN
							&& blockAt != Material.BIRCH_SIGN
							&& blockAt != Material.DARK_OAK_SIGN
							&& blockAt != Material.JUNGLE_SIGN
							&& blockAt != Material.OAK_SIGN
							&& blockAt != Material.SPRUCE_SIGN
							&& blockAt != Material.ACACIA_WALL_SIGN
							&& blockAt != Material.BIRCH_WALL_SIGN
							&& blockAt != Material.DARK_OAK_WALL_SIGN
							&& blockAt != Material.JUNGLE_WALL_SIGN
							&& blockAt != Material.OAK_WALL_SIGN
							&& blockAt != Material.SPRUCE_WALL_SIGN
						)
					{
						// Any of these four ice types becomes glass; every other block being
						// cleared becomes air.
						if (blockAt == Material.ICE
								|| blockAt == Material.PACKED_ICE
								|| blockAt == Material.BLUE_ICE
								|| blockAt == Material.FROSTED_ICE)
						{
							cursorLocation.setBlockAndUpdate(Material.GLASS);
						}
						else
							cursorLocation.setBlockAndUpdate(Material.AIR);
					}
				}
				else
				{
					// AIR_OR_SNOW cells clear everything except bedrock and follow the same
					// ice-to-glass rule.
					if(blockAt != Material.BEDROCK)
					{
						if (blockAt == Material.ICE
								|| blockAt == Material.PACKED_ICE
								|| blockAt == Material.BLUE_ICE
								|| blockAt == Material.FROSTED_ICE)
						{
							cursorLocation.setBlockAndUpdate(Material.GLASS);
						}
						else
							cursorLocation.setBlockAndUpdate(Material.AIR);
					}
				}
				((RunecraftPlayer) player).placeBlockEvent(cursorLocation.getBlock(),blockState);
			}
			
			// DIRT cells place dirt whatever is there, and still report the prior state.
			if(part == Material.DIRT)
			{
				BlockState blockState = cursorLocation.getBlockState();
				
				cursorLocation.setBlockAndUpdate(Material.DIRT);
				((RunecraftPlayer) player).placeBlockEvent(cursorLocation.getBlock(),blockState);
			}
			
			if(part == RuneMaterial.NON_SOLID)
			{
				// Air, sand, gravel and any block whose isSolid is false become glass, but a grass
				// block is always left as it is.
				Material blockAt = cursorLocation.getBlockType();
				// TODO: Get common "solid" list.
				if((blockAt != Material.GRASS_BLOCK && (blockAt == Material.AIR || blockAt == Material.SAND || blockAt == Material.GRAVEL || (!blockAt.isSolid()))))
				{
					BlockState blockState = cursorLocation.getBlockState();
					
					cursorLocation.setBlockAndUpdate(Material.GLASS);
					((RunecraftPlayer) player).placeBlockEvent(cursorLocation.getBlock(),blockState);
				}
			}
			
			// MOVE_UP and MOVE_DOWN change only the layer; the cursor keeps its x and z.
			if(part == RuneMaterial.MOVE_UP)
			{
				cursorLocation.bump(Vector3.UP);
			}
			else if(part == RuneMaterial.MOVE_DOWN)
			{
				cursorLocation.bump(Vector3.DOWN);			
			}
			else if(part == RuneMaterial.RETURN_TO_START)
			{
				// Puts the cursor back at the corner column of the current layer, so a layer
				// entered through MOVE_UP starts at the same x and z as the first layer.
				cursorLocation.setZ(this.location.getZ()-3);
				cursorLocation.setX(this.location.getX()-3);
			}
			// if not a move command, move an increment
			if(part != RuneMaterial.MOVE_UP && part != RuneMaterial.MOVE_DOWN && part != RuneMaterial.RETURN_TO_START)
			{			
				cursorLocation.bump(1,0,0);
			}
			// wrap to the next row once the cursor leaves the 7 block width
			if(cursorLocation.x() > this.location.x()+3)
			{
				// For example, after seven cells starting at x = 97 the cursor reaches 104, which
				// is beyond location x + 3 = 103, so it returns to 97 and moves one row along z.
				cursorLocation.setX(this.location.x()-3);
				cursorLocation.bump(0,0,1);
			}
			else if(cursorLocation.x() < this.location.x()-3)
			{
				cursorLocation.setX(this.location.x()+3);
				cursorLocation.bump(0,0,-1);
			}
		}
	}
}
