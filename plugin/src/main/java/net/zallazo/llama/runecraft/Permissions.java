package net.zallazo.llama.runecraft;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.runes.RuneRegistry;
import net.zallazo.llama.runecraft.runes.WardRune;
import net.zallazo.llama.runecraft.util.SphereUtils;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * What runes may do: the server-wide switches and options from config.yml, the disabled runes
 * list, wards, the protection of other plugins, and the materials runes may not create, move,
 * delete or take apart.
 */
public final class Permissions {

	/*
	 * Switches. They are the options of the same name (in brackets) in config.yml, read when the
	 * options are handed over by setConfigOptions; the values below are their defaults.
	 */
	/** Items burnt in fire or lava give their energy to the nearest player. (fire-gain) */
	public static boolean fireGain = true;
	/** The Power Tool works on pickaxes. (power-pick) */
	public static boolean PowerPick = true;
	/** The Power Tool works on shovels. (power-shovel) */
	public static boolean PowerShovel = true;
	/** The Power Tool works on axes. (power-axe) */
	public static boolean PowerAxe = true;
	/** The Power Tool works on hoes. (power-hoe) */
	public static boolean PowerHoe = true;
	/** Teleports may go to other worlds, within the world groups. (multi-world-travel) */
	public static boolean multiWorldTravel = true;
	/** Travel runes work only with the inks listed as "ink MATERIAL" in the disabled runes list. (travel-ink-required) */
	public static boolean travelInkRequired = false;
	/** Creative players may not move islands to other destinations. (creative-restricted) */
	public static boolean creativeRestricted = false;
	/** Signatures may be reserved to players. (signature-assigning) */
	public static boolean signatureAssigning = false;
	/** Only initiated players see the energy bar. (initiation) */
	public static boolean initiationEnabled = false;
	/** Dragon eggs may be consumed for energy. (consume-dragon-eggs) */
	public static boolean consumeDragonEggs = false;

	/** The placed ward runes. Users synchronize on the list. */
	public static final List<WardRune> wardRuneList = new ArrayList<WardRune>();

	/** The options set to true in config.yml. */
	private static final Set<String> configOptions = new HashSet<String>();

	/** The disabled runes list, lower case. */
	private static final Set<String> disabledRunes = new HashSet<String>();
	/**
	 * Kept in the plugin's data folder; see disabledRunesFile.
	 */
	private static final String DISABLED_RUNES_FILE = "disabledRunes.txt";

	/** Blocks no rune may delete, move or create. */
	private static final Set<Material> unalterable = EnumSet.of(Material.BEDROCK, Material.BARRIER, Material.LIGHT,
			Material.END_PORTAL, Material.END_PORTAL_FRAME, Material.END_GATEWAY, Material.NETHER_PORTAL,
			Material.COMMAND_BLOCK, Material.CHAIN_COMMAND_BLOCK, Material.REPEATING_COMMAND_BLOCK,
			Material.STRUCTURE_BLOCK, Material.STRUCTURE_VOID, Material.JIGSAW, Material.REINFORCED_DEEPSLATE,
			Material.MOVING_PISTON);

	/** Further materials runes may not create: unobtainable or spawning ones. */
	private static final Set<Material> uncreatable = EnumSet.of(Material.SPAWNER, Material.TRIAL_SPAWNER,
			Material.VAULT, Material.DRAGON_EGG, Material.BUDDING_AMETHYST, Material.COMMAND_BLOCK_MINECART,
			Material.KNOWLEDGE_BOOK, Material.DEBUG_STICK);

	/** Blocks that keep more than their material: contents, text, or parts in other blocks. */
	private static final Set<Material> complexBlocks = EnumSet.of(Material.CHEST, Material.TRAPPED_CHEST,
			Material.ENDER_CHEST, Material.BARREL, Material.FURNACE, Material.BLAST_FURNACE, Material.SMOKER,
			Material.HOPPER, Material.DROPPER, Material.DISPENSER, Material.BREWING_STAND, Material.BEACON,
			Material.SPAWNER, Material.TRIAL_SPAWNER, Material.VAULT, Material.ENCHANTING_TABLE, Material.JUKEBOX,
			Material.LECTERN, Material.CAMPFIRE, Material.SOUL_CAMPFIRE, Material.BEEHIVE, Material.BEE_NEST,
			Material.CHISELED_BOOKSHELF, Material.DECORATED_POT, Material.CRAFTER, Material.CONDUIT, Material.BELL,
			Material.PISTON, Material.STICKY_PISTON, Material.PISTON_HEAD);

	private Permissions() {
	}

	/*
	 * Config options
	 */

