package net.zallazo.llama.runecraft.energy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.zallazo.llama.runecraft.Permissions;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RunecraftPlayer;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.logging.Listeners;
import net.zallazo.llama.runecraft.runes.ToolRune;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Shows each tracked player's runic energy on a boss bar built and sent through the Bukkit
 * boss-bar API.
 */
public class EnergyBar {

    /**
     * Per player list: index 0 holds the Boolean enable flag, index 1 the BossBar shown to that
     * player.
     */
    private static Map<UUID, ArrayList<Object>> preferences = new HashMap<UUID, ArrayList<Object>>();
    private static ArrayList<UUID> players = new ArrayList<>();

    private static BarColor color = BarColor.BLUE;
    private static BarStyle style = BarStyle.SOLID;

    /**
     * The ids follow the order of the boss bar colours; the bar itself is made from the Bukkit
     * constant of the same name.
     */
    private enum BarColor {
        PINK(0),
        BLUE(1),
        RED(2),
        GREEN(3),
        YELLOW(4),
        PURPLE(5),
        WHITE(6);

        private int id;

        BarColor(int id) {
            this.id = id;
        }

        int getId() {
            return this.id;
        }
    }

    private enum BarStyle {
        SOLID(0),
        SEGMENTED_6(1),
        SEGMENTED_10(2),
        SEGMENTED_12(3),
        SEGMENTED_20(4);

        private int id;

        BarStyle(int id) {
            this.id = id;
        }

        int getId() {
            return this.id;
        }
    }

    private static void getPlayerBarPreference(Player player) {
        //todo: implement preference
    }


    public static void updateBar(Player player, int currentEnergy) {
        // With initiation on, players who are neither listed in Listeners nor initiated never see
        // the bar.
        if(player != null && Permissions.initiationEnabled && (!Listeners.contains(player.getUniqueId()) && !Runecraft_MAIN.isInitiated(RunecraftPlayer.wrap(player)))) return;
        if(player != null && preferences.get(player.getUniqueId()) != null && (boolean)preferences.get(player.getUniqueId()).get(0)) {
            try {
                RuneEntity pl = RunecraftPlayer.wrap(player);

                int currentSlot = pl.getHeldItemSlotNumber();
                ItemStack tool = pl.getItemStackInSlot(currentSlot); // the held tool
                // The slot after the held one supplies the paint item when the tool carries rune
                // 53 or 78.
                ItemStack paintSlot = pl.getItemStackInSlot(currentSlot + 1); // the next slot for paint rune
                Material paint = Material.DIAMOND;
                if (paintSlot != null && (ToolRune.itemHasRune(tool, 53) || ToolRune.itemHasRune(tool, 78))) {
                    if (paintSlot.getType().isBlock()) {
                        paint = paintSlot.getType();
                    }
                }

                // Energy is shown as whole units of the paint material plus a fraction; e.g. 250
                // energy at 100 per diamond gives level 2 and progress 0.5.
                int level = (int) (currentEnergy / Tiers.getEnergy(paint));
                int min = (int) (level * Tiers.getEnergy(paint));
                float percentage = ((float) currentEnergy - min) / Tiers.getEnergy(paint);

                setTitle(ChatColor.GOLD + "Runic Energy: " + level + " " + paint, player);
                setProgress(percentage, player);
                // The bar is removed and re-added after each update.
                clearBar(player);
                addBarToPlayer(player);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Creates this player's bar with the shared colour and style.
     */
    private static void setupBar(int loginEnergy, Player player) {

        try {
            ArrayList<Object> temp = new ArrayList<>();
            temp.add(true);
            temp.add(Bukkit.createBossBar("Runic Energy", org.bukkit.boss.BarColor.valueOf(color.name()), org.bukkit.boss.BarStyle.valueOf(style.name())));
            preferences.put(player.getUniqueId(), temp);

            setTitle(ChatColor.GOLD + "Runic Energy: " + (int) (loginEnergy / Tiers.getEnergy(Material.DIAMOND)) + " " + "DIAMOND", player);

            // Login energy of 0 sets the bar empty directly.
            if (loginEnergy != 0) {
                int level = (int) (loginEnergy / Tiers.getEnergy(Material.DIAMOND));
                int min = (int) (level * Tiers.getEnergy(Material.DIAMOND));
                float percentage = ((float) loginEnergy - min) / Tiers.getEnergy(Material.DIAMOND);
                setProgress(percentage, player);
            } else {
                setProgress(0, player);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static void addBarToPlayer(Player player) {
        getBar(player).addPlayer(player);
    }
    public static void addPlayer(Player player, int loginEnergy) {
        // Players already tracked are skipped so the bar is not built twice.
        if((Listeners.contains(player.getUniqueId()) || !Permissions.initiationEnabled || Runecraft_MAIN.isInitiated(RunecraftPlayer.wrap(player))) && !players.contains(player.getUniqueId())) {
            setupBar(loginEnergy, player);
            players.add(player.getUniqueId());
            updateBar(player, loginEnergy);
        }
    }
    public static void removePlayer(Player player) {
        if(players.contains(player.getUniqueId())) {
            players.remove(player.getUniqueId());
            getBar(player).removePlayer(player);
            // Preferences are dropped only after the bar is taken off the screen, which still
            // needs the bar object.
            preferences.remove(player.getUniqueId());
        }
    }

    private static BossBar getBar(Player player) {
        return (BossBar) preferences.get(player.getUniqueId()).get(1);
    }
    private static void setTitle(String text, Player player) {
        getBar(player).setTitle(text);
    }
    private static void setProgress(float prog, Player player) {
        // Values outside 0 to 1 (or not a number) are shown as a full bar rather than being
        // clamped to the nearest end.
        if (!(prog >= 0f && prog <= 1.0f)) {
            prog = 1f;
        }
        getBar(player).setProgress(prog);
    }
    private static void clearBar(Player player) {
        getBar(player).removePlayer(player);
    }
}
