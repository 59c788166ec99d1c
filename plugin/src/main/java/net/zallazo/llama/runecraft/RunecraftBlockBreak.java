package net.zallazo.llama.runecraft;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * A BlockBreakEvent used to test whether a block may be broken.
 * isTesting() is true if the event is only being tested (and not going
 * to be executed); listeners may use setAllowed() to permit the break.
 */
public final class RunecraftBlockBreak extends BlockBreakEvent {


    private static final long serialVersionUID = -4527454178748715153L;
    /**
     * True when the event is fired only as a permission check rather than an actual break.
     */
    private boolean testing;
    /**
     * When set true by a listener, RuneWorld.tryBlockBreak permits the break despite cancellation.
     */
    private boolean allowed = false;

    public RunecraftBlockBreak(Block block, Player player) {
        super(block, player);
        this.testing = false;
    }

    public RunecraftBlockBreak(Block block, Player player, boolean testing) {
        super(block, player);
        this.testing = testing;
    }

    public boolean isTesting() {
        return testing;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public boolean isAllowed() {
        return allowed;
    }
}