	/**
	 * Takes the options set to true in config.yml and reads the switches from the config. The
	 * switches' defaults are added to the config, so saving it lists them.
	 */
	public static void setConfigOptions(Set<String> options) {
		// The set is cleared and refilled under one lock, so configOptionOn never sees it half
		// filled.
		synchronized (configOptions) {
			configOptions.clear();
			configOptions.addAll(options);
		}

		// Runecraft.self must be set before this runs. The switches are read from the config
		// itself, not from options.
		FileConfiguration config = Runecraft.self.getConfig();
		fireGain = readSwitch(config, "fire-gain", true);
		PowerPick = readSwitch(config, "power-pick", true);
		PowerShovel = readSwitch(config, "power-shovel", true);
		PowerAxe = readSwitch(config, "power-axe", true);
		PowerHoe = readSwitch(config, "power-hoe", true);
		multiWorldTravel = readSwitch(config, "multi-world-travel", true);
		travelInkRequired = readSwitch(config, "travel-ink-required", false);
		creativeRestricted = readSwitch(config, "creative-restricted", false);
		signatureAssigning = readSwitch(config, "signature-assigning", false);
		initiationEnabled = readSwitch(config, "initiation", false);
		consumeDragonEggs = readSwitch(config, "consume-dragon-eggs", false);
	}

	/**
	 * The key is "options." plus the option, e.g. "options.fire-gain". getBoolean returns
	 * defaultValue when the key is missing or is not a boolean.
	 */
	private static boolean readSwitch(FileConfiguration config, String option, boolean defaultValue) {
		config.addDefault("options." + option, defaultValue);
		return config.getBoolean("options." + option, defaultValue);
	}

	/**
	 * Whether options.&lt;option&gt; is set to true in config.yml.
	 */
	public static boolean configOptionOn(String option) {
		// Knows only the options last handed to setConfigOptions, so before the first call every
		// option reads as off.
		synchronized (configOptions) {
			return configOptions.contains(option);
		}
	}

	/*
	 * The disabled runes list: a text file in the plugin's folder, one entry a line. An entry is a
	 * rune's name (the rune is disabled), a rune's name and an ink material (the rune is disabled
	 * when made of that ink), or a rule such as "ink MATERIAL" or "MultiGroupRune NAME". Entries
	 * are matched without regard to case.
	 */

	private static File disabledRunesFile() {
		return new File(Runecraft.self.getDataFolder(), DISABLED_RUNES_FILE);
	}

