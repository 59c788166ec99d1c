package net.zallazo.llama.runecraft.tasks;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.zallazo.llama.runecraft.Permissions;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RuneWorld;
import net.zallazo.llama.runecraft.RunecraftParser;
import net.zallazo.llama.runecraft.RunecraftPlayer;
import net.zallazo.llama.runecraft.Runecraft_MAIN;
import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.EnergyReservoir;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.energy.Tiers;
import net.zallazo.llama.runecraft.lists.GravityBlocks;
import net.zallazo.llama.runecraft.lists.GroundedBlocks;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.runes.RuneRegistry;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.Directional;
import org.bukkit.material.MaterialData;

/**
 * Copies the cuboid around the anchor rune onto the space next to this rune, one block per tick.
 * Positions are gathered first, then worked through in three buckets.
 */
public class RealityMaster extends TimedRuneTask {

  // Reality Master Energy Usage
  private static final int REALITY_MASTER_ENERGY_USE = 8;

  /**
   * Number of counted blocks between rune integrity checks in run().
   */
  private static final int runsPerSecond = 20;

  // Blocks to Ignore
  private final Set<MaterialData> ignoreList = new HashSet<>();

  // Player/Rune Data
  private final RuneEntity player;
  /**
   * The target cuboid is placed relative to this block. Containers found here and three blocks out
   * in each horizontal direction are registered as storage.
   */
  private final WorldXYZ runeCenter;
  private final RuneWorld world;

  // Second Reality Master data
  private final RuneWorld anchorWorld;
  /**
   * A raw bound in anchorWorld with no offset applied. The same loop vector indexes it and
   * startPosition, so each source block maps to exactly one target block.
   */
  private final WorldXYZ anchorStartPosition;

  // Search Data
  private final WorldXYZ startPosition;
  private final WorldXYZ endPosition;

  // Sign for iterating through the search space (-1 when translating in a negative direction)
  private final int inverter;

  // Item drop location
  private final WorldXYZ itemDropLocation;

  //Buckets for various blocks that require differing lengths of flowing time
  private final LinkedList<Vector3> stage1 = new LinkedList<>();
  /**
   * Positions whose target block is currently a gravity or grounded block. These are handled after
   * stage1.
   */
  private final LinkedList<Vector3> stage2 = new LinkedList<>();
  /**
   * Positions whose source block is a gravity or grounded block. These are placed last, once the
   * other buckets are done.
   */
  private final LinkedList<Vector3> stage3 = new LinkedList<>();

  // Flag for if we're <Sticky Pistoning> or not. (Since this check shows up in a hot loop)
  private final boolean centerIsSticky;

  // Linked list of containers
  private List<WorldXYZ> storagePositions = new LinkedList<>();

  private Vector3 currentBlockVector;
  private int runs = 0;
  /**
   * 0 while positions are gathered, 1 to 3 while the matching bucket is drained, 4 once all
   * buckets are empty.
   */
  private int stage = 0;

  // Starting amount of energy
  private int realityMasterFuel = 0;

  // Saved loop position so vector generation can resume on the next run
  private int lastX = 0;
  private int lastY = 0;
  private int lastZ = 0;

