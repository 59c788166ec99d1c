package net.zallazo.llama.runecraft.energy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
import net.zallazo.llama.runecraft.util.Reflection;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;

/**
 * Shows each tracked player's runic energy on a boss bar built and sent through server internals
 * by reflection.
 */
public class EnergyBar {

    /**
     * Per player list: index 0 holds the Boolean enable flag, index 1 the BossBattleServer
     * instance that every packet refers to.
     */
    private static Map<UUID, ArrayList<Object>> preferences = new HashMap<UUID, ArrayList<Object>>();
    private static ArrayList<UUID> players = new ArrayList<>();
    private static Object[] actionEnums;

    private static BarColor color = BarColor.BLUE;
    private static BarStyle style = BarStyle.SOLID;

    private static Constructor packetConstructor;

    /**
     * These ids are used as indexes into the server's enum constants, so their order must match
     * the server's declaration order.
     */
    private enum BarAction {
        ADD(0),
        REMOVE(1),
        UPDATE_HEALTH(2),
        UPDATE_TITLE(3),
        UPDATE_STYLE(4),
        UPDATE_FLAGS(5);

        private int id;

        BarAction(int id) {
            this.id = id;
        }

        int getId() {
            return this.id;
        }

    }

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
        if(Permissions.initiationEnabled && (!Listeners.contains(player.getUniqueId()) && !Runecraft_MAIN.isInitiated(RunecraftPlayer.wrap(player)))) return;
        if(player != null && preferences.get(player.getUniqueId()) != null && (boolean)preferences.get(player.getUniqueId()).get(0)) {
            try {
                RuneEntity pl = RunecraftPlayer.wrap(player);

                int currentSlot = pl.getHeldItemSlotNumber();
                ItemStack tool = pl.getItemStackInSlot(currentSlot); // the held tool
                // The slot after the held one supplies the paint item when the tool carries rune
                // 53 or 78.
                ItemStack paintSlot = pl.getItemStackInSlot(currentSlot + 1); // the next slot for paint rune
                MaterialData paint = new MaterialData(Material.DIAMOND);
                if (paintSlot != null && (ToolRune.itemHasRune(tool, 53) || ToolRune.itemHasRune(tool, 78))) {
                    if (paintSlot.getData().getItemType().isBlock()) {
                        paint = paintSlot.getData();
                    }
                }

                // Energy is shown as whole units of the paint material plus a fraction; e.g. 250
                // energy at 100 per diamond gives level 2 and progress 0.5.
                int level = (int) (currentEnergy / Tiers.getEnergy(paint));
                int min = (int) (level * Tiers.getEnergy(paint));
                float percentage = ((float) currentEnergy - min) / Tiers.getEnergy(paint);

                // Data 0 shows just the material name; other data values show the full
                // MaterialData text.
                if(paint.getData() == 0) {
                    setTitle(ChatColor.GOLD + "Runic Energy: " + level + " " + paint.getItemType(), player);
                } else {
                    setTitle(ChatColor.GOLD + "Runic Energy: " + level + " " + paint.toString(), player);
                }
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
     * Resolves the server classes and creates this player's bar; packetConstructor and actionEnums
     * are static and are reassigned on every setup.
     */
    private static void setupBar(int loginEnergy, Player player) {

        try {
            Object[] colorEnums = Reflection.getNMSClass("BossBattle$BarColor").getEnumConstants();
            Object[] styleEnums = Reflection.getNMSClass("BossBattle$BarStyle").getEnumConstants();
            actionEnums = Reflection.getNMSClass("PacketPlayOutBoss$Action").getEnumConstants();

            Object colorEnum = colorEnums[color.getId()];
            Object styleEnum = styleEnums[style.getId()];

            Constructor bossBattleServerConstructor = Reflection.getNMSClass("BossBattleServer").getConstructor(Reflection.getNMSClass("IChatBaseComponent"), Reflection.getNMSClass("BossBattle$BarColor"), Reflection.getNMSClass("BossBattle$BarStyle"));


            // The title is given as a JSON chat component, so text inside must not break the JSON
            // string.
            Object IChatBaseComponent = Reflection.getNMSClass("IChatBaseComponent").getDeclaredClasses()[0].getMethod("a", String.class).invoke(null,"{\"text\":\"Runic Energy\"}");

            ArrayList<Object> temp = new ArrayList<>();
            temp.add(true);
            temp.add(bossBattleServerConstructor.newInstance(IChatBaseComponent, colorEnum, styleEnum));
            preferences.put(player.getUniqueId(), temp);

            packetConstructor = Reflection.getNMSClass("PacketPlayOutBoss").getConstructor(Reflection.getNMSClass("PacketPlayOutBoss$Action"), Reflection.getNMSClass("BossBattle"));

            setTitle(ChatColor.GOLD + "Runic Energy: " + (int) (loginEnergy / Tiers.getEnergy(new MaterialData(Material.DIAMOND))) + " " + "DIAMOND", player);

            // Login energy of 0 sets the bar empty directly.
            if (loginEnergy != 0) {
                int level = (int) (loginEnergy / Tiers.getEnergy(new MaterialData(Material.DIAMOND)));
                int min = (int) (level * Tiers.getEnergy(new MaterialData(Material.DIAMOND)));
                float percentage = ((float) loginEnergy - min) / Tiers.getEnergy(new MaterialData(Material.DIAMOND));
                setProgress(percentage, player);
            } else {
                setProgress(0, player);
            }
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    private static void addBarToPlayer(Player player) {
        try {
            sendPacket(player, packetConstructor.newInstance(actionEnums[BarAction.ADD.getId()], preferences.get(player.getUniqueId()).get(1)));
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException | NullPointerException e) {
            e.printStackTrace();
        }
    }
    public static void addPlayer(Player player, int loginEnergy) {
        // Players already tracked are skipped so the bar is not built twice.
        if((Listeners.contains(player.getUniqueId()) || (Permissions.initiationEnabled && Runecraft_MAIN.isInitiated(RunecraftPlayer.wrap(player)))) && !players.contains(player.getUniqueId())) {
            setupBar(loginEnergy, player);
            players.add(player.getUniqueId());
            updateBar(player, loginEnergy);
        }
    }
    public static void removePlayer(Player player) {
        if(players.contains(player.getUniqueId())) {
            players.remove(player.getUniqueId());
            try {
                sendPacket(player, packetConstructor.newInstance(actionEnums[BarAction.REMOVE.getId()], preferences.get(player.getUniqueId()).get(1)));
            } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
                e.printStackTrace();
            }
            // Preferences are dropped only after the remove packet, which still needs the bar
            // object.
            preferences.remove(player.getUniqueId());
        }
    }

    private static void sendPacket(Player player, Object packet) {
        try {
            // Packets go through the player handle's connection, found by reflection at each send.
            Object handle = player.getClass().getMethod("getHandle").invoke(player);
            Object playerConnection = handle.getClass().getField("playerConnection").get(handle);
            playerConnection.getClass().getMethod("sendPacket", Reflection.getNMSClass("Packet")).invoke(playerConnection, packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static void setTitle(String text, Player player) {
        try {
            // The title field lives on the superclass of the server bar object.
            Field field = preferences.get(player.getUniqueId()).get(1).getClass().getSuperclass().getField("title");
            Object IChatBaseComponent = Reflection.getNMSClass("IChatBaseComponent").getDeclaredClasses()[0].getMethod("a", String.class).invoke(null, "{\"text\":\"" + text + "\"}");

            field.set(preferences.get(player.getUniqueId()).get(1), IChatBaseComponent);

            sendPacket(player, packetConstructor.newInstance(actionEnums[BarAction.UPDATE_TITLE.getId()], preferences.get(player.getUniqueId()).get(1)));
        } catch (IllegalAccessException | InstantiationException | NoSuchFieldException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    private static void setProgress(float prog, Player player) {
        // Values outside 0 to 1 are shown as a full bar rather than being clamped to the nearest
        // end.
        if (prog > 1.0f || prog < 0f) {
            prog = 1f;
        }
        try {
            Method method = preferences.get(player.getUniqueId()).get(1).getClass().getMethod("setProgress", float.class);
            method.invoke(preferences.get(player.getUniqueId()).get(1), prog);
            sendPacket(player, packetConstructor.newInstance(actionEnums[BarAction.UPDATE_HEALTH.getId()], preferences.get(player.getUniqueId()).get(1)));
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    private static void clearBar(Player player) {
        try {
            sendPacket(player, packetConstructor.newInstance(actionEnums[BarAction.REMOVE.getId()], preferences.get(player.getUniqueId()).get(1)));
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
