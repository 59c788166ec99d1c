package net.zallazo.llama.runecraft.runes;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.tasks.ArmorRuneEffects;
import net.zallazo.llama.runecraft.util.SphereUtils;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Levelled;
import org.bukkit.inventory.ItemStack;

/**
 * 
 * An ArmorRune is an item Rune stored on a piece of armor which grants the
 * player special abilities. Its effects are applied through the poke() method
 * according to the ID of the Rune.
 */
public class ArmorRune extends ToolRune{
  /**
   * Shared by every ArmorRune and rebuilt by each constructor. Until the first ArmorRune is
   * constructed it is empty, so addArmorRune rejects every item.
   */
  public static Set<Material> armor = new HashSet<Material>();                 
  public static final Set<Material> helmet = Runecraft_MAIN.makeSet(
                    Material.CHAINMAIL_HELMET,
					Material.DIAMOND_HELMET, Material.GOLDEN_HELMET, 
					Material.IRON_HELMET, Material.LEATHER_HELMET);
  public static final Set<Material> chest = Runecraft_MAIN.makeSet(
                    Material.CHAINMAIL_CHESTPLATE,
					Material.DIAMOND_CHESTPLATE, Material.GOLDEN_CHESTPLATE, 
					Material.IRON_CHESTPLATE, Material.LEATHER_CHESTPLATE);
  public static final Set<Material> legs = Runecraft_MAIN.makeSet(
                    Material.CHAINMAIL_LEGGINGS,
					Material.DIAMOND_LEGGINGS, Material.GOLDEN_LEGGINGS, 
					Material.IRON_LEGGINGS, Material.LEATHER_LEGGINGS);
  public static final Set<Material> boots     = Runecraft_MAIN.makeSet(
                    Material.CHAINMAIL_BOOTS,
					Material.DIAMOND_BOOTS, Material.GOLDEN_BOOTS, 
					Material.IRON_BOOTS, Material.LEATHER_BOOTS);
  
  public ArmorRune(int runeID, String name, ActionType triggerType,
          String message) {
      super(runeID, name, triggerType, message);
      this.coolDownMillis = 45;
      // Clearing first means that after any constructor the set holds exactly the union of the
      // four slot sets.
      armor.clear();
      armor.addAll(helmet);
      armor.addAll(chest);
      armor.addAll(legs);
      armor.addAll(boots);
    }
  
  public static boolean addArmorRune(int runeID, RuneEntity holder)
  {
    // Only the material of the item in hand is checked. Any helmet, chestplate, leggings or boots
    // qualifies, whatever else is on it.
    if(armor.contains(holder.getPlayer().getItemInHand().getType()))
    {
     if(!addToolRune(runeID, "", holder)) return false;
     // Runecraft's move handler runs armour runes only on armour with the gold "Runic Armor" line.
     ItemStack item = holder.getPlayer().getItemInHand();
     if(!item.getItemMeta().getLore().contains(ChatColor.GOLD + "Runic Armor"))
     {
       engraveToolRuneLore("Runic Armor", null, item);
     }
     return true;
    }
    else
    {
      holder.sendMessage(ChatColor.RED+"This kind of Rune must be placed on armor.");
      return false;
    }
  }
  
  /**
   * Performs the armor's runic action for the wearer depending on the runeID.
   * @param aggressor The wearer of the armor
   * @param pos The wearer's position
   * @param triggerType What triggered the Rune
   */
  public void poke(RuneEntity aggressor, WorldXYZ pos,
          ActionType triggerType) throws NotEnoughRunicEnergyException
  { 
    switch(runeID){
    
      case 50:  //Frost Walker
      case 51:
        // This is the block under the wearer's feet, found by flooring each coordinate. For
        // example, y 64.5 gives 63 and x -0.3 gives -1; a plain int cast would give 0 for x.
        Material bmat = new WorldXYZ(aggressor.getWorld(), 
                (int)Math.floor(aggressor.x()), 
                (int)Math.floor(aggressor.y() - 1), 
                (int)Math.floor(aggressor.z())).getMaterial();
        // Freezing happens only while standing on something, so a wearer in mid-air or falling
        // makes no ice.
        if (!bmat.equals(Material.AIR)) {
        
        for (WorldXYZ current : SphereUtils.getDisc(pos, 2, Vector3.DOWN))
        {
          freezeWater(aggressor, current);
        }
        }
        break;
      case 52: // Helmet Underwater Prevention
        // Energy is spent before air is refilled, so if NotEnoughRunicEnergyException is thrown,
        // air stays as it is.
        if (aggressor.getPlayer().getRemainingAir() <= 2)
        {
          Energy.spendPlayerEnergy(aggressor, 60f);
          aggressor.setAirTicksRemaining(100);
        }
        break;
        
      case 68: //Torch placement
      case 69:
        // Only runs when ArmorRuneEffects.ticksElapsed is a multiple of 5, which limits torch
        // placement to one call in five.
        if (ArmorRuneEffects.ticksElapsed % 5 == 0) phantomTorch(aggressor, pos);
        
        break; 
        
      case 86: //Parrying
      case 87:
        int hurtTimer = aggressor.getPlayer().getNoDamageTicks();
        
        // Every 12th count, 7 energy is spent and no-damage ticks are set to 19. If the spend
        // throws, no protection is granted.
        if(ArmorRuneEffects.ticksElapsed%12==0) {
            Energy.spendPlayerEnergy(aggressor, 7);
            aggressor.getPlayer().setNoDamageTicks(19);
        }
        
     
      
        break;
        
    }
  }
  
  /**
   * Turns still water (a source block, level 0) below the given position
   * into ice, looking at most two blocks down.
   * 
   * @param charPlayer The player placing the ice.
   * @param pos The position to start from.
   * @return whether ice was placed
   * @throws NotEnoughRunicEnergyException 
   */
  
  public boolean freezeWater(RuneEntity charPlayer, WorldXYZ pos) throws 
          NotEnoughRunicEnergyException{
    // Looks at most two steps down and stops at the first non-air block. Ice is placed only if
    // that block is still water (a source, level 0); any other block returns false, as does finding
    // air both times.
    for (int i = 0; i < 2; i++){
      Material block = pos.bump(Vector3.DOWN).getMaterial();
      if (!block.equals(Material.AIR)){
        if (block.equals(Material.WATER) && ((Levelled) pos.getBlock().getBlockData()).getLevel() == 0){
          charPlayer.placeBlock(pos, this, Material.ICE, true);
          
          return true;
        }
        else
        {
          return false;
        }
      }
    }
    return false;
  }
  
  private void phantomTorch(RuneEntity aggressor, WorldXYZ pos) throws NotEnoughRunicEnergyException {
    // Places at most one torch per call, at the first qualifying position the shell's iterator
    // yields.
    Set<WorldXYZ> sphere = SphereUtils.getShell(pos, 1);
    Iterator<WorldXYZ> i = sphere.iterator();
    while (i.hasNext()){
      WorldXYZ newPos = i.next();
      Block base = newPos.offset(Vector3.DOWN).getBlock();
      
      // The target must be air, sitting on a solid block that is not a grass path, with block
      // light below 4. Sky light is not counted, so daylight does not stop placement.
      if(newPos.getMaterial().isAir()
              && base.getType().isSolid() 
              && base.getType() != Material.DIRT_PATH 
              && newPos.getBlock().getLightFromBlocks() < 4){
        aggressor.placeBlock(newPos, this, Material.TORCH, true);
        return;
      }
    }
  }
}