  /**
   * @param player            The player owning the Reality Master
   * @param runeCenter        The center of the master rune
   * @param anchorCenter      The center of the anchor rune
   * @param lowerBound        One corner of the permitted cuboid
   * @param upperBound        The corner opposite lowerBound
   * @param rotationDirection The direction we want to translate the cuboid in
   */
  public RealityMaster(RuneEntity player, WorldXYZ runeCenter, WorldXYZ anchorCenter, WorldXYZ lowerBound,
                       WorldXYZ upperBound, Vector3 rotationDirection) {
    // The position lists start empty and are filled by run(). The constructor only fixes the
    // corners and direction and registers storage.
    this.player = player;
    this.runeCenter = runeCenter;
    this.world = runeCenter.getRuneWorld();
    this.anchorWorld = anchorCenter.getRuneWorld();
    this.centerIsSticky = (runeCenter.getBlock().getType() == Material.PISTON_STICKY_BASE);

    // Each direction has one nonzero component, so DOWN, NORTH and WEST count as inverted. The
    // loops then walk back from the opposite corner.
    boolean isInverted = rotationDirection.x() + rotationDirection.y() + rotationDirection.z() < 0;
    int runeHeight = 2;
    int runeHalfSize = 3;

    // The corners are taken relative to the rune center, using the vector between the anchor
    // center and each bound.
    WorldXYZ start = runeCenter.offset(new Vector3(anchorCenter, lowerBound));
    WorldXYZ end = runeCenter.offset(new Vector3(anchorCenter, upperBound));
    // The branches compare by identity, so rotationDirection must be one of the Vector3 constants
    // itself. An equal but separate vector takes the east branch. For DOWN with a cuboid 4 high
    // (end.y - start.y = 4), the offset is -(4 + 2 + 1) = -7 on y.
    Vector3 offsetVector;

    // Offset the positions to occupy the translated positions
    if (rotationDirection == Vector3.UP)
      // We're pushing up, no additional offset besides rune size
      offsetVector = Vector3.NONE;
    else if (rotationDirection == Vector3.DOWN)
      // Pushing down, offset by size of shape and rune height
      offsetVector = new Vector3(0, -(end.y() - start.y() + runeHeight + 1), 0);
    else if (rotationDirection == Vector3.NORTH)
      // Shape is entirely negative, offset entirely forward
      offsetVector = new Vector3(0, -(end.y() - start.y()) / 2 - runeHeight, -(end.z() - runeCenter.z() + runeHalfSize + 1));
    else if (rotationDirection == Vector3.SOUTH)
      // Shape is entirely positive, offset entirely back
      offsetVector = new Vector3(0, -(end.y() - start.y()) / 2 - runeHeight, runeCenter.z() - start.z() + runeHalfSize + 1);
    else if (rotationDirection == Vector3.WEST)
      // Shape is entirely negative, offset entirely right
      offsetVector = new Vector3(-(end.x() - runeCenter.x() + runeHalfSize + 1), -(end.y() - start.y()) / 2 - runeHeight, 0);
    else // east
      // Shape is entirely positive, offset entirely left
      offsetVector = new Vector3(runeCenter.x() - start.x() + runeHalfSize + 1, -(end.y() - start.y()) / 2 - runeHeight, 0);

    // Swap corners since it's inverted to make sure start always reads at the appropriately extreme end.
    if (isInverted) {
      // With inverter -1, the loops walk from here toward start. This only covers the cuboid if
      // upperBound is the larger corner on every axis.
      this.startPosition = end.offset(offsetVector);
      this.anchorStartPosition = upperBound;
      this.endPosition = start.offset(offsetVector);
    }
    else {
      this.startPosition = start.offset(offsetVector);
      this.anchorStartPosition = lowerBound;
      this.endPosition = end.offset(offsetVector);
    }

    // Set the inverter for iterating through the search space in the proper direction
    this.inverter = isInverted ? -1 : 1;
    // The center of the block two above the rune, where drops that fit nowhere else land.
    this.itemDropLocation = runeCenter.offset(0.5, 2, 0.5);
    runInitializations();

    Logger.fine("Start position " + startPosition.toString());
    Logger.fine("End position " + endPosition.toString());
    scheduleSyncRepeating(0, 1);
  }

  /**
   * MaterialData equality includes the data byte. Adding all 16 values makes the ignore list match
   * any orientation or state of the material.
   */
  private void addMaterialDataVariations(Material material) {
    for (byte i = 0; i < 16; i++)
      ignoreList.add(new MaterialData(material, i));
  }

  /**
   * Drops positions whose block no longer holds an inventory, so the casts below only see
   * inventory holders.
   */
  private void updateStorage() {
    storagePositions = storagePositions.stream().filter(location ->
            location.getBlock().getState() instanceof InventoryHolder
    ).collect(Collectors.toList());
  }

  /**
   * Returns true only for a newly registered container. A position already listed, or one that
   * isn't a container, gives false.
   */
  private boolean addIfContainer(WorldXYZ location) {
    if (!storagePositions.contains(location)) {
      if (location.getBlockState() instanceof InventoryHolder) {
        storagePositions.add(location);
        return true;
      }
    }
    return false;
  }

