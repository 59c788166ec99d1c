/*
 * Slides a faith sphere by moveVector one slab at a time, starting with the slab on the leading
 * side. The constructor groups every sphere block by its layer index along the first non-zero axis
 * of moveVector, then schedules repeating ticks. Each move() tick removes the previous glass shell
 * and copies the current layer in batches of 50. It also carries along entities standing on that
 * layer, then either finishes after 2·radius+1 layers or shells the positions just processed.
 */
package net.zallazo.llama.runecraft.tasks.faith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.runes.Faith;
import net.zallazo.llama.runecraft.tasks.TimedRuneTask;
import net.zallazo.llama.runecraft.util.SphereUtils;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.entity.Entity;

public class Pegasus extends Mover {
    /**
     * Used as the key into layers; preparation shells layer 0, and move() advances it once per
     * tick.
     */
    private Integer buildingLayer = 0;
    private final Vector3 moveVector;
    private final Map<Integer, Set<WorldXYZ>> layers;

    public Pegasus(RuneEntity player, WorldXYZ faithCenter, int faithID, Vector3 moveVector, int faithRadius) {
        activator = player;
        this.faithCenter = faithCenter;
        targetCenter = faithCenter.offset(moveVector);
        this.faithID = faithID;
        this.moveVector = moveVector;
        this.faithRadius = faithRadius;
        populateChunkSets();
        Faith.movingFaithIndexes.add(faithID);
        layers = new HashMap<>();
        for (WorldXYZ blockLocation : SphereUtils.getSphere(faithCenter, faithRadius)) {
            Integer blockLayer = getBlockLayer(blockLocation);
            Set<WorldXYZ> blocks = layers.computeIfAbsent(blockLayer, k -> new HashSet<>());
            blocks.add(blockLocation);
        }
        scheduleSyncRepeating(Faith.ANIMATION_TICK_RATE, Faith.ANIMATION_TICK_RATE);
    }

    /**
     * Distance along the first non-zero axis from the sphere's leading face. With radius 3, a
     * center at x=10 and a move of x=+5, the face is at x=13, so x=13 is layer 0 and x=7 is layer
     * 6. Moving the front first means a copied block lands on a slab already moved or beyond the
     * sphere. A zero vector gives -1 for every block.
     */
    private Integer getBlockLayer(WorldXYZ blockLocation) {
        if (moveVector.x() != 0) {
            var direction = (int) Math.signum(moveVector.x());
            var firstLayer = faithCenter.x() + faithRadius * direction;
            return Math.abs(blockLocation.x() - firstLayer);
        }
        if (moveVector.y() != 0) {
            var direction = (int) Math.signum(moveVector.y());
            var firstLayer = faithCenter.y() + faithRadius * direction;
            return Math.abs(blockLocation.y() - firstLayer);
        }
        if (moveVector.z() != 0) {
            var direction = (int) Math.signum(moveVector.z());
            var firstLayer = faithCenter.z() + faithRadius * direction;
            return Math.abs(blockLocation.z() - firstLayer);
        }
        return -1;
    }

    @Override
    protected void preparation() {
        // Shells layer 0 at both its source and destination positions before the first move tick.
        for (WorldXYZ blockLocation : layers.get(buildingLayer)) {
            addShellMaterial(blockLocation);
            addShellMaterial(blockLocation.offset(moveVector));
        }
    }

    @Override
    protected void move() {
        removeAnimationShell();
        // Layer size divided by 50, rounded up; for example, 73 blocks give 2 batches of 50 and
        // 23.
        int buckets = layers.get(buildingLayer).size() / 50;
        if (layers.get(buildingLayer).size() % 50 != 0) buckets++;

        List<Set<WorldXYZ>> groups = new ArrayList<>();

        for (int i = 0; i < buckets; i++) {
            groups.add(layers.get(buildingLayer).stream().skip(i * 50L).limit(50L).collect(Collectors.toSet()));
        }

        for (int i = 0; i < buckets; i++) {
            int finalI = i;
            new TimedRuneTask() {
                @Override
                public void run() {
                    for (WorldXYZ blockLocation : groups.get(finalI)) {
                        moveBlock(blockLocation);
                    }
                }
            }.scheduleSync(0);
        }

        moveEntities();
        buildingLayer++;
        // Layers run from 0 to 2·radius, so radius 3 finishes after 7 move ticks; the last layer
        // gets no new shell.
        if (buildingLayer >= faithRadius * 2 + 1) {
            finishedMoving();
            return;
        }

        // These shells use the groups of the layer just queued, not the next layer.
        for (int i = 0; i < buckets; i++) {
            int finalI = i;
            new TimedRuneTask() {
                @Override
                public void run() {
                    for (WorldXYZ blockLocation : groups.get(finalI)) {
                        addShellMaterial(blockLocation);
                        addShellMaterial(blockLocation.offset(moveVector));
                    }
                }
            }.scheduleSync(0);
        }
    }

    private void moveEntities() {
        for (Entity entity : getEntitiesInFaith()) {
            WorldXYZ entityPosition = new WorldXYZ(entity.getLocation());
            // This runs before buildingLayer is incremented, so an entity goes with the layer just
            // queued when the block it stands on is in it. buildingLayer is an Integer, so the
            // values are compared with equals, not ==.
            if (getBlockLayer(entityPosition.offset(Vector3.DOWN)).equals(buildingLayer)) {
                moveEntity(entity);
            }
        }
    }
}
