package net.zallazo.llama.runecraft.tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.stream.Collectors;

import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

/**
 * Builds a shell by spreading outward from a random start, with the light positions filled at the
 * end.
 */
public class ShellTask extends TimedRuneTask {
  private final int tickRate = 5;

  // Material for lights
  private final Material lightMaterial = Material.GLOWSTONE;

  // Material for the rest
  private MaterialData shellMaterial;

  private Set<WorldXYZ> lastPlaced = new HashSet<>();
  private LinkedList<WorldXYZ> shellList;
  private Set<WorldXYZ> lights;

  /**
   * Places a shell of the given type onto the corresponding locations. Once finished, places the lights.
   *
   * @param fullShell     All locations of the shell
   * @param lights        Locations within the shell that get the light material
   * @param shellMaterial Material for the rest of the shell
   */
  public ShellTask(Set<WorldXYZ> fullShell, Set<WorldXYZ> lights, MaterialData shellMaterial) {
    this.lights = lights;
    this.shellMaterial = shellMaterial;

    shellList = new LinkedList<>(fullShell);
    // Shuffled so the first block and each extra seed come from random places.
    Collections.shuffle(shellList);

    // Place a single block
    WorldXYZ first = shellList.removeFirst();
    // fullShell must hold at least one location, because removeFirst throws on an empty list.
    placeBlock(first);
    lastPlaced.add(first);

    scheduleSyncRepeating(tickRate, tickRate);
  }

  private void placeBlock(WorldXYZ where) {
    where.getBlockState();

    if (lights.contains(where)) {
      where.setType(lightMaterial, false);
    } else {
      where.setType(shellMaterial, false);
    }
  }

  /**
   * Places the remaining shell blocks next to those placed previously, plus one more random block while fewer than
   * 100 are found.
   */
  @Override
  public void run() {
    if (shellList.size() == 0) {
      // We're all out of blocks, it ends here
      lights.forEach(this::placeBlock);
      cancelSync();
      return;
    }

    Set<WorldXYZ> nextToPlace = new HashSet<>();

    lastPlaced.forEach(location ->
        nextToPlace.addAll(location.getDirectNeighbors().stream().filter(worldXYZ ->
            shellList.contains(worldXYZ)
        ).collect(Collectors.toList()))
    );

    // Removed before placing, so no location is placed twice.
    shellList.removeAll(nextToPlace);

    // An extra random seed while the frontier stays under 100, so parts not connected to placed
    // blocks still get filled.
    if (nextToPlace.size() < 100 && !shellList.isEmpty())
      nextToPlace.add(shellList.removeFirst());

    nextToPlace.forEach(this::placeBlock);

    // Only the blocks placed this step seed the next step's neighbors.
    lastPlaced = nextToPlace;
  }
}