  /**
   * Takes a single item from the first container that has the material. Returns false when no
   * container has it.
   */
  private boolean removeFromStorage(Material material) {
    updateStorage();
    for (WorldXYZ position : storagePositions) {
      Inventory inventory = ((InventoryHolder) position.getBlockState()).getInventory();
      if (inventory.contains(material)) {
        inventory.removeItem(new ItemStack(material, 1));
        return true;
      }
    }
    return false;
  }

  /**
   * True only when one container took the whole stack. On false the caller drops the stack or
   * turns it into energy.
   */
  private Boolean addToStorage(ItemStack stack) {
    updateStorage();
    for (WorldXYZ position : storagePositions) {
      Inventory inventory = ((InventoryHolder) position.getBlockState()).getInventory();
      HashMap<Integer, ItemStack> remainder = inventory.addItem(stack);
      if (remainder.isEmpty()) {
        return true;
      }
    }
    return false;
  }

  @SuppressWarnings("serial")
  private class AbortStateException extends Exception {
    String errorMessage;

    AbortStateException(String errorMessage) {
      this.errorMessage = errorMessage;
    }
  }

  /**
   * Consume Reality Master fuel, refilling it from redstone in storage or from the player's energy
   */
  private void consumeEnergy() throws AbortStateException {
    // Creative players don't use fuel
    if (player.isOnline() && player.isCreative())
      return;

    // Fuel starts at 0, so the first removed block triggers a refill. Each block costs 8, so one
    // 800 refill from the player covers 100 blocks.
    realityMasterFuel -= REALITY_MASTER_ENERGY_USE;
    if (realityMasterFuel <= 0) {
      // Redstone dust is used before redstone blocks, and both before the player's own energy.
      // Owners who are offline or not players can only run on stored redstone.
      if (removeFromStorage(Material.REDSTONE)) {
        realityMasterFuel += Tiers.getEnergy(Material.REDSTONE);
      } else if (removeFromStorage(Material.REDSTONE_BLOCK)) {
        realityMasterFuel += Tiers.getEnergy(Material.REDSTONE_BLOCK);
      } else if (player.isOnline() && player.isPlayer()) {
        try {
          Energy.spendPlayerEnergy(player, 800);
          realityMasterFuel += 800;
        } catch (NotEnoughRunicEnergyException e) {
          throw new AbortStateException("Out of energy!");
        }
      } else {
        throw new AbortStateException("Out of energy!");
      }
    }
  }

  /*
  Checks if the rune is still intact
   */
  private void checkRuneIntegrity() throws AbortStateException {
    // When the owner is offline or not a player, detection runs with a null player.
    RuneEntity checkingPlayer = player;
    if (!player.isOnline() || !player.isPlayer())
      checkingPlayer = null;

    // If the Reality master is no longer intact, stop.
    if (RunecraftParser.runeDetection(RuneRegistry.runeTemplateArray[166], world, runeCenter.x(), runeCenter.y(),
            runeCenter.z(), 0, checkingPlayer) == 0) {
      throw new AbortStateException("Reality Master was destroyed");
    }
  }

  /**
   * Updates the bucket we're taking vectors from and sets the current block vector from that bucket
   */
  private void updateCurrentBlockVectorAndStage() {
    // Falls through to the next bucket as each empties. Once all are empty the stage reaches 4 and
    // currentBlockVector keeps its last value.
    if (stage == 1) {
      if (!stage1.isEmpty()) {
        currentBlockVector = stage1.removeFirst();
        return;
      }
      stage++;
    }

    if (stage == 2) {
      if (!stage2.isEmpty()) {
        currentBlockVector = stage2.removeFirst();
        return;
      }
      stage++;
    }

    if (stage == 3) {
      if (!stage3.isEmpty()) {
        currentBlockVector = stage3.removeFirst();
        return;
      }
      stage++;
    }
  }

