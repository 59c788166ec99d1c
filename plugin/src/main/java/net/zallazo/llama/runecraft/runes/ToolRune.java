package net.zallazo.llama.runecraft.runes;

import java.util.ArrayList;
import java.util.List;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.tasks.RunecraftTask;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A rune carried on an item. It is engraved as a gold lore line holding the rune's name,
 * followed by ": " and a suffix when the rune keeps data (a signature, a chest number, a cost).
 * RunecraftPlayer.getRunesFromItem reads the lines back into runes.
 */
public class ToolRune extends Rune {

	public ToolRune(int runeID, String name, ActionType triggerType, String message) {
		super(runeID, name, triggerType, message);
	}

	public ToolRune(int runeID, String name, ActionType[] triggers, String message, Material inkBlock) {
		super(runeID, name, triggers, message, inkBlock);
	}

	/**
	 * Rebuilds a registered rune from its lore line, "name: signature | metaData". The number
	 * between the first ':' and the '|' becomes strength_or_signature and the number after the
	 * '|' metaData. A line without '|' holds the signature alone.
	 */
	public ToolRune(int runeID, String lore) {
		// The registered rune's copy constructor runs first, so runeID, name and the other fields
		// come from the registry.
		super(RuneRegistry.registeredRunes.get(runeID));
		int metaStart = lore.indexOf(":");
		int metaDivider = lore.indexOf("|");
		if (metaDivider < 0) {
			metaDivider = lore.length();
		}
		// Example: "Zeerix: 5 | 2" gives 5 and 2, "Zeerix: 5" gives 5 and 0, and "Zeerix:" gives 0
		// and 0. A part that is not a whole number throws NumberFormatException.
		String first = lore.substring(metaStart + 1, metaDivider).trim();
		String second = metaDivider < lore.length() ? lore.substring(metaDivider + 1).trim() : "";
		this.strength_or_signature = first.isEmpty() ? 0 : Integer.parseInt(first);
		this.metaData = second.isEmpty() ? 0 : Integer.parseInt(second);
	}

	public ToolRune(Rune original) {
		super(original);
	}

	/**
	 * The enchanted block tools (88, 101, 148) place the held block as a position rune carrying
	 * the tool's signature, a rubrik book (12) rebuilds its island above the clicked block, and a
	 * Zeerix tool (14, 15) moves the chest its number names. Other tool runes do their work in
	 * their own classes or in the event handlers that look for their lore.
	 */
	@Override
	protected void poke(RuneEntity player, WorldXYZ location, ActionType triggerType) throws NotEnoughRunicEnergyException {
		switch (runeID) {
		case 14:
		case 15:
			// Runes 14 and 15 keep the chest number in strength_or_signature. An unknown number
			// does nothing.
			ZeerixChest chest = ZeerixChest.getZeerixFromID(strength_or_signature);
			if (chest != null) {
				chest.moveTo(location);
			}
			break;
		case 88:
		case 101:
		case 148:
			// The task runs at once on this thread and is not scheduled.
			new RunecraftTask(location, player, this).run();
			break;
		case 12:
			Faith.rubrikRebuild(player, location, this);
			break;
		default:
			super.poke(player, location, triggerType);
		}
	}

