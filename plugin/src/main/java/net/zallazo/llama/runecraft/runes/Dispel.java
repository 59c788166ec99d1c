/*
 * Builds a menu titled "Dispel Runes" that lists runes the player can remove, then acts on a click
 * in it. At ink tier 1 the entries are copies of the held tool, one named after each of its lore
 * lines plus an "All" entry. At tier 2 and up they are wool items for position, pad and automation
 * runes found in a cube around the rune's origin. A wool click parses coordinates back out of the
 * item's second lore line and removes that rune from its list; any other item removes the matching
 * lore line from the held tool. Callers run buildInventory before show; the handlers match the
 * menu by its title alone.
 */
package net.zallazo.llama.runecraft.runes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.zallazo.llama.runecraft.RunecraftPlayer;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Dispel implements Listener
{   
	private Inventory inventory;
	/**
	 * Menu entries in slot order; buildInventory lays them into slots 0, 1, 2 and so on.
	 */
	private ArrayList<ItemStack> runes = new ArrayList<ItemStack>();
	private RunecraftPlayer player;
	/**
	 * 1 selects the held-tool menu and 2 or more is the search radius; below 1 nothing is built
	 * and buildInventory still returns true.
	 */
	private int inkTier;
	private Rune rune;
	/**
	 * Next free index in runes for addPadItem, so area entries keep the order in which they were
	 * found.
	 */
	private int ic = 0;

	public Dispel(RunecraftPlayer player, int inkTier, Rune rune)
	{
		this.player = player;
		this.inkTier = inkTier;
		this.rune = rune;
		// An empty 9-slot menu, so show has something to open before buildInventory runs or when
		// an area search finds nothing.
		inventory = Bukkit.getServer().createInventory(null, 9, "Dispel Runes");
	}

	public Dispel()
	{
			
	}

	/**
	 * Returns false only on the tier-1 path, when the rune targets the player rather than a tool
	 * or when the held item has no lore; otherwise true, even with no entries.
	 */
	public synchronized boolean buildInventory()
	{
		// Tier 1 lists one entry per lore line of the held item plus an "All" entry, in whole rows
		// of 9 slots.
		if (inkTier == 1)
		{
			// A rune tool type of AIR marks a rune cast on the player, which this menu cannot
			// undo.
			if (rune.toolArmorType == Material.AIR)
			{
				player.sendMessage(ChatColor.RED + "You cannot dispel runes upon yourself, only on tools");
				return false;
			}
			
			ItemStack i = this.player.getItemStackInSlot(this.player.getHeldItemSlotNumber());
			ItemMeta meta = i.getItemMeta();
			List<String> lore = meta.getLore();
			
			int ic = 0;
			if (lore == null) return false;
			for (String l : lore)
			{
				// Each entry copies the held item so it shows that item's material; its display
				// name is the lore line that removeRune later looks for.
				ItemStack r = new ItemStack(i);
				ItemMeta temp = meta;
				temp.setDisplayName(l);
				temp.setLore(Arrays.asList(new String[] {"Remove this rune from your tool."}));
				r.setItemMeta(temp);
				runes.add(ic++, r);
			}
			
			ItemStack r = new ItemStack(i);
			ItemMeta temp = meta;
			temp.setDisplayName("All");
			temp.setLore(Arrays.asList(new String[] {"Remove all runes from your tool."}));
			r.setItemMeta(temp);
			runes.add(ic, r);
			
			int slot = 0;
			// Rounds up to whole rows: 3 lore lines plus "All" gives 4 entries and 9 slots, while
			// 9 lines plus "All" gives 10 entries and 18 slots.
			inventory = Bukkit.getServer().createInventory(null, 9 * (int) Math.ceil(runes.size() / 9.0), "Dispel Runes");
			for ( ItemStack is : runes ) inventory.setItem(slot++, is);
		}
		
		else if (inkTier >= 2)
		{
			// The cube runs from -rd to rd on each axis, so tier 2 checks 5 × 5 × 5 = 125
			// positions.
			int rd = inkTier;
			for ( int x = -rd; x < rd+1; x++ )
				for ( int y = -rd; y < rd+1; y++ )
					for ( int z = -rd; z < rd+1; z++ )
					{
						if (PositionRune.contains(rune.origin.offset(x, y, z)))
						{
							Rune e = Runecraft_MAIN.positionRuneList.get(PositionRune.getIndexOf(rune.origin.offset(x, y, z)));
							// The second lore line, "Position: (x, y, z)", is what removePadRune
							// parses; the word before the colon picks the list to remove from.
							addPadItem(e, DyeColor.BLACK, Arrays.asList(new String[] {"Remove this " + RuneRegistry.runeIdToRuneNameTable.get(e.runeID) + " rune at ", "Position: (" + e.getOrigin().x() + ", " + e.getOrigin().y() + ", " + e.getOrigin().z() + ")"}));
						}
						
						// One position can hold several rune kinds, and each kind found adds its
						// own entry.
						if (RunePad.contains(rune.origin.offset(x, y, z)))
						{
							Rune e = RunePad.runePadList.get(RunePad.getIndexOf(rune.origin.offset(x, y, z)));	
							addPadItem(e, DyeColor.RED, Arrays.asList(new String[] {"Remove this " + RuneRegistry.runeIdToRuneNameTable.get(e.runeID) + " rune at ", "Pad: (" + e.getOrigin().x() + ", " + e.getOrigin().y() + ", " + e.getOrigin().z() + ")"}));
						}
						
						// Automation runes have no lookup by position here, so the whole list is
						// scanned for each offset.
						for ( PositionRune logic : Runecraft_MAIN.logicDestinationRuneList )
							if (logic.getOrigin().equals(rune.origin.offset(x, y, z)))
							{
								Rune e = logic;
								addPadItem(e, DyeColor.LIME, Arrays.asList(new String[] {"Remove this " + RuneRegistry.runeIdToRuneNameTable.get(e.runeID) + " rune at ", "Automation: (" + e.getOrigin().x() + ", " + e.getOrigin().y() + ", " + e.getOrigin().z() + ")"}));
							}
					}
					
			if (!runes.isEmpty())
			{
				int slot = 0;
				inventory = Bukkit.getServer().createInventory(null, 9 * (int) Math.ceil(runes.size() / 9.0), "Dispel Runes");
				for ( ItemStack is : runes ) inventory.setItem(slot++, is);
			}
		}

		return true;
	}
	
	/**
	 * Takes the wool material from the dye name, e.g. DyeColor.LIME gives LIME_WOOL; a null rune
	 * is named "All".
	 */
	private void addPadItem(Rune rune, DyeColor color, List<String> lore)
	{
		ItemStack i = new ItemStack(Material.valueOf(color.name() + "_WOOL"));
		ItemMeta meta = i.getItemMeta();
		ItemStack r = new ItemStack(i);
		meta.setDisplayName(rune != null ? rune.name : "All");
		meta.setLore(lore);
		r.setItemMeta(meta);
		runes.add(ic++, r);
	}
	
	public void show(Player p)
	{
		p.openInventory(inventory);
	}

	/**
	 * The name is matched against the lore lines exactly, so only an entry copied from the lore
	 * removes anything; lore.remove drops the first equal line and does nothing if none matches.
	 */
	private void removeRune(RunecraftPlayer p, String rune)
	{
		ItemStack i = p.getItemStackInSlot(p.getHeldItemSlotNumber());
		ItemMeta meta = i.getItemMeta();
		List<String> lore = meta.getLore();

		// "all" empties the whole lore and resets Permanence too; the attribute resets below only
		// run for their exact names.
		if (rune.equalsIgnoreCase("all"))
			lore.clear();
		else
			lore.remove(rune);

		if ( ChatColor.stripColor(rune).equalsIgnoreCase("Permanence") || rune.equalsIgnoreCase("all") ) meta.setUnbreakable(false);
		if ( ChatColor.stripColor(rune).equalsIgnoreCase("Ankheg Armor") ) meta.removeAttributeModifier(Attribute.ARMOR_TOUGHNESS);
		if ( ChatColor.stripColor(rune).equalsIgnoreCase("Dragon Heart") ) meta.removeAttributeModifier(Attribute.MAX_HEALTH);
		meta.setLore(lore);
		i.setItemMeta(meta);

		p.sendMessage(ChatColor.YELLOW + "Selected magic has been cleansed from this tool.");
	}

	/**
	 * Example: "Pad: (10, 64, -3)" puts the colon at index 3, and splitting " (10, 64, -3)" on
	 * commas, brackets and spaces gives 10, 64 and -3.
	 */
	private synchronized void removePadRune(RunecraftPlayer p, ItemMeta rune)
	{
		String lore = rune.getLore().get(1);
		int metaStart = lore.indexOf(":");
		StringTokenizer st = new StringTokenizer(lore.substring(metaStart + 1), ",)( ");
		int[] coords = new int[st.countTokens()];
		int i = 0;
		while(st.hasMoreElements())
		{
			coords[i] = Integer.parseInt((String) st.nextElement());
			i++;
		}
		// The location uses the player's current world, not the world stored with the rune.
		WorldXYZ loc = new WorldXYZ(p.getPlayer().getWorld(), coords[0], coords[1], coords[2]);

		if ( lore.substring(0, metaStart).equalsIgnoreCase("Position") ) Runecraft_MAIN.removePositionRune(loc);

		// Iterator removal allows deleting while looping, and every pad at that origin is removed.
		if ( lore.substring(0, metaStart).equalsIgnoreCase("Pad") )
			for (Iterator<RunePad> iter = RunePad.runePadList.iterator(); iter.hasNext();)
			{
				RunePad ta = iter.next();
				if (ta.getOrigin().equals(loc)) { iter.remove(); Logger.fine("Pad found and destroyed."); }
			}

		if ( lore.substring(0, metaStart).equalsIgnoreCase("Automation") )
			for (Iterator<PositionRune> iter = Runecraft_MAIN.logicDestinationRuneList.iterator(); iter.hasNext();)
			{
				PositionRune ta = iter.next();
				if (ta.getOrigin().equals(loc)) { iter.remove(); Logger.fine("Automation found and destroyed."); }
			}

		p.sendMessage(ChatColor.YELLOW + "Selected magic has been cleansed from the area around you.");
		// Flags stored magic for saving whichever branch ran.
		Runecraft_MAIN.setMagicDatNeedsSaved();
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent e)
	{
		if (!e.getView().getTitle().equalsIgnoreCase("Dispel Runes"))
			return;

		if (e.getCurrentItem() == null || e.getCurrentItem().getItemMeta() == null)
			return;

		// Cancelling the click keeps the player from taking or moving menu items.
		e.setCancelled(true);
		// Only the menu's own slots are choices; the player's inventory below it offers none.
		if (e.getRawSlot() >= e.getView().getTopInventory().getSize())
			return;

		// Wool colours mark area entries from addPadItem; any other item is a tool entry, named
		// after a lore line.
		if (e.getCurrentItem().getType() == Material.LIME_WOOL
		 || e.getCurrentItem().getType() == Material.RED_WOOL
		 || e.getCurrentItem().getType() == Material.BLACK_WOOL)
			removePadRune((RunecraftPlayer) Runecraft_MAIN.getPlayerByName(e.getWhoClicked().getName()), e.getCurrentItem().getItemMeta());
		else if (e.getCurrentItem().getType() != Material.AIR)
			removeRune(RunecraftPlayer.wrap(Bukkit.getPlayer(e.getWhoClicked().getUniqueId())), e.getCurrentItem().getItemMeta().getDisplayName());
		
	    // The menu closes after each choice, so each opening handles at most one removal.
	    e.getWhoClicked().closeInventory();
	}

	@EventHandler
	public void onInventoryClose(InventoryCloseEvent e)
	{
		if (!e.getView().getTitle().equalsIgnoreCase("Dispel Runes"))
			return;

		// Runs only for this menu; each armour slot that reads as empty is set to null again, and
		// filled slots are left alone.
		if (e.getPlayer().getInventory().getHelmet()      == null) e.getPlayer().getInventory().setHelmet(null);
		if (e.getPlayer().getInventory().getChestplate()  == null) e.getPlayer().getInventory().setChestplate(null);
		if (e.getPlayer().getInventory().getLeggings()    == null) e.getPlayer().getInventory().setLeggings(null);
		if (e.getPlayer().getInventory().getBoots()       == null) e.getPlayer().getInventory().setBoots(null);
	}
}