  /**
   * Sorts every position into a bucket. Returns false while work remains, so the next run()
   * resumes where this one stopped.
   */
  private boolean generateStageVectors() {
    int vectorsDone = 0;
    boolean needLoading = true;

    for (int x = 0; x <= Math.abs(this.startPosition.x() - this.endPosition.x()); x++) {
      for (int y = 0; y <= Math.abs(this.startPosition.y() - this.endPosition.y()); y++) {
        for (int z = 0; z <= Math.abs(this.startPosition.z() - this.endPosition.z()); z++) {
          vectorsDone++;

          // The counter reaches 20000 before that position is handled, so each call examines at
          // most 19,999 positions. A 100×100×100 cuboid (1,000,000 positions) takes about 51
          // calls.
          if (vectorsDone >= 20000) {
            // Store these values so we know where to come back to
            lastX = x;
            lastY = y;
            lastZ = z;
            return false;
          }

          // Jumps straight to the position that hit the limit last time, so it is examined now. On
          // the first call the saved values are all 0.
          if (needLoading) {
            // Load the saved location
            x = lastX;
            y = lastY;
            z = lastZ;
            needLoading = false;
          }

          // Inverted runs step negative from startPosition, and the same vector is applied to
          // anchorStartPosition.
          Vector3 vector = new Vector3(x, y, z).multiply(inverter);

          WorldXYZ blockLocation = startPosition.offset(vector);
          Material blockMaterial = blockLocation.getMaterial();
          WorldXYZ sourceLocation = anchorStartPosition.offset(vector);
          Material sourceMaterial = sourceLocation.getMaterial();

          // Heights of 0 and below, or above the world's maximum, are skipped on either side.
          if (blockLocation.y() <= 0 || blockLocation.y() > world.getMaxY())
            continue;

          if (sourceLocation.y() <= 0 || sourceLocation.y() > anchorWorld.getMaxY())
            continue;

          // In sticky mode only positions with an air source remain. Their target blocks are
          // removed and nothing is placed there.
          if (centerIsSticky && sourceMaterial != Material.AIR)
            // This isn't stickied with an empty spot, so we won't be swapping the source location
            continue;

          // Separate the data based on what it is in the source and target spots
          if (GravityBlocks.contains(blockMaterial) || GroundedBlocks.contains(blockMaterial))
            stage2.add(vector);
          else if (GravityBlocks.contains(sourceMaterial) || GroundedBlocks.contains(sourceMaterial))
            stage3.add(vector);
          else
            stage1.add(vector);
        }
      }
    }

    // Each bucket is worked nearest to the rune center first.
    stage1.sort(Comparator.comparingDouble(o -> runeCenter.getDistance(startPosition.offset(o))));
    stage2.sort(Comparator.comparingDouble(o -> runeCenter.getDistance(startPosition.offset(o))));
    stage3.sort(Comparator.comparingDouble(o -> runeCenter.getDistance(startPosition.offset(o))));

    Logger.fine(ChatColor.AQUA + "Total blocks to change: " + ChatColor.GOLD + (stage1.size() + stage2.size() + stage3.size()));
    return true;
  }

  /**
   * Every exit path comes here, so the rune is taken out of the working set and the repeating task
   * stops.
   */
  private void abort() {
    Runecraft_MAIN.getInstance().workingRealityMasters.remove(new Rune(runeCenter));
    cancelSync();
  }

  private void runInitializations() {
    // Registered before any work starts. abort() removes an equal Rune.
    Runecraft_MAIN.getInstance().workingRealityMasters.add(new Rune(runeCenter));

    // Check for storage container neighbors

    // Add the storage container underneath the rune
    addIfContainer(runeCenter);

    // Containers three blocks out in each horizontal direction, matching runeHalfSize, serve as
    // extra storage.
    for (Vector3 chestDirection : Vector3.xzRotationOrder) {
      addIfContainer(runeCenter.offset(chestDirection.multiply(3)));
    }

    WorldXYZ bannedBlockLocation = runeCenter.offset(Vector3.UP);

    createIgnoreList(bannedBlockLocation);
  }

  /**
   * A container above the rune lists blocks by item. Any other non-air block above the rune has
   * its exact data ignored.
   */
  private void createIgnoreList(WorldXYZ bannedBlockLocation) {
    //**The following list of items ****MUST**** be ignored for the script to function properly:**
    ignoreList.add(new MaterialData(Material.PISTON_EXTENSION));
    ignoreList.add(new MaterialData(Material.PISTON_MOVING_PIECE));

    // There's an inventory above the rune, enumerate it's contents
    if (bannedBlockLocation.getBlockState() instanceof InventoryHolder) {
      readIgnoreChest(bannedBlockLocation);
    } else if (bannedBlockLocation.getMaterial() != Material.AIR) {
      // The rune isn't the only thing in here, we shouldn't bedsroll the block above the rune either.
      ignoreList.add(bannedBlockLocation.getMaterialData());
    }
  }

