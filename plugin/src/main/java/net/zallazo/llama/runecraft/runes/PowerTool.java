package net.zallazo.llama.runecraft.runes;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import net.zallazo.llama.runecraft.ActionType;
import net.zallazo.llama.runecraft.Permissions;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.tasks.TimedRuneTask;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PowerTool extends ToolRune{
    
    public PowerTool(int runeID, String name, ActionType triggerType, String displayText) {
        super(runeID, name, triggerType, displayText);
        coolDownMillis = 1;
    }
    
    public PowerTool(int runeID, String name, ActionType[] triggerType, String displayText) {
        super(runeID, name, triggerType, displayText, Material.AIR);
        coolDownMillis = 1;
    }
    
    @Override
    public void poke(RuneEntity player, WorldXYZ location, ActionType triggerType) throws NotEnoughRunicEnergyException {
        switch (runeID) {
            case 31: {
                leafBlower(player, location);
                break;
            }
            case 45: {
                // Each tool check is independent. Its effect needs the matching trigger and
                // permission flag.
                Material heldItem = player.getHeldItem();
                if (Runecraft_MAIN.hoes.contains(heldItem))
                    if (triggerType == ActionType.TP_RIGHTCLICK)
                        if (Permissions.PowerHoe)
                            powerHoe(player, location, triggerType);
                if (Runecraft_MAIN.axes.contains(heldItem))
                    if (triggerType == ActionType.TP_BROKEN)
                        if (Permissions.PowerAxe)
                            powerAxe(player, location);
                if (Runecraft_MAIN.picks.contains(heldItem) && Permissions.PowerPick ||
                    Runecraft_MAIN.shovels.contains(heldItem) && Permissions.PowerShovel)
                    if (triggerType == ActionType.TP_BROKEN)
                            powerPickOrShovel(player, location);
                // A right-click in the air only cycles the stored size. Nothing is broken.
                if (Runecraft_MAIN.picks.contains(heldItem) && Permissions.PowerPick ||
                    Runecraft_MAIN.shovels.contains(heldItem) && Permissions.PowerShovel)
                    if (triggerType == ActionType.TP_RIGHTCLICKAIR)
                        powerToolUses(player, true);//this changes the powerTool size of the item in hand.
                break;
            }
        }
    }
    
    /**
     * This will remove leaves in a 5x5x5 area around the clicked leaf block
     */
    private void leafBlower(RuneEntity player, WorldXYZ location) throws NotEnoughRunicEnergyException {
        if (location.getMaterial() == Material.ACACIA_LEAVES || location.getMaterial() == Material.BIRCH_LEAVES
                || location.getMaterial() == Material.DARK_OAK_LEAVES || location.getMaterial() == Material.JUNGLE_LEAVES
                || location.getMaterial() == Material.OAK_LEAVES || location.getMaterial() == Material.SPRUCE_LEAVES) {
            // The clicked block must itself be leaves. The cube covers 125 positions, including
            // the clicked one.
            location.push();
            for (int a = -2; a <= 2; a++) {
                for (int b = -2; b <= 2; b++) {
                    for (int c = -2; c <= 2; c++) {
                        WorldXYZ current = location.offset(a, b, c);
                        if (current.getMaterial() == Material.ACACIA_LEAVES || current.getMaterial() == Material.BIRCH_LEAVES
                                || current.getMaterial() == Material.DARK_OAK_LEAVES || current.getMaterial() == Material.JUNGLE_LEAVES
                                || current.getMaterial() == Material.OAK_LEAVES || current.getMaterial() == Material.SPRUCE_LEAVES) {
                            player.clearBlock(current, this);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Breaks blocks of the same type in layers behind the mined block, as deep as the power tool size
     * stored in the held item's lore.
     */
    private void powerPickOrShovel(RuneEntity player, WorldXYZ location) {
        Material material = location.getMaterial();
        // Shulker boxes and spawners never cascade.
        if (Runecraft_MAIN.shulkerBoxes.contains(material) || material == Material.SPAWNER)
            return;
        // cascade points from the broken face into the block, along the direction the player
        // mined.
        Vector3 cascade = Vector3.facing[Vector3.oppositeSide[location.face]];
        int modifier =powerToolUses(player,false) - 2;
        int offset = 1;
        int runeOffset = powerToolTiming(player);
         final Rune tool = this;
         // TimedRuneTask has a player field of its own, which would hide the parameter inside the
         // tasks below.
         final RuneEntity user = player;
         
         // Layers run from progress -1 to size - 2, so a size of 3 gives three layers at -1, 0 and
         // 1 along cascade. A non-power tool reads as size 0, so modifier is -2 and the loop never
         // runs.
         for (int progress = -1; progress <= modifier; progress++) {
              WorldXYZ layerCenter = location.offset(cascade.multiply(progress));//offset time and again for as many blocks that should be mined.
            for (final WorldXYZ currentLocation : layerCenter.getNeighbors(cascade))
                if (isOfSameType(currentLocation.getMaterial(), material) && !currentLocation.equals(location))
                    if (!Runecraft_MAIN.positionRune.containsKey(currentLocation)) //prevents power tools from breaking rune blocks,
                        new TimedRuneTask() {//schedules a timed rune to break it after some amount of time.
                            @Override
                            public void run() {
                                try {
                                    // Other tool runes are applied to cascaded blocks only when
                                    // powerToolTiming returned a slowing value. With plain timing,
                                    // the extra blocks are just broken and dropped.
                                    if(runeOffset!=1)
                                        doToolRunes(ActionType.TP_BROKEN, user, currentLocation);//do the tool effect in this direction as if they really mined it
                                    // With shears, only foliage is broken and the task ends there.
                                    if(user.getHeldItem() == Material.SHEARS){
                                        Material bl = currentLocation.getMaterial();       
                                        if(Runecraft_MAIN.isLeaves(bl) || bl == Material.VINE || bl == Material.TALL_GRASS || bl == Material.DEAD_BUSH){
                                            // The block may already have been cleared by the time
                                            // the delayed task runs.
                                            if(!currentLocation.getMaterial().equals(Material.AIR))
                                                user.breakBlockAndDrop(currentLocation, tool);
                                            return;
                                        }                                    
                                    }
                                    if(!currentLocation.getMaterial().equals(Material.AIR))
                                        user.breakBlockAndDrop(currentLocation, tool);
                                    
                                } catch (NotEnoughRunicEnergyException e) {
                                }                                
                            }
                        }.scheduleSync(runeOffset == 1 ? (progress + 2) * 2 : offset++ * runeOffset); //delay grows with each layer, or with each block when slow tool runes are present.
         }
    }
    
    
    /**
     * This will scan up through the tree and remove its logs and the leaves directly beside them.
     * @return true if the broken block is not the base of a trunk
     */
    private boolean powerAxe(RuneEntity player, WorldXYZ location) {
        // Only a log with another log directly above counts as a trunk base. The broken block
        // itself is never added, because the scan starts one block up.
        if (!Runecraft_MAIN.isLog(location) || !Runecraft_MAIN.isLog(location.offset(Vector3.UP)))
            return true;
        int maxBlocks = 600;//so many logs to rule them all!
        // The insertion order of the LinkedHashSet is the discovery order, so logs are broken from
        // the trunk upward.
        Set<WorldXYZ> wood = new LinkedHashSet<>();
        List<WorldXYZ> next = new LinkedList<>();
        next.add(location.offset(Vector3.UP));
        // At most 600 logs are collected, because the size is checked before each new scan is
        // added.
        while (!next.isEmpty() && wood.size() < maxBlocks) {
            WorldXYZ scan = next.remove(0);
            if (!wood.add(scan))
                continue;
            for (WorldXYZ neighbor : scan.getNeighbors(Vector3.UP)) {
                WorldXYZ above = scan.offset(Vector3.UP);
                if (Runecraft_MAIN.isLog(above))
                    next.add(above);
                // The search widens with height like a cone. A neighbor's squared horizontal
                // distance from the origin may not exceed the squared height above it, so logs 3
                // blocks up may be taken up to 3 blocks out.
                if (squared(neighbor.x() - location.x()) + squared(neighbor.z() - location.z()) > squared(scan.y() - location.y()))
                    continue;//so long as it is in a circle radius around the origin trunk
                if (Runecraft_MAIN.isLog(neighbor))
                    next.add(neighbor);
                if (Runecraft_MAIN.isLog(neighbor.offset(Vector3.UP)))
                    next.add(neighbor.offset(Vector3.UP));
            }
        }
        int n = 0;
        final Rune reference = this;
        final RuneEntity user = player;
        for (final WorldXYZ woodLoc : wood) {
            TimedRuneTask o = new TimedRuneTask() {//schedules a timed rune to break it after some amount of time.
                @Override
                public void run() {
                    try {
                        // Neighboring leaves are cleared only if this log is still a log when the
                        // task runs.
                        if (Runecraft_MAIN.isLog(woodLoc.getMaterial())) {
                            for (int[] dir : Vector3.around2d) {//this will check all four horizontal directions to check if each will need to be checked for leaves.
                                WorldXYZ offset = woodLoc.offset(dir[0], 0, dir[1]);
                                if (Runecraft_MAIN.isLeaves(offset.getMaterial()))
                                    if (!offset.getMaterial().equals(Material.AIR))
                                        user.breakBlockAndDrop(offset, reference);                                    
                            }
                        }
                        // The log may already be gone when the task runs.
                        if (!woodLoc.getMaterial().equals(Material.AIR))
                            user.breakBlockAndDrop(woodLoc, reference);
                    } catch (NotEnoughRunicEnergyException e) {
                    }
                }
            };
            n++;
            // Each log gets its own tick (1, 2, 3, ...), so a tree of 600 logs takes 600 ticks to
            // fall.
            o.scheduleSync(n);
        }
        return false;
    }
    /**
     * Tills dirt and grass in a 9x9 area around the clicked block and places water on the clicked block.
     */
    private void powerHoe(RuneEntity player, WorldXYZ location,final ActionType trigger) throws NotEnoughRunicEnergyException {
        int offset = 1;
        final RuneEntity user = player;
        if (location.getMaterial() == Material.DIRT ||location.getMaterial() == Material.GRASS_BLOCK)
            player.placeBlock(location, this, Material.WATER, true);//place down a water source to hydrate the farmland
        for (int xm = -4; xm <= 4; xm++) {
            for (int zm = -4; zm <= 4; zm++) {
                final WorldXYZ current = location.offset(xm, 0, zm);
                if (current.getMaterial() == Material.DIRT || current.getMaterial() == Material.GRASS_BLOCK)//if block found could be farm land
                    if (!location.equals(current)) { //skips the block that received the water
                        player.placeBlock(current, this, Material.FARMLAND, true);//places the farm land if the blocks are dirt or grass blocks
                        if(current.offset(Vector3.UP).getMaterial() == Material.TALL_GRASS) //clears tall grass above the tilled block
                            player.clearBlock(current.offset(Vector3.UP), this);
                        // Other tool runes are scheduled 5 ticks apart per tilled block (5, 10,
                        // ...) only when either hand's item carries more than one tool rune.
                        if (player.getToolRunesFromOffHandItem().size() > 1 || player.getToolRunesFromHeldItem().size() > 1) 
                            new TimedRuneTask() {//schedules the other tool runes on this block after some amount of time.
                                @Override
                                public void run() {       
                                    doToolRunes(trigger, user, current);
                                }                                
                            }.scheduleSync(offset++ * 5L);
                    }
            }
        }
    }
    
    private boolean isOfSameType(Material toTest, Material base) {
        // Grass, dirt, coarse dirt and dirt paths count as one type, and so do stone, andesite,
        // diorite, granite and cobblestone. Anything else must match exactly.
        return toTest == base ||
                ((base == Material.GRASS_BLOCK || base == Material.DIRT || base == Material.COARSE_DIRT || base == Material.DIRT_PATH) &&
                (toTest == Material.GRASS_BLOCK || toTest == Material.DIRT || toTest == Material.COARSE_DIRT || toTest == Material.DIRT_PATH)) ||
                ((base == Material.STONE || base == Material.ANDESITE || base == Material.DIORITE || base == Material.GRANITE || base == Material.COBBLESTONE) &&
                (toTest == Material.STONE || toTest == Material.ANDESITE || toTest == Material.DIORITE || toTest == Material.GRANITE || toTest == Material.COBBLESTONE));
    }

    static int squared(int x) {
        return x * x;
    }

    /**
     * Reads the power tool size from the held item's lore, writing a default of 3 if none is set.
     * If updateMeta is true the size is incremented, or reset to 3 if it would go above 15.
     * 
     * @return the power tool size, or 0 if the item is not a power tool
     */
    private int powerToolUses(RuneEntity player, boolean updateMeta) {
        ItemStack powerTool = player.getPlayer().getInventory().getItemInMainHand();
        String lore = "";
        // If several lore lines mention a power tool, the last one wins.
        for (String s : powerTool.getItemMeta().getLore()) //checks the item meta for the power tool lore line.
            if (s.toLowerCase().contains("power tool"))
                lore = s;  
        if (lore.equals("")) //if this isn't a power tool then don't apply it's effect.
            return 0;
        int metaStart = lore.indexOf("(");
        if (metaStart == -1) { //if the lore is a power tool and the number of uses the power tool has had hasn't been written to it yet then lets write that.
            ItemMeta replacement = powerTool.getItemMeta();
            int index = replacement.getLore().indexOf(lore); //knowing which line needs to be replaced with a number of uses.
            List<String> l = replacement.getLore(); 
            l.set(index, lore + "(3)"); //sets its uses so that they operate with more uses,
            replacement.setLore(l);
            powerTool.setItemMeta(replacement); //return the itemMeta for this tool.
            // The local copy must match the stored line, or the indexOf lookup in the update
            // branch would not find it.
            lore = lore + "(3)"; //make it up to date.
            metaStart = lore.indexOf("(");//recalculate
        }
        // The text after "(" is split on ")", so the first token is the stored size, e.g. "Power
        // Tool(7)" yields 7.
        StringTokenizer st = new StringTokenizer(lore.substring(metaStart + 1), ")");
        int[] distance = new int[st.countTokens()];
        int i = 0;
        while (st.hasMoreElements()) {
            distance[i] = Integer.parseInt((String) st.nextElement()); //adds the width of the powertool to an array for later processing
            i++;
        }
        
        // The stored size cycles through 3 to 15: 14 becomes 15, and 15 wraps back to 3.
        if (updateMeta) {//increments tool uses, or resets it to 3 if it is above 15 uses
            String newVal = ChatColor.GOLD + "Power Tool(" + (distance[0] + 1 > 15 ? 3 : distance[0] + 1) + ")";
            ItemMeta replacement = powerTool.getItemMeta();
            int index = replacement.getLore().indexOf(lore);
            List<String> l = replacement.getLore();
            l.set(index, newVal);
            replacement.setLore(l);
            powerTool.setItemMeta(replacement);
            return distance[0] + 1;
        }
        return distance[0];
    }
    
    /**
     * Delay multiplier between broken blocks: 5 if a Smelter or Containment rune is on either hand's item, otherwise 1.
     */
    private int powerToolTiming(RuneEntity player) {
        int timing = 1;
        // Either hand's item counts. A single rune on an item never triggers the slow timing.
        if (player.getToolRunesFromHeldItem().size() > 1)
            for (Rune rune : player.getToolRunesFromHeldItem()) {
                if (rune.name.equalsIgnoreCase("Smelter") || rune.name.equalsIgnoreCase("Containment"))
                    timing = 5;
            }
        if (player.getToolRunesFromOffHandItem().size() > 1)
            for (Rune rune : player.getToolRunesFromOffHandItem()) {
                if (rune.name.equalsIgnoreCase("Smelter") || rune.name.equalsIgnoreCase("Containment"))
                    timing = 5;
            }
        return timing;
    }
}