	/**
	 * Reads the list from its file, replacing the list in memory. A missing file is an empty list.
	 */
	public static void readDisabledRunesList() {
		// Lines are collected into a new set and swapped in under the lock at the end. A read
		// error leaves this set empty, so the list in memory is cleared.
		Set<String> entries = new HashSet<String>();
		File file = disabledRunesFile();
		if (file.exists()) {
			try {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					// Entries are stored trimmed and lower case, the form disabledRunesContains
					// looks up. " Ward " and "ward" are therefore one entry.
					String entry = line.trim().toLowerCase();
					if (!entry.isEmpty())
						entries.add(entry);
				}
			} catch (IOException e) {
				Logger.console(Level.WARNING, "Could not read " + file + ": " + e.getMessage());
			}
		}
		synchronized (disabledRunes) {
			disabledRunes.clear();
			disabledRunes.addAll(entries);
		}
		Logger.fine(ChatColor.AQUA + "Disabled runes list has " + ChatColor.GOLD + entries.size() + ChatColor.AQUA + " entries.");
	}

	/**
	 * Removes the entry from the file if it is there, otherwise adds it. Only the file changes;
	 * readDisabledRunesList brings the change into effect.
	 */
	public static void toggleDisabledRunesTxt(String entry) {
		File file = disabledRunesFile();
		// The entry is added in the case given but matched without regard to case, so "ward"
		// removes a line "Ward".
		String wanted = entry.trim();
		try {
			List<String> lines = new ArrayList<String>();
			if (file.exists())
				lines.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
			// removeIf drops every matching line, so duplicates go together. The entry is appended
			// only when no line matched.
			if (!lines.removeIf(line -> line.trim().equalsIgnoreCase(wanted)))
				lines.add(wanted);
			// Creates the plugin folder if it is missing. Files.write replaces the whole file.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.console(Level.WARNING, "Could not write " + file + ": " + e.getMessage());
		}
	}

	public static boolean disabledRunesContains(String entry) {
		if (entry == null)
			return false;
		synchronized (disabledRunes) {
			// Trimmed and lower-cased like the stored entries, so the caller's case does not
			// matter.
			return disabledRunes.contains(entry.trim().toLowerCase());
		}
	}

	/*
	 * Runes
	 */

	/**
	 * Whether the registered rune with this ID may be used by the entity: it is not disabled, and
	 * the entity has the permission for it. A null entity is only checked against the list, and
	 * an unregistered ID has nothing to refuse.
	 */
	public static boolean runeAllowed(int runeID, RuneEntity player) {
		Rune rune = RuneRegistry.registeredRunes.get(runeID);
		return rune == null || runeAllowed(rune, player);
	}

	/**
	 * A rune is disabled by its name, its admin name, or its name followed by its ink. The
	 * permission is runecraft.runes.&lt;admin name&gt;, falling back to runecraft.runes.
	 */
	private static boolean runeAllowed(Rune rune, RuneEntity player) {
		// The third key joins the name and the ink's string form with one space. For example, name
		// "Bridge" and ink "STONE" give "bridge stone" after lower-casing.
		if (disabledRunesContains(rune.name) || disabledRunesContains(rune.getAdminName())
				|| disabledRunesContains(rune.name + " " + rune.inkBlock))
			return false;
		// A null reason is passed, and a null player skips the permission check.
		return player == null || player.check_permission("runes." + rune.getAdminName(), null);
	}

	/**
	 * True when the rune may not be used here: it is disabled, the entity lacks its permission,
	 * or a ward of the rune's ward type covers the location (the entity is told of the ward).
	 */
	public static boolean permissionDenied(Rune rune, RuneEntity player, WorldXYZ location) {
		if (!runeAllowed(rune, player))
			return true;
		// Wards are checked only after the list and the permission allowed the rune, so a disabled
		// rune gives no ward message.
		return notifyIfBlockedByWard(player, location, rune.type);
	}

	/*
	 * Wards
	 */

	/**
	 * True when an enabled ward of this type, whose position rune still stands, covers the location.
	 */
	public static boolean isBlockedByWard(WorldXYZ location, Rune.WardType type) {
		// The list is locked for the whole scan. Wards whose position rune is gone are skipped but
		// stay in the list.
		synchronized (wardRuneList) {
			for (WardRune ward : wardRuneList) {
				if (ward.getType() == type && ward.getEnabled() && Runecraft_MAIN.getInstance().getPositionRune(ward.getOrigin()) != null
						&& SphereUtils.radiusCheck(ward.getOrigin(), location, ward.getRadius()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Like isBlockedByWard, and tells the entity when it is blocked.
	 */
	public static boolean notifyIfBlockedByWard(RuneEntity player, WorldXYZ location, Rune.WardType type) {
		if (isBlockedByWard(location, type)) {
			if (player != null)
				player.sendMessage(ChatColor.RED + "A " + type.name() + " Ward blocks your magic here.");
			return true;
		}
		return false;
	}

	/*
	 * Blocks
	 */

	/**
	 * True when other plugins refuse the player breaking or placing the block at the location.
	 * They are asked with a testing RunecraftBlockBreak, which Runecraft.canBreakTest settles, and
	 * a RunecraftBlockPlace.
	 */
	public static boolean blockAlterationDenied(RunecraftPlayer player, WorldXYZ location, Rune rune) {
		RuneWorld world = location.getRuneWorld();
		// Short-circuit: the place test is asked only when the break test passed, with the block's
		// current state as the old state.
		boolean denied = !world.tryBlockBreak(player, location)
				|| !world.tryBlockPlace(player, location, location.getBlockState());
		if (denied)
			Logger.fine(player, ChatColor.RED + "Protection blocked " + ChatColor.GOLD + (rune == null ? "a rune" : rune.name)
					+ ChatColor.RED + " at " + ChatColor.GOLD + location.toString());
		return denied;
	}

	/**
	 * Whether runes may make blocks or items of this material.
	 */
	public static boolean creationAllowed(Material material) {
		// The suffix test covers every spawn egg material, e.g. ZOMBIE_SPAWN_EGG, without listing
		// each.
		return !unalterable.contains(material) && !uncreatable.contains(material)
				&& !material.name().endsWith("_SPAWN_EGG");
	}

	/**
	 * Whether runes may remove this block, or write it.
	 */
	public static boolean deleteAllowed(Material material) {
		return !unalterable.contains(material);
	}

	/**
	 * Whether runes may move this block to another place.
	 */
	public static boolean moveAllowed(Material material) {
		return !unalterable.contains(material);
	}

	/**
	 * Whether the block keeps more than its material, such as contents, text or parts in the
	 * neighbouring block, or may not be altered at all, so that breaking and remaking it would lose
	 * something.
	 */
	public static boolean isComplexBlock(Material material) {
		String name = material.name();
		// The name tests catch whole families, e.g. RED_SHULKER_BOX, OAK_DOOR, WHITE_BED,
		// OAK_WALL_SIGN, BLUE_BANNER, ZOMBIE_HEAD and SKELETON_SKULL.
		return complexBlocks.contains(material) || unalterable.contains(material)
				|| name.contains("SHULKER_BOX") || name.endsWith("_DOOR") || name.endsWith("_BED")
				|| name.endsWith("SIGN") || name.endsWith("_BANNER") || name.endsWith("_HEAD")
				|| name.endsWith("_SKULL");
	}
}
