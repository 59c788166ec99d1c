/*
 * Adapts a Bukkit block to the plugin's RuneBlock interface. Each call reads the wrapped block
 * afresh: drops are wrapped as RunecraftItem, type and data are passed through as numbers, the
 * location becomes a WorldXYZ and the block is wrapped in a RunecraftInventory.
 */
package net.zallazo.llama.runecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class RunecraftBlock implements RuneBlock {

    Block block;

    public RunecraftBlock(Block block) {
        this.block = block;
    }


    @Override
    public Collection<RuneItem> getDrops() {
        List<RuneItem> drops = new ArrayList<RuneItem>();
        Collection<ItemStack> blockDrops = block.getDrops();
        for (ItemStack item : blockDrops) {
            drops.add(new RunecraftItem(item));
        }
        return drops;
    }

    @Override
    public Collection<RuneItem> getDrops(RuneItem tool) {
        List<RuneItem> drops = new ArrayList<RuneItem>();
        // Only the tool's type goes into the lookup, as a new single-item stack, so the tool's
        // other properties do not affect the drops.
        Collection<ItemStack> blockDrops = block.getDrops(new ItemStack(tool.getType()));
        for (ItemStack item : blockDrops) {
            drops.add(new RunecraftItem(item));
        }
        return drops;
    }

    @Override
    public int getType() {
        return block.getTypeId();
    }

    @Override
    public int getData() {
        return block.getData();
    }

    @Override
    public WorldXYZ getRune() {
        return new WorldXYZ(block.getWorld(), block.getX(), block.getY(), block.getZ());
    }

    @Override
    public RuneInventory getInventory() {
        return new RunecraftInventory(block);
    }
    
}