  /**
   * Adds the blocks represented by the items in the container above the Reality Master to the ignore list
   */
  private void readIgnoreChest(WorldXYZ bannedBlockLocation) {
    // Scan contents to ensure nothing goes boom
    for (ItemStack itemStack : ((InventoryHolder) bannedBlockLocation.getBlockState()).getInventory().getContents()) {
      // Empty inventory slots come back null or with amount 0, and add nothing.
      if (itemStack == null || itemStack.getAmount() == 0)
        continue;

      // Lists rotatable blocks with meta equal to all orientations
      if (itemStack.getData() instanceof Directional) {
        // Directional items add all 16 data values, since the placed block's facing can differ
        // from the item's data.
        addMaterialDataVariations(itemStack.getType());
      }

      // Items whose placed block is a different material map to that block's material, in every
      // data value.
      Material itemMaterial = itemStack.getType();

      // Adds all variations of an "ignored" block
      if (itemMaterial == Material.STRING) {
        addMaterialDataVariations(Material.TRIPWIRE);
      } else if (itemMaterial == Material.LAVA_BUCKET) {
        addMaterialDataVariations(Material.LAVA);
        addMaterialDataVariations(Material.STATIONARY_LAVA);
      } else if (itemMaterial == Material.SEEDS) {
        addMaterialDataVariations(Material.LONG_GRASS);
      } else if (itemMaterial == Material.MELON_SEEDS) {
        addMaterialDataVariations(Material.MELON_STEM);
      } else if (itemMaterial == Material.PUMPKIN_SEEDS) {
        addMaterialDataVariations(Material.PUMPKIN_STEM);
      } else if (itemMaterial == Material.WHEAT) {
        addMaterialDataVariations(Material.CROPS);
      } else if (itemMaterial == Material.CARROT_ITEM) {
        addMaterialDataVariations(Material.CARROT);
      } else if (itemMaterial == Material.POTATO_ITEM) {
        addMaterialDataVariations(Material.POTATO);
      } else if (itemMaterial == Material.SIGN) {
        addMaterialDataVariations(Material.SIGN_POST);
        addMaterialDataVariations(Material.WALL_SIGN);
      } else if (itemMaterial == Material.WATER_BUCKET) {
        addMaterialDataVariations(Material.WATER);
        addMaterialDataVariations(Material.STATIONARY_WATER);
      } else if (itemMaterial == Material.ACACIA_DOOR_ITEM) {
        addMaterialDataVariations(Material.ACACIA_DOOR);
      } else if (itemMaterial == Material.BIRCH_DOOR_ITEM) {
        addMaterialDataVariations(Material.BIRCH_DOOR);
      } else if (itemMaterial == Material.BREWING_STAND_ITEM) {
        addMaterialDataVariations(Material.BREWING_STAND);
      } else if (itemMaterial == Material.CAULDRON_ITEM) {
        addMaterialDataVariations(Material.CAULDRON);
      } else if (itemMaterial == Material.DARK_OAK_DOOR_ITEM) {
        addMaterialDataVariations(Material.DARK_OAK_DOOR);
      } else if (itemMaterial == Material.FLOWER_POT_ITEM) {
        addMaterialDataVariations(Material.FLOWER_POT);
      } else if (itemMaterial == Material.JUNGLE_DOOR_ITEM) {
        addMaterialDataVariations(Material.JUNGLE_DOOR);
      } else if (itemMaterial == Material.SKULL_ITEM) {
        addMaterialDataVariations(Material.SKULL);
      } else if (itemMaterial == Material.BED) {
        addMaterialDataVariations(Material.BED_BLOCK);
      } else if (itemMaterial == Material.DIODE) {
        addMaterialDataVariations(Material.DIODE_BLOCK_OFF);
        addMaterialDataVariations(Material.DIODE_BLOCK_ON);
      } else if (itemMaterial == Material.SUGAR_CANE) {
        addMaterialDataVariations(Material.SUGAR_CANE_BLOCK);
      } else if (itemMaterial == Material.REDSTONE_COMPARATOR) {
        addMaterialDataVariations(Material.REDSTONE_COMPARATOR_OFF);
        addMaterialDataVariations(Material.REDSTONE_COMPARATOR_ON);
      } else if (itemMaterial == Material.BANNER) {
        addMaterialDataVariations(Material.STANDING_BANNER);
        addMaterialDataVariations(Material.WALL_BANNER);
      } else if (itemMaterial == Material.REDSTONE) {
        addMaterialDataVariations(Material.REDSTONE_WIRE);
      } else if (itemMaterial == Material.FLINT_AND_STEEL) {
        addMaterialDataVariations(Material.FIRE);
      } else if (itemMaterial == Material.REDSTONE_LAMP_OFF) {
        addMaterialDataVariations(Material.REDSTONE_LAMP_OFF);
        addMaterialDataVariations(Material.REDSTONE_LAMP_ON);
      } else if (itemMaterial == Material.REDSTONE_TORCH_ON) {
        addMaterialDataVariations(Material.REDSTONE_TORCH_ON);
        addMaterialDataVariations(Material.REDSTONE_TORCH_OFF);
      } else if (Runecraft_MAIN.shulkerBoxes.contains(itemMaterial)) {
        // Shulker boxes match in every data value.
        addMaterialDataVariations(itemMaterial);
      } else {
        // Other items ignore only the exact data they carry.
        ignoreList.add(itemStack.getData());
      }
    }

  }

