package net.zallazo.llama.runecraft.runes;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public class BlockPlacerTool extends ToolRune {
    
  public BlockPlacerTool(int RuneID, String Name, ActionType triggerType,
          String Message, int inkBlock) {
      // Wraps the single trigger in an array so both constructors share one path.
      this(RuneID, Name, new ActionType[]{triggerType}, Message, inkBlock);
  }
  
  public BlockPlacerTool(int RuneID, String Name, ActionType[] triggers,
          String Message, int inkBlock) {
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
      if (location.getBlockID() == 7 && player.getPlayer().isOp())
      {
        Energy.spendPlayerEnergy(player, 8);
        location.getRuneWorld().setBlockID(location.x(), location.y(), location.z(), 0);
      }
      break;
    case 32:
      // Spent up front, so an unsuitable target still costs 16.
      Energy.spendPlayerEnergy(player, 16);
      int blockID = location.getBlockID();
      
      // The target must have ID 3, 2 or 60, with ID 0 directly above. It becomes soil, with crops
      // at data 0 placed on top.
      if ((blockID == 3 || blockID == 2 || blockID == 60) &&
        location.offset(Vector3.UP).getBlockID() == 0) {
        player.placeBlock(location, this, Material.SOIL, true);
        player.placeBlock(location.offset(Vector3.UP), this, 
                new MaterialData(Material.CROPS, (byte) 0), true);
      }
      
      break;
    
    default:
      location.pull();
      if (location.getMaterial() == Material.AIR)
      {
        // Only fills air, and this branch charges no energy itself. metaData is cast to a byte, so
        // values above 127 wrap; for example, 200 becomes -56.
        player.placeBlock(location, this, new MaterialData(inkBlock, (byte)metaData), 
                false);
      }
      break;
        
    }
  }
}
