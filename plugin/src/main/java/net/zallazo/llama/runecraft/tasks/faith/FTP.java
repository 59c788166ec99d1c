package net.zallazo.llama.runecraft.tasks.faith;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.runes.Faith;
import net.zallazo.llama.runecraft.util.SphereUtils;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.entity.Entity;

/**
 * Teleports a faith island to a new centre, which may be in another world. The whole sphere and
 * the entities on it move in one run, after Mover's preparation run.
 */
public class FTP extends Mover {
    /**
     * Filled once in the constructor, and sorted there when both centers share a world. move walks
     * it in this order.
     */
    private final List<WorldXYZ> blocks;

    public FTP(RuneEntity player, WorldXYZ faithCenter, WorldXYZ newCenter, int faithID, int radius) {
        activator = player;
        this.faithCenter = faithCenter;
        targetCenter = newCenter;
        this.faithID = faithID;
        this.faithRadius = radius;
        populateChunkSets();
        // Removed again at the end of Mover's finalization.
        Faith.movingFaithIndexes.add(faithID);
        blocks = new ArrayList<>(SphereUtils.getSphere(faithCenter, radius));
        // In the same world the two spheres may overlap. The blocks furthest along the way move
        // first, so every block lands on a spot that is outside the island or already vacated.
        if (faithCenter.getWorld().equals(newCenter.getWorld())) {
            final double dx = newCenter.getX() - faithCenter.getX();
            final double dy = newCenter.getY() - faithCenter.getY();
            final double dz = newCenter.getZ() - faithCenter.getZ();
            // For example, with dx 10 and dy and dz 0, a block at x 5 scores 50 and one at x 4
            // scores 40, so the block at x 5 moves first.
            blocks.sort(Comparator.comparingDouble((WorldXYZ block) -> block.getX() * dx + block.getY() * dy + block.getZ() * dz).reversed());
        }
        // Preparation, the move and finalization each take one repeating run.
        scheduleSyncRepeating(Faith.ANIMATION_TICK_RATE, Faith.ANIMATION_TICK_RATE);
    }

    @Override
    protected void move() {
        // Gathered before any block moves, while the entities still stand on the source.
        Set<Entity> entities = getEntitiesInFaith();
        for (WorldXYZ blockLocation : blocks) {
            moveBlock(blockLocation);
        }
        // Entities keep their place relative to the centre, so they land on the moved blocks.
        for (Entity entity : entities) {
            moveEntity(entity);
        }
        // The next run then takes the FINALIZATION branch.
        finishedMoving();
    }
}