  /**
   * Each call changes at most one block. Up to 1000 skipped positions may be passed over in the
   * same call.
   */
  @Override
  public void run() {
    try {
      // First step, read the locations to populate the stage vectors lists.
      if (stage == 0) {
        // Position gathering spans several calls before any block changes.
        if (!generateStageVectors())
          return;
        // Continue to stage 1
        stage++;
      }

      // This is the main loop
      for (int j = 0; j < 1000; j++) {

        // Update the block vector and stage if necessary
        updateCurrentBlockVectorAndStage();

        // We should be exhausted, so break; with every bucket empty from the start there is no
        // block vector yet
        if (stage == 4) {
          player.sendMessage(ChatColor.GREEN + "The Aether has altered reality.");
          Logger.fine("Reality master altered " + ChatColor.GOLD + runs + ChatColor.AQUA + " blocks.");
          abort();
          return;
        }

        WorldXYZ currentBlockLocation = startPosition.offset(currentBlockVector);
        WorldXYZ sourceBlockLocation = anchorStartPosition.offset(currentBlockVector);

        Block currentBlock = currentBlockLocation.getBlock();
        Block sourceBlock = sourceBlockLocation.getBlock();
        Material blockMaterial = currentBlock.getType();
        Material sourceMaterial = sourceBlock.getType();

        // Ignored blocks are never touched
        if (ignoreList.contains(currentBlockLocation.getMaterialData()) || ignoreList.contains(sourceBlockLocation.getMaterialData()))
          continue;

        // Blacklisted blocks; containers are always let through so they can be registered
        if (!(currentBlockLocation.getBlockState() instanceof InventoryHolder) &&
                (currentBlockLocation.getMaterialData().equals(sourceBlockLocation.getMaterialData()) ||
                Tiers.getTier(currentBlockLocation.getMaterialData()) > 3 || blockMaterial == Material.BEDROCK ||
                sourceMaterial == Material.BEDROCK || Permissions.isBlockedByWard(currentBlockLocation,
                Rune.WardType.Dangerous)))
          continue;

        // Every runsPerSecond changed blocks, check that the rune is still intact
        runs++;
        // Changes come at most one per call, so integrity is checked every 20 counted blocks.
        if (runs % runsPerSecond == 0) {
          checkRuneIntegrity();
        }

        // Ensure that the player is capable of setting the block there
        if (!currentBlockLocation.getRuneWorld().tryBlockPlace(player, currentBlockLocation, currentBlockLocation.getBlockState())) {
          // The position is already out of its bucket, so a refused place or break drops it for
          // good.
          return;
        }

        // Ensure the player is capable of breaking the block
        if (!currentBlockLocation.getRuneWorld().tryBlockBreak(player, currentBlockLocation)) {
          return;
        }

        // If they did something clever like put a box where it shouldn't be, note it and go to the next one.
        if (addIfContainer(currentBlockLocation)) {
          Logger.fine("Added Container at " + ChatColor.GOLD + currentBlockLocation.toString());
          // Containers in the target area are left in place and serve as storage from then on.
          continue;
        }

        // If we had something here, try to store and fail. If it gets out of control, drop the leftovers
        if (blockMaterial != Material.AIR) {
          // Fuel is charged only when something must be removed. Running out aborts the whole
          // task.
          consumeEnergy();
          Collection<ItemStack> drops = currentBlock.getDrops();
          if (drops.isEmpty()) {
            // Wipe the block
            if (Tiers.getEnergy(currentBlockLocation.getMaterialData()) > 0 && player.isOnline() &&
                    player.isPlayer()) {
              // We can auto-harvest runic energy from this.
              ((RunecraftPlayer) player).breakBlockEvent(currentBlock);
              // Blocks with runic energy and no drops go to the owner as energy when the owner is
              // an online player.
              Energy.consumeBlock(player, currentBlockLocation, Material.AIR);
            } else {
              // Set the block to air and be done with it
              if (player.isPlayer())
                ((RunecraftPlayer) player).breakBlockEvent(currentBlock);
              currentBlockLocation.setBlockNoPhys(Material.AIR);
            }
          } else { // the block had drops, and they didn't do anything
            // Try to store the items in a chest first. If that fails, dump it to the ground.
            if (player.isPlayer())
              ((RunecraftPlayer) player).breakBlockEvent(currentBlock);

            // Set before the drops are stored, so the items never sit in the world alongside the
            // block.
            currentBlockLocation.setBlockNoPhys(Material.AIR);

            // Iterate through collection and drop
            drops.forEach(itemStack -> {
              if (!addToStorage(itemStack)) {
                // Not enough room, force in the Reality Master
                if (!player.isOnline() || !player.isPlayer() || Tiers.getEnergy(itemStack.getData()) <= 0) {
                  // Items that fit in no container fall here, unless an online player can take
                  // their runic energy.
                  itemDropLocation.dropItem(itemStack);
                } else {
                  EnergyReservoir.get(player).addPenalizedEnergy(itemStack);
                }
              }
            });
          }
        }

        if (sourceMaterial != Material.AIR) {
          // If he has items in a box somewhere
          if (player.isOnline() && !player.isCreative()) {
            // Only online, non-creative owners pay for placed blocks, with one stored item or the
            // block's tier energy. If a non-player owner can't pay, or a player lacks the energy,
            // the position is skipped and only the removal stands.
            boolean removedFromStorage = removeFromStorage(sourceMaterial);
            // Try to remove an item from storage
            if (!removedFromStorage) {
              // Try to spend energy from the player
              if (!player.isPlayer()) {
                // Can't spend energy, continue
                continue;
              }
              try {
                Energy.spendPlayerEnergy(player, Tiers.getEnergy(sourceBlockLocation.getMaterialData()));
              } catch (NotEnoughRunicEnergyException e) {
                continue;
              }
            }
          }

          // Since we're getting past all the tests, actually place the source block in it's new home
          BlockState state = currentBlock.getState();
          // A second snapshot keeps the pre-change state for placeBlockEvent, since state is
          // modified below.
          BlockState oldState = currentBlock.getState();
          state.setType(sourceBlock.getState().getType());
          state.setData(sourceBlock.getState().getData());
          // Forces the type change without applying physics, so gravity blocks stay where they are
          // put.
          state.update(true, false);
          if (player.isPlayer())
            ((RunecraftPlayer) player).placeBlockEvent(currentBlock, oldState);
        }
        // One processed position ends this call.
        return;
      }
    } catch (AbortStateException e) {
      // End this execution of reality masterification.
      player.sendMessage(ChatColor.RED + e.errorMessage);
      Logger.fine("Reality master at " + ChatColor.GOLD + runeCenter + " aborted:  " + ChatColor.RED + e.errorMessage);
      Logger.fine("Reality master altered " + ChatColor.GOLD + runs + ChatColor.AQUA + " blocks before stopping.");
      abort();
    }
  }
}
