package net.zallazo.llama.runecraft.runes;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.Teleporters;
import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.energy.Tiers;
import net.zallazo.llama.runecraft.tasks.RunecraftTask;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Material;

public class BowRune extends ToolRune {

    public BowRune(int runeID, String name, ActionType[] triggerType,
            String message, Material inkBlock) {
        super(runeID, name, triggerType, message, inkBlock);
    }
    
    /**
     * Perform actions at the landing point depending on the Rune ID.
     * @param player Player who shot the arrow.
     * @param landing Where the arrow landed.
     * @param triggerType What triggered the Rune.
     * @throws NotEnoughRunicEnergyException Player needs enough energy.
     */
    @SuppressWarnings("deprecation")
    public void poke(RuneEntity player, WorldXYZ landing, ActionType triggerType) 
            throws NotEnoughRunicEnergyException{
      switch(runeID){
      
      // Teleports the shooter to where the arrow landed.
      case 108:   //Extraplanar Scapebow
      case 109:
        Teleporters.regularTeleport(player, landing, this);
        break;
        
      case 98:  //Painbow
      case 100:  //Positionbow
        // The paint is the ink block. No energy is spent here directly.
        Material paint = inkBlock;
        
        // Paint is only placed if the landing block's material is crushable.
        if (Tiers.isCrushable(landing.getMaterial())){
          player.placeBlock(landing, this, paint, true);
        }
        break;
      
      case 106:  //Rifle
        // Costs the energy of a TNT tier block. This is charged before the explosion, so a thrown
        // exception cancels it.
        Energy.spendPlayerEnergy(player, Tiers.getEnergy(Material.TNT));
        landing.getRuneWorld().Explode(landing, 2, true);
        break;
        
      case 173: //Buddy Marker
      case 174:
        // The task runs at the landing point with TP_ARROWHIT as its trigger. IDs not listed above
        // do nothing.
        new RunecraftTask(landing.getRuneWorld(), player, runeID, 0, 0).runAt(landing, 0, ActionType.TP_ARROWHIT);
    
    }
    }
}
