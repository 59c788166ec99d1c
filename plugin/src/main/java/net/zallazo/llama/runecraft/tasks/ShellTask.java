package net.zallazo.llama.runecraft.tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.stream.Collectors;

import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Material;

/**
 * Builds a shell over time. Every tickRate ticks it places the pending blocks that touch the
 * previous wave.
 */
public class ShellTask extends TimedRuneTask {

    private final int tickRate = 20;
    private final Material lightMaterial = Material.GLOWSTONE;
    private Material shellMaterial;
    private Set<WorldXYZ> lastPlaced = new HashSet<>();
    private LinkedList<WorldXYZ> shellList;
    private Set<WorldXYZ> lights;

    public ShellTask(Set<WorldXYZ> fullShell, Set<WorldXYZ> lights, Material shellMaterial) {
        this.lights = lights;
        this.shellMaterial = shellMaterial;
        this.shellList = new LinkedList<>(fullShell);

        // shuffle the list so the shell grows from random starting points
        Collections.shuffle(shellList);

        // Start building the shell towards the first block
        final WorldXYZ first = shellList.removeFirst();
        // The first block is placed at once. Repeats then run every 20 ticks after a 20-tick
        // delay.
        placeBlock(first);
        lastPlaced.add(first);
        scheduleSyncRepeating(tickRate, tickRate);
    }

    private void placeBlock(WorldXYZ where) {
        where.getBlockState();

        // place glowstone where lights belong
        if (lights.contains(where))
            where.setType(lightMaterial, false);
        else
            // otherwise place shellMaterial
            where.setType(shellMaterial, false);
    }

    @Override
    public void run() {
        if (shellList.size() == 0) {
            // Lights are placed once more before the task stops.
            lights.forEach(this::placeBlock);
            cancelSync();
            return;
        }

        final Set<WorldXYZ> nextToPlace = new HashSet<>();
        lastPlaced.forEach(location -> nextToPlace.addAll(
                location.getDirectNeighbors()
                        .stream()
                        .filter(worldXYZ -> shellList.contains(worldXYZ))	// a direct neighbor that's also in this shell
                        .collect(Collectors.toList())
        ));

        // Removing the wave first keeps each block placed only once. A wave under 100 blocks also
        // takes one random pending block, which starts a new front and keeps growth going when the
        // fronts run out of neighbours.
        shellList.removeAll(nextToPlace);

        // The blocks we place each tickRate ticks depend on how many blocks are touching the area that is currently built
        if (nextToPlace.size() < 100 && !shellList.isEmpty())
            nextToPlace.add(shellList.removeFirst());

        nextToPlace.forEach(this::placeBlock);
        // Only the newest wave expands next time, so growth moves outward from each front.
        lastPlaced = nextToPlace;
    }


}
