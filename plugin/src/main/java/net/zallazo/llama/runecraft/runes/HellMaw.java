/*
 * Runs a bow-fired rune that charges the shooter energy, strikes lightning where the arrow lands,
 * digs a roughly round shaft down to layer -64, lights fire on exposed blocks around it, and later
 * rebuilds it. poke pays the cost and then starts a HellMawAnimation one block above the landing
 * point. The animation is a state machine driven by the inherited counter t and reschedules itself
 * at each phase change. Phase 0 sizes the saved-block grids, phase 1 digs three layers per call
 * and records what it removes, phase 2 restores one layer per call from the bottom up, and phase 3
 * stops the task. The grids are shared only by the digging and restoring phases of one animation.
 */
package net.zallazo.llama.runecraft.runes;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.Permissions;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.energy.Tiers;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.tasks.TimedRuneTask;
import net.zallazo.llama.runecraft.util.SphereUtils;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Material;

public class HellMaw extends BowRune
{
	HellMaw self = this;
	
	
	public HellMaw(int runeID, String name, ActionType[] triggerType, String message, Material ink)
	{
		super(runeID, name, triggerType, message, ink);				
	}

	/**
	 * The energy is spent first, so a NotEnoughRunicEnergyException leaves before any lightning or
	 * digging starts.
	 */
	@Override
	public void poke(RuneEntity player, WorldXYZ landing, ActionType trigger) throws NotEnoughRunicEnergyException {
	    // Costs the energy value of Gold Ore.
        Energy.spendPlayerEnergy(player, Tiers.getEnergy(Material.GOLD_ORE));
	    // The origin is one block above the landing point, and digging starts at origin y minus
	    // one, so the first layer dug is the landing block's own layer.
	    new HellMawAnimation(player, landing.offset(Vector3.UP)).run();
	}
	
	/**
	 * Holds the origin coordinates and the block grids for one cast; run is called once directly
	 * from poke and after that through scheduleSyncRepeating, and each call acts on the current
	 * value of t.
	 */
	class HellMawAnimation extends TimedRuneTask
	{
		private final RuneEntity player;
		private final WorldXYZ landing;
		private final int z;
		private final RuneWorld world;
		private final int x;
		private final int y;
		/**
		 * Empty until phase 0 sizes them. The index is [dx + 10][y + 64][dz + 10], so y = -64 maps
		 * to slot 0 and y = 70 to slot 134. attachedBlocks holds dug blocks for which
		 * Runecraft_MAIN.isAttachedBlock is true, and otherBlocks holds every other dug block.
		 */
		Material[][][] attachedBlocks = new Material[0][0][0];
		Material[][][] otherBlocks = new Material[0][0][0];
		int[][][] otherBlocksMeta = new int[0][0][0];
		int[][][] attachedBlocksMeta = new int[0][0][0];

		/**
		 * The layer being dug or restored; it moves down in phase 1 and back up in phase 2.
		 */
		int currentY = 1;

		HellMawAnimation(RuneEntity player, WorldXYZ location)
		{			
			this.player = player;	
            landing = location;
            world = location.getRuneWorld();
            x = location.x();
            y = location.y();
            z = location.z();
		}
		