	/**
	 * Whether one of the item's lore lines names the registered rune. The two-character colour
	 * code is skipped, and the name ends at a ':' (data follows) or a '(' (the power tool size).
	 */
	public static boolean itemHasRune(ItemStack item, int runeID) {
		if (item == null || !item.hasItemMeta()) {
			return false;
		}
		Rune rune = RuneRegistry.registeredRunes.get(runeID);
		ItemMeta meta = item.getItemMeta();
		if (rune == null || rune.name == null || meta == null || !meta.hasLore()) {
			return false;
		}
		for (String lore : meta.getLore()) {
			// Lines of two characters or fewer never match. Names are compared ignoring case.
			if (lore.length() > 2 && loreName(lore.substring(2)).equalsIgnoreCase(rune.name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Example: "Name (3): 7" and "Name: 7 (3)" both give "Name". A line with neither mark is
	 * trimmed whole.
	 */
	private static String loreName(String lore) {
		int end = lore.length();
		int colon = lore.indexOf(':');
		int bracket = lore.indexOf('(');
		if (colon >= 0) {
			end = colon;
		}
		if (bracket >= 0 && bracket < end) {
			end = bracket;
		}
		return lore.substring(0, end).trim();
	}

	/**
	 * Whether any item the player carries, worn and off-hand items included, bears the rune.
	 */
	public static boolean playerIsCarryingRune(Player player, int runeID) {
		if (player == null) {
			return false;
		}
		// Empty slots come back as null, which itemHasRune rejects.
		for (ItemStack item : player.getInventory().getContents()) {
			if (itemHasRune(item, runeID)) {
				return true;
			}
		}
		for (ItemStack item : player.getInventory().getArmorContents()) {
			if (itemHasRune(item, runeID)) {
				return true;
			}
		}
		return itemHasRune(player.getInventory().getItemInOffHand(), runeID);
	}

	/**
	 * Engraves the rune on the item in the holder's main hand as GOLD + name, followed by ": " and
	 * the suffix when there is one.
	 *
	 * @return false when the holder has no item in hand, or the item already bears the rune
	 */
	public static boolean addToolRune(int runeID, String suffix, RuneEntity holder) {
		Rune rune = RuneRegistry.registeredRunes.get(runeID);
		if (rune == null || holder == null || !holder.isPlayer()) {
			return false;
		}
		ItemStack item = holder.getPlayer().getInventory().getItemInMainHand();
		if (item == null || item.getType() == Material.AIR) {
			holder.sendMessage(ChatColor.RED + "Hold the item to engrave " + ChatColor.GOLD + rune.name + ChatColor.RED + " upon.");
			return false;
		}
		// The match is by name alone, so the same rune with a different suffix is refused too.
		if (itemHasRune(item, runeID)) {
			holder.sendMessage(ChatColor.RED + "This item already bears " + ChatColor.GOLD + rune.name + ChatColor.RED + ".");
			return false;
		}
		String text = (suffix == null || suffix.isEmpty()) ? rune.name : rune.name + ": " + suffix;
		engraveToolRuneLore(text, rune, item);
		holder.sendMessage(ChatColor.GREEN + "Engraved " + ChatColor.GOLD + rune.name + ChatColor.GREEN + " upon your " + ChatColor.GOLD + item.getType() + ChatColor.GREEN + ".");
		return true;
	}

	/**
	 * Adds GOLD + text as a new lore line of the item.
	 */
	public static void engraveToolRuneLore(String text, Rune rune, ItemStack item) {
		ItemMeta meta = item.getItemMeta();
		if (meta == null) {
			return;
		}
		// The lore is copied into a new list, and the meta is written back with setItemMeta below,
		// because Bukkit hands out a copy of the meta.
		List<String> lore = meta.hasLore() ? new ArrayList<String>(meta.getLore()) : new ArrayList<String>();
		lore.add(ChatColor.GOLD + text);
		meta.setLore(lore);
		// Permanence (118) keeps the item from wearing out; Dispel takes that away with the rune.
		if (rune != null && rune.runeID == 118) {
			meta.setUnbreakable(true);
		}
		item.setItemMeta(meta);
		Logger.fine(ChatColor.AQUA + "Engraved " + ChatColor.GOLD + (rune == null ? text : rune.name) + ChatColor.AQUA + " on " + ChatColor.GOLD + item.getType());
	}

	/**
	 * Uses the other runes on the player's held item at the location, as if the player had acted
	 * there; a rune without the energy for it is skipped.
	 */
	public void doToolRunes(ActionType triggerType, RuneEntity player, WorldXYZ location) {
		for (Rune rune : player.getToolRunesFromHeldItem()) {
			// Any rune with this rune's ID is skipped, so the rune does not set itself off again.
			if (rune.runeID == runeID) {
				continue;
			}
			// The exception is caught per rune, so one rune short of energy does not stop the
			// rest.
			try {
				rune.use(player, location, triggerType);
			} catch (NotEnoughRunicEnergyException e) {
				Logger.fine(player, ChatColor.RED + "Not enough energy for " + ChatColor.GOLD + rune.name);
			}
		}
	}
}
