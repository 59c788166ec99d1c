package net.zallazo.llama.runecraft.runes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import net.zallazo.llama.runecraft.RunePoint;
import net.zallazo.llama.runecraft.RunecraftPlayer;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.Wool;

/**
 * 
 * Menu for removing runes from the held tool, or pad, position and
 * automation runes from the area around the player.
 *
 */
public class Dispel implements Listener {
	private Inventory inventory;
	private ArrayList<ItemStack> runes = new ArrayList<>();
	private RunecraftPlayer player;
	private int inkTier;
	private Rune rune;
	/**
	 * Index for the next addPadItem entry. The tier 1 branch of buildInventory uses its own local
	 * counter instead.
	 */
	private int ic=0;
	
	public Dispel(RunecraftPlayer player, int inkTier, Rune rune){
		this.player=player;
		this.inkTier=inkTier;
		this.rune=rune;
		this.inventory=Bukkit.getServer().createInventory(null, 9,ChatColor.DARK_PURPLE+"Dispel Runes");
	}
	
	/**
	 * Leaves every field unset, which is enough for onInventoryClick, because its helpers read no
	 * fields. With inkTier 0, buildInventory matches no branch and returns true.
	 */
	public Dispel(){
		
	}
	
	/**
	 * Construct the window that shows the player which runes can be removed.
	 * With tier 2, all tool runes of the player are removed at once. With
	 * tier 1, the runes on the held tool are listed to be removed one at a
	 * time or all together. With tier 3 and above, collected pad items are
	 * listed along with an option to remove all of them.
	 * @return false if the runes cannot be dispelled, otherwise true.
	 */
	public synchronized boolean buildInventory(){
		if (inkTier==2){
		  synchronized(Runecraft_MAIN.playerRunes)
		  {
		    // Replaces the player's tool rune list with an empty one under the map's lock. No menu
		    // entries are added, but true is still returned.
		    Runecraft_MAIN.playerRunes.put(player.getUniqueId(), new LinkedList<>());
		  }
		  Runecraft_MAIN.setMagicDatNeedsSaved();
                  player.sendMessage(ChatColor.YELLOW + "All magic has been cleansed from tools!");
		}
		else if (inkTier==1){
		  
			// A rune with toolArmorType 0 cannot be dispelled from a tool.
			if(rune.toolArmorType==0){
				player.sendMessage(ChatColor.RED+"You cannot dispel runes upon yourself, only on tools");
				return false;
			}
			// The title is exactly "Dispel Runes" with no color code, which is the name
			// onInventoryClick matches.
			inventory=Bukkit.getServer().createInventory(null, 9,"Dispel Runes");
			ItemStack i =player.getItemStackInSlot(player.getHeldItemSlotNumber());
			ItemMeta meta = i.getItemMeta();
			List<String> lore = meta.getLore();
			int ic=0;
			// An item without lore offers nothing to remove.
			if(lore==null){
				return false;
			}
			// One entry is made per lore line, with the line itself as its display name;
			// removeRune later matches that name against the lore. The "All" entry is added last.
			for(String l : lore){
				ItemStack r = new ItemStack(i);
				ItemMeta temp = meta;
				temp.setDisplayName(l);
				temp.setLore(Arrays.asList("Remove this rune from your tool."));
				r.setItemMeta(temp);
				runes.add(ic++,r);
			}
			ItemStack r = new ItemStack(i);
			ItemMeta temp = meta;
			temp.setDisplayName("All");
			temp.setLore(Arrays.asList("Remove all runes from your tool."));
			r.setItemMeta(temp);
			runes.add(ic,r);
			int slot=0;
			for(ItemStack is : runes){
				inventory.setItem(slot++, is);
			}
		}
		else if(inkTier>=3){
			// Only this branch adds pad items, so with none collected there is nothing to dispel.
			if(runes.isEmpty()){
				return false;
			}
			// The "All" wool entry is appended after any pad entries. The size is rounded up to
			// whole rows; for example, 10 entries gives ceil(10/9.0) = 2 rows, or 18 slots.
			addPadItem(null, DyeColor.WHITE, Arrays.asList("Remove all position runes."));
			int slot=0;
			inventory=Bukkit.getServer().createInventory(null, 9*(int)Math.ceil(runes.size()/9.0),"Dispel Runes");
			for(ItemStack is : runes){
				inventory.setItem(slot++, is);
			}
		}
		return true;
	}
	
    private void addPadItem(Rune rune, DyeColor color, List<String> lore) {
        // The display name is the rune's name, or "All" when rune is null.
        ItemStack i = new Wool(color).toItemStack(1);
        ItemMeta meta = i.getItemMeta();
        ItemStack r = new ItemStack(i);
        meta.setDisplayName(rune!=null ? rune.name : "All");
        meta.setLore(lore);
        r.setItemMeta(meta);
        runes.add(ic++, r);
    }

    public void show(Player p){
    	p.openInventory(inventory);
    }