		@Override
		public void run()
		{
		    // A half-width of 10 gives 21 slots on each horizontal axis, and the dig, edge and
		    // fire radii below are 4, 5 and 6, all derived from it.
		    int diameter = 10;	    			    
				if(t == 0)
				{
				    landing.getRuneWorld().lightningStrike(landing);
					t = 1;				    				    
					otherBlocks = new Material[diameter * 2 + 1][512][diameter * 2 + 1];
				    attachedBlocks = new Material[diameter * 2 + 1][512][diameter * 2 + 1];
					otherBlocksMeta = new int[diameter * 2 + 1][512][diameter * 2 + 1];
					attachedBlocksMeta = new int[diameter * 2 + 1][512][diameter * 2 + 1];
					// face serves here as the floor layer, and the +64 index offset depends on
					// this value.
					face = -64; // Lowest layer to dig down to.
					currentY = y -1;				                    	
                    scheduleSyncRepeating(30, 5);
				}
				else if(t == 1)
				{				
				    // Counts the layers done in this call, so at most three are dug each time:
				    // starting from currentY 69, one call handles 69, 68 and 67 and leaves
				    // currentY at 66.
				    int layers = 0;

				    while(layers<3)
				    {

				        // If at the bottom of the world, just end this step, it's already gone.
				        if(currentY < face)
				        {
	                            break;
	                    }

				        for(int x = -diameter; x < diameter; x++)
				        {
				            for(int z = -diameter; z < diameter; z++)
				            {
					            WorldXYZ current = new WorldXYZ(world, this.x + x, currentY, this.z + z);	
					            boolean blockIsMagic = Runecraft_MAIN.positionRune.containsKey(current);
					            // Columns that pass radiusCheck at 4 are always dug, and columns
					            // that pass only at 5 are dug on a 90% roll, which roughens the
					            // edge. Complex blocks, rune positions and blocks the player may
					            // not break stay in place.
					            if(SphereUtils.radiusCheck(x, 0, z, (diameter / 2) - 1) || (SphereUtils.radiusCheck(x, 0, z, (diameter / 2)) && (Math.random()*100) < 90))
					            {
    				                if(Permissions.isComplexBlock(current.getMaterial()) == false
    										&& blockIsMagic == false && current.getRuneWorld().tryBlockBreak( player, current))
    								{
                                        // The material is read before it becomes air so that phase
                                        // 2 can put it back. Attached blocks go into their own
                                        // grid so that restoring can prefer them.
                                        Material block = world.getWorld().getBlockAt(this.x+x, currentY, this.z+z).getType();
    				                    if(Runecraft_MAIN.isAttachedBlock(block))
    				                    {
    				                        this.attachedBlocks[x + diameter][currentY + 64][z + diameter] = block;
    				                    }
    				                    else
    				                    {
    				                        this.otherBlocks[x + diameter][currentY + 64][z + diameter] = block;
    				                    }
    										                                        
    			                        world.setBlock( this.x+x, currentY, this.z+z, Material.AIR);
    			                            				                    		
    								}
					            }

		                    // Place fire on top of exposed blocks around the hole.
					            if(SphereUtils.radiusCheck(x, 0, z,diameter/2 + 1))
					            {
					                // The fire ring reaches radius 6, one beyond the dug edge.
					                // Cells already emptied read as AIR here, so fire lands only
					                // on blocks still standing that have air above them, including
					                // undug edge cells.
					                Material blockAbove = world.getWorld().getBlockAt(this.x+x, currentY+1, this.z+z).getType();
					                Material blockHere = world.getWorld().getBlockAt(this.x+x, currentY, this.z+z).getType();
					                if(blockHere != Material.AIR && blockAbove == Material.AIR && blockIsMagic == false)
    					            {
                                        if(current.getRuneWorld().tryBlockPlace( player, current.offset(0,1,0), current.offset(0,1,0).getBlockState()))
                                        {
                                            // Skips the origin layer, so the top of the first dug
                                            // layer never gets fire.
                                            if((currentY+1) != landing.y())
                                            {
                                                world.setBlock( (this.x+x), (currentY+1),(this.z+z), Material.FIRE);
                                            }

                                        }
    					            }					                
					            }
				            }
				        }

				        // The loops are done, move down a layer, increment the layer stepper.
				        layers++;
				        currentY--;
				    }

				    // Check to see if we've hit the bottom of the world, and change states if so.
				    if(currentY < face)
				    {
		                // Clamps to the floor so that phase 2 starts restoring at layer -64, which
		                // is grid slot 0.
		                currentY = face;
	                    t = 2;
	                    cancelSync();
	                    scheduleSyncRepeating(300,5);
	                }

				}
				// Restore the removed blocks, one layer per step from the bottom up.
				else if(t == 2)
				{
				    for(int x = -diameter; x < diameter; x++)
				    {
				        for(int z = -diameter; z < diameter; z++)
				        {				                        
				            // Uses radius 5, the widest dig radius, so every cell that phase 1
				            // could have emptied is visited again.
				            if(SphereUtils.radiusCheck(x, 0, z, (diameter / 2)))
                            {
                                // AIR is the default and places nothing. An attached block in the
                                // same cell overrides an ordinary one, and recorded FIRE is never
                                // put back.
                                Material blockID = Material.AIR;
                                    				            
                                if(otherBlocks[x + diameter][currentY + 64][z + diameter] != null && otherBlocks[x + diameter][currentY + 64][z + diameter] != Material.AIR)
                                {
                                    blockID = otherBlocks[x + diameter][currentY + 64][z + diameter];
                                }                      
                                        
                                if(attachedBlocks[x + diameter][currentY + 64][z + diameter] != null && attachedBlocks[x + diameter][currentY + 64][z + diameter] != Material.AIR)
                                {
                                    blockID = attachedBlocks[x + diameter][currentY + 64][z + diameter]; 
                                }

                                if(blockID == null)
                                {
                                    Logger.fine("Null");
                                }
                                else if(blockID != Material.AIR && blockID != Material.FIRE)
                                {
                                    world.setBlock( (this.x+x), (currentY),(this.z+z), blockID);
                                }


				            }
	               }
				        
				    }
				    
				    // Check to see if we've reached the starting height, and change states if so.
				    if(currentY >= y)
				    {
				        // Layer y itself was never dug, so its slots are empty and the last pass
				        // places nothing before the task moves to its stop phase.
				        t=3;
				        cancelSync();
                        scheduleSyncRepeating(60, 5);
	                }
				    else
				    {
				        currentY++;
	                }
			   

				}
				else if(t==3)
				{					
					// Ends the repeating task; the final phase does nothing else.
					cancelSync();
				}
		}
	}
}
