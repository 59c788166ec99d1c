/*
 * Handles two kinds of automation tool rune, neither of which acts on air. Rune 90 charges energy
 * and records an automation designation in the shared logic destination list, replacing any
 * existing ones at the same block. Rune 93 builds a Damage Sensor position rune and charges only
 * if the plugin accepts it. Both copy the signature and metaData that the lore constructor parses
 * from text like "Name: 5 | 2".
 */
package net.zallazo.llama.runecraft.runes;

import java.util.Iterator;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.EnergyReservoir;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.energy.Tiers;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Material;

/**
 * 
 * A Tool Rune carrying a signature which designates blocks for automation
 * or places Damage Sensors on them.
 */
public class AutomationToolRune extends ToolRune {

    public AutomationToolRune(int runeID, String name, ActionType[] triggerType,
            String message) {
        super(runeID, name, triggerType, message, Material.AIR);
    }
    
    public AutomationToolRune(int runeID, String name, ActionType triggerType,
            String message) {
        super(runeID, name, triggerType, message);
    }
    
    /**
     * Copies the registered parent rune, then reads its two numbers from the lore. For "Name: 5 |
     * 2", the text between ':' and '|' gives signature 5 and the text after '|' gives metaData 2.
     * A lore with no '|' makes substring throw, and a part that is not a number makes parseInt
     * throw.
     */
    public AutomationToolRune(int parentRuneID, String lore)
    {
      super(RuneRegistry.registeredRunes.get(parentRuneID));
      int metaStart = lore.indexOf(":");
      int metaDivider = lore.indexOf("|");
      String first = lore.substring(metaStart + 1, metaDivider).trim();
      String second = lore.substring(metaDivider + 1, lore.length()).trim();
      this.strength_or_signature = Integer.parseInt(first);
      this.metaData = Integer.parseInt(second);
    }
    
    public void poke(RuneEntity player, WorldXYZ location, ActionType triggerType) 
            throws NotEnoughRunicEnergyException{
      // Clicking air does nothing and costs no energy.
      if (location.getMaterial().equals(Material.AIR)) return;
      
      if (runeID == 90){
        this.automationDesignator(player, location);
      }
      if (runeID == 93){
        this.placeDamageSensor(player, location);
      }
    }
    
    private void placeDamageSensor(RuneEntity player, WorldXYZ location) throws NotEnoughRunicEnergyException
    {
      float cost = Tiers.getEnergy(Material.IRON_ORE);
      // The check is strictly greater, so a player holding exactly the cost gets nothing and no
      // message.
      if(EnergyReservoir.get(player).getEnergy() > cost){
      PositionRune damageSensor = new PositionRune(93, location.getMaterial(), location, this.metaData, Material.AIR);
      damageSensor.strength_or_signature = this.strength_or_signature;
      damageSensor.setSignature(this.strength_or_signature);
      
      // Energy is charged only after the sensor is accepted, so a rejected placement costs
      // nothing.
      boolean addedPositionRune = Runecraft_MAIN.getInstance().addPositionRune(damageSensor);
      if(addedPositionRune){
        Energy.spendPlayerEnergy(player, cost);
        player.sendMessage(ChatColor.GREEN + "Added a new Damage Sensor.");
      }
      else
      {
        player.sendMessage(ChatColor.RED + "There is already magic here that interferes.");
      }
      }
    }
    
    public void automationDesignator(RuneEntity player, WorldXYZ location) throws NotEnoughRunicEnergyException {
    // Charging first means a NotEnoughRunicEnergyException leaves the list untouched.
    Energy.spendPlayerEnergy(player, Tiers.getEnergy(Material.IRON_ORE));
    // The designation is a rune 90 at a copy of the location, with the signature and metaData.
    PositionRune automationArgs = new PositionRune(runeID, location.getMaterial(), new WorldXYZ(location), this.metaData, Material.AIR);
    automationArgs.strength_or_signature = this.strength_or_signature;
    automationArgs.setSignature(this.strength_or_signature);
            //Prune old Automation Designators at the same location
    synchronized(Runecraft_MAIN.logicDestinationRuneList)
    {
          // Removal and the new add happen under one lock, so other code locking the list never
          // sees the old and new designations for this block together.
          Iterator<PositionRune> iterator = Runecraft_MAIN.logicDestinationRuneList.iterator();
          while(iterator.hasNext()) {
              PositionRune logicArgs = iterator.next();
              WorldXYZ logicLocation = logicArgs.getOrigin();
              if (logicLocation.equals(location))
              {
                  // Sent once per matching entry, so several old designations produce several
                  // messages.
                  player.sendMessage(ChatColor.GREEN+"Replaced existing Automation designations in this block.");
                      iterator.remove();
              }
          }
    Runecraft_MAIN.logicDestinationRuneList.add(automationArgs);
    }
    Runecraft_MAIN.setMagicDatNeedsSaved();
    player.sendMessage(ChatColor.GREEN+"Automation designated at "
            + ChatColor.GOLD + location.toString() + ChatColor.GREEN +
            " on signature " + ChatColor.GOLD + this.strength_or_signature
            + "|" + this.metaData + ChatColor.GREEN + ".");
}
    
}
