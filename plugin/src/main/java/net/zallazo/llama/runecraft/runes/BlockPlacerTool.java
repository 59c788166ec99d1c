package net.zallazo.llama.runecraft.runes;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Material;

public class BlockPlacerTool extends ToolRune {
    
  public BlockPlacerTool(int RuneID, String Name, ActionType triggerType,
          String Message, Material inkBlock) {
      // Wraps the single trigger in an array so both constructors share one path.
      this(RuneID, Name, new ActionType[]{triggerType}, Message, inkBlock);
  }
  
  public BlockPlacerTool(int RuneID, String Name, ActionType[] triggers,
          String Message, Material inkBlock) {
      super(RuneID, Name, triggers, Message, inkBlock);
  }
  
  /**
   * Performs the tool's action on the targeted block depending on the
   * Rune ID.
   * 
   * @param player Player using the tool.
   * @param location Targeted block.
   * @param triggerType What triggered the Rune.
   * @throws NotEnoughRunicEnergyException Rune requires player to have enough 
   *                                        Energy.
   */
  public void poke(RuneEntity player, WorldXYZ location, ActionType triggerType)
          throws NotEnoughRunicEnergyException {
    switch(runeID){
      
    case 54:   //Extraplanar Window
      // The 16 energy is spent even if no neighbor is liquid and no glass gets placed.
      Energy.spendPlayerEnergy(player, 16);
      for (WorldXYZ current : location.getDirectNeighbors()) {
        // Every liquid direct neighbor becomes glass, with the flag set to true.
        if (current.getBlock().isLiquid()){
          player.placeBlock(current, this, Material.GLASS, true);
        }
      }
      
      Material blockUp = location.bump(Vector3.UP).getMaterial();
      
      if (blockUp == Material.GRAVEL) {
        player.placeBlock(location, this, Material.GLASS, false);
      }

      if (blockUp == Material.SAND) {
        player.placeBlock(location, this, Material.GLASS, false);
      }
      break;
      
    case 75:   //Bedrock removal for operators
      
      // Both conditions must hold before any energy is spent. The block ID is then written
      // directly through the rune world, not through placeBlock.
      if (location.getMaterial() == Material.BEDROCK && player.getPlayer().isOp())
      {
        Energy.spendPlayerEnergy(player, 8);
        location.getRuneWorld().setBlock(location.x(), location.y(), location.z(), Material.AIR);
      }
      break;
    case 32:
      // Spent up front, so an unsuitable target still costs 16.
      Energy.spendPlayerEnergy(player, 16);
      Material blockID = location.getMaterial();
      
      // The target must be dirt, grass or farmland, with air directly above. It becomes farmland,
      // with freshly planted wheat placed on top.
      if ((blockID == Material.DIRT || blockID == Material.GRASS_BLOCK || blockID == Material.FARMLAND) &&
        location.offset(Vector3.UP).getMaterial() == Material.AIR) {
        player.placeBlock(location, this, Material.FARMLAND, true);
        player.placeBlock(location.offset(Vector3.UP), this, 
                Material.WHEAT, true);
      }
      
      break;
    
    default:
      location.pull();
      if (location.getMaterial() == Material.AIR)
      {
        // Only fills air, and this branch charges no energy itself.
        player.placeBlock(location, this, inkBlock, 
                false);
      }
      break;
        
    }
  }
}