    /**
     * Removes a Rune, or all of them, from the lore of a player's held tool.
     * @param p Player whose tool is having Runes removed.
     * @param rune Rune being removed, or "all".
     */	
    private void removeRune(RunecraftPlayer p, String rune){
        ItemStack i = p.getItemStackInSlot(p.getHeldItemSlotNumber());
        ItemMeta meta = i.getItemMeta();
        List<String> lore = meta.getLore();
        // Any name equal to "all", ignoring case, clears every line, including a lore line that
        // happens to read "All". Otherwise only the first equal line is removed.
        if (rune.equalsIgnoreCase("all")){
            lore.clear();
        }
        else {
            lore.remove(rune);
        }
        meta.setLore(lore);
        i.setItemMeta(meta);
        p.sendMessage(ChatColor.YELLOW + "Selected magic has been cleansed from this tool.");
    }

  /**
    * Removes the Position, Pad or Automation Rune at the coordinates given
   * in the second lore line of the selected item.
    * @param p Player dispelling the Rune.
    * @param rune Meta of the selected item.
   */
  private synchronized void removePadRune(RunecraftPlayer p, ItemMeta rune){
    // "All" only logs. Nothing is removed, yet the message is still sent and a save is still
    // flagged.
    if (rune.getDisplayName().equalsIgnoreCase("all")){
            Logger.fine("All triggered. Still unimplemented");
    }
    else {
        // The second lore line must look like "Kind: (x, y, z)". The text before ':' picks the
        // kind, and commas, parentheses and spaces separate the numbers. For example, "Pad: (10,
        // 64, -5)" gives Pad at 10, 64, -5. Fewer than three numbers makes coords too short.
        String lore = rune.getLore().get(1);
        int metaStart = lore.indexOf(":");
        StringTokenizer st = new StringTokenizer(lore.substring(metaStart + 1), ",)( ");
        int coords[] = new int[st.countTokens()];
        int i = 0;
        while (st.hasMoreElements()){
          coords[i] = Integer.parseInt((String) st.nextElement());
          i += 1;
        }
        // The world comes from where the player stands now, not from the lore.
        WorldXYZ loc = new WorldXYZ(p.getPlayer().getWorld(), 
                coords[0], coords[1], coords[2]);
        
        if (lore.substring(0, metaStart).equalsIgnoreCase("Position"))
        {
              Runecraft_MAIN.removePositionRune(loc);
        }
        if (lore.substring(0, metaStart).equalsIgnoreCase("Pad"))
        {
            Iterator iter = RunePad.runePadList.iterator();
            while(iter.hasNext()){
                int[] ta = (int[]) iter.next();
                // Index 1-3 hold x, y, z and index 4 the world id. Every matching pad is removed,
                // not just the first.
                if(ta[1]==loc.x() && ta[2]==loc.y() && ta[3]==loc.z() && ta[4]==loc.getRuneWorldId()){
                    iter.remove();
                    Logger.fine("Pad found and destroyed.");
                }
            }
            
        }
        else if (lore.substring(0, metaStart).equalsIgnoreCase("Automation"))
        {
          Runecraft_MAIN.removeAutomationRune(
                  new WorldXYZ(p.getPlayer().getWorld(), coords[0], coords[1], coords[2]));
        }
     
        // For waypoints, every waypoint that no longer exists is pruned, whatever coordinates were
        // selected.
        if (rune.getDisplayName().equalsIgnoreCase("Waypoint")) {
        	Iterator<RunePoint> iter = Runecraft_MAIN.waypointList.iterator();
            while(iter.hasNext()){
            	RunePoint wp = iter.next();
                if(!wp.exists()){
                    iter.remove();
                    Runecraft_MAIN.setMagicDatNeedsSaved();
                }
            }
            
        }
    }
    p.sendMessage(ChatColor.YELLOW + "Selected magic has been cleansed from the area around you.");
    Runecraft_MAIN.setMagicDatNeedsSaved();
  }
  
  /**
   * Handle clicks in the Dispel Runes inventory.
   * @param e InventoryClickEvent.
   */
  @EventHandler
  public void onInventoryClick(final InventoryClickEvent e) {
    // Only inventories named "Dispel Runes" (ignoring case) with no holder are handled. Containers
    // with a holder that share the title are left alone.
    if(!e.getInventory().getName().equalsIgnoreCase("Dispel Runes"))
      return;
    if(e.getInventory().getHolder() != null)
      return;
    if(e.getCurrentItem()==null || e.getCurrentItem().getItemMeta()==null)
    	return;
    // Cancelled before acting, so the clicked item is never taken into the player's inventory.
    e.setCancelled(true);
    // A click in the player's own inventory below the menu is not a menu choice.
    if(e.getRawSlot() >= e.getInventory().getSize())
      return;
    // Wool entries come from addPadItem and refer to placed runes. Any other non-air item is a
    // lore line on the held tool.
    if(e.getCurrentItem().getType() == Material.WOOL)
    	removePadRune((RunecraftPlayer)Runecraft_MAIN.getPlayerByName(e.getWhoClicked().getName()), e.getCurrentItem().getItemMeta());
    else if(e.getCurrentItem().getType()!=Material.AIR)
      removeRune((RunecraftPlayer)Runecraft_MAIN.getPlayerByName(e.getWhoClicked().getName()), e.getCurrentItem().getItemMeta().getDisplayName());   	
    // Closing after every handled click allows only one removal per opening of the menu.
    e.getWhoClicked().closeInventory();
  }
}
