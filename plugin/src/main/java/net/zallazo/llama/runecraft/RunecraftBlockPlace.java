package net.zallazo.llama.runecraft;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * A BlockPlaceEvent fired for a block that a rune placed, or is about to place, so that other
 * plugins can refuse it by cancelling. The plugin's own onBlockPlace skips these.
 */
public final class RunecraftBlockPlace extends BlockPlaceEvent {


    private static final long serialVersionUID = 3319447026521548187L;

    /**
     * Arguments pass straight to BlockPlaceEvent. Another plugin refuses the rune's block by
     * cancelling this event.
     */
    public RunecraftBlockPlace(Block placedBlock, BlockState replacedBlockState, Block placedAgainst, ItemStack itemInHand, Player player, boolean canBuild, EquipmentSlot hand) {
        super(placedBlock, replacedBlockState, placedAgainst, itemInHand, player, canBuild, hand);
    }
}
