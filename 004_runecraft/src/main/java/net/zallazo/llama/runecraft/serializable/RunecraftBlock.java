package net.zallazo.llama.runecraft.serializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.zallazo.llama.runecraft.RuneBlock;
import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.RuneInventory;
import net.zallazo.llama.runecraft.RuneItem;
import net.zallazo.llama.runecraft.RunecraftInventory;
import net.zallazo.llama.runecraft.RunecraftItem;
import net.zallazo.llama.runecraft.energy.Energy;
import net.zallazo.llama.runecraft.energy.NotEnoughRunicEnergyException;
import net.zallazo.llama.runecraft.logging.Logger;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.SkullType;
import org.bukkit.block.Banner;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.Sign;
import org.bukkit.block.Skull;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;

/**
 * Used for storing blocks.
 *
 */
public class RunecraftBlock implements RuneBlock, Serializable {

	private static final long serialVersionUID = 2062004188840504939L;

	/*
	 * relative location is used when storing relative position to the effect's
	 * center
	 *
	 * absoluteLocation is used when the block should be placed exactly where
	 * it was before
	 */
	private Vector3 relativeLocation;

	private WorldXYZ absoluteLocation;

	/*
	 * these variables are here to faithfully reconstruct blocks
	 */
	public Material material;

	public byte metadata;

	/* extra fields for inventory holders */
	private List<SerializableStack> inventoryContents = null;

	/* extra fields for signs */
	private String[] signText = null;

	/* extra fields for skulls */
	private UUID skullOwner = null;

	private SkullType skullType = null;

	private BlockFace skullRotation;

	/* extra fields for banners */
	private List<DyeColor> bannerDyeColors = null;

	private List<PatternType> bannerPatternTypes = null;

	/* extra fields for spawners */
	private EntityType creatureSpawnerTypes = null;

	/* state of the saved block, used for drops and its inventory; not serialized, so it is null
	 * in a deserialized copy */
	private transient BlockState blockState;

	/**
	 * normal consturctor
	 *
	 * @param block
	 */
	public RunecraftBlock(Block block, WorldXYZ faithCenter) {
		// Only the relative location is set here. absoluteLocation stays null until setBlock runs.
		relativeLocation = new Vector3(faithCenter, new WorldXYZ(block.getLocation()));
		saveBlockInfo(block);
	}

	/**
	 * constructor if you can't decide on where you want to place the block
	 *
	 * @param block
	 *            - the block to save
	 */
	public RunecraftBlock(Block block) {
		// Only the absolute location is set here. relativeLocation stays null unless
		// setRelativeLocation is called.
		this.absoluteLocation = new WorldXYZ(block.getLocation());
		saveBlockInfo(block);
	}

	/*
	 * saves all information possible into the serializable class
	 */
	private void saveBlockInfo(Block block) {
		// The state is kept for getDrops and getInventory as well as being read below.
		blockState = block.getState();

		material = block.getType();
		metadata = blockState.getData().getData();

		/* log flower pots */
		if (material == Material.FLOWER_POT) {
			Logger.fine(ChatColor.AQUA + "found a flower");
		}

		/* save inventory contents */
		if (blockState instanceof InventoryHolder) {
			Inventory inventory = ((InventoryHolder) blockState).getInventory();
			// An empty inventory leaves inventoryContents null, so hasInventory reports false and
			// both restore methods skip this block.
			if (!isInventoryEmpty(inventory)) {

				ItemStack[] contents = inventory.getContents();
				inventoryContents = new ArrayList<SerializableStack>();
				for (ItemStack content : contents) {
					// Empty slots are stored as null so that each stack keeps its slot index.
					if (content == null) {
						inventoryContents.add(null);
					} else {
						inventoryContents.add(new SerializableStack(content));
					}
				}
			}
		}

		/* save sign contents */
		if (blockState instanceof Sign) {
			signText = ((Sign) blockState).getLines();
		}

		/* save skull rotation & owner/type */
		if (blockState instanceof Skull) {
			Skull skull = ((Skull) blockState);

			skullType = skull.getSkullType();
			skullRotation = skull.getRotation();
			// The owner UUID is stored only for skulls that have an owner. Unowned skulls keep
			// skullOwner null.
			if (skull.hasOwner()) {
				skullOwner = skull.getOwningPlayer().getUniqueId();
			}
		}

		/* save banner colors & types */
		if (blockState instanceof Banner) {
			// The two lists are filled in step, so index i in each describes the same pattern
			// layer.
			bannerDyeColors = new ArrayList<DyeColor>();
			bannerPatternTypes = new ArrayList<PatternType>();
			Banner banner = ((Banner) blockState);

			for (Pattern pattern : banner.getPatterns()) {
				bannerDyeColors.add(pattern.getColor());
				bannerPatternTypes.add(pattern.getPattern());
			}
		}

		/* save creature spawned */
		if (blockState instanceof CreatureSpawner) {
			creatureSpawnerTypes = ((CreatureSpawner) blockState).getSpawnedType();
		}
	}

	/*
	 * Basic Methods
	 */

	/**
	 * set the block at the specified location
	 *
	 * @param destination
	 *            - where to put it
	 * @param physics
	 *            - the same as all block physics
	 */
	public void setBlock(WorldXYZ destination, boolean physics) {
		// Writes type and data first; the saved extras are then applied to the newly placed block.
		destination.setType(new MaterialData(material, metadata), physics);

		handleSpecialBlocks(destination);

		// keep the absoluteLocation up to date
		this.absoluteLocation = destination;
	}

	/**
	 * use this for effects such as bridges and spirals where the same pattern
	 * can be used, but aligning the block with the relative location is the
	 * preferred method of keeping the pattern
	 *
	 * @param center
	 *            - where we want to build around
	 */
	public void setBlockWithRelativeLocation(WorldXYZ center) {
		WorldXYZ blockLocation = center.offset(relativeLocation);
		// Placement through this method always runs without physics.
		setBlock(blockLocation, false);
	}

	/**
	 * use this for effects such as bridges and spirals where the same pattern
	 * can be used, but aligning the block with the relative location is the
	 * preferred method of keeping the pattern; the placement is paid by the
	 * player
	 *
	 * @param center
	 *            - block we are centering around
	 */
	public void setPayingBlockWithRelativeLocation(RuneEntity player, Rune rune, WorldXYZ center) throws NotEnoughRunicEnergyException {
		WorldXYZ blockLocation = center.offset(relativeLocation);
		// Unlike setBlock, this leaves absoluteLocation unchanged.
		player.placeBlock(blockLocation, rune, new MaterialData(material, metadata), false, false);

		handleSpecialBlocks(blockLocation);
	}

	/*
	 * Special block handling
	 */
	private void handleSpecialBlocks(WorldXYZ blockLocation) {
		// Reads the state of the placed block, not the saved one, so the extras are written to the
		// destination.
		BlockState blockState = blockLocation.getBlock().getState();

		/* place sign contents */
		if (blockState instanceof Sign && signText != null) {
			for (int i = 0; i < signText.length; i++) {
				((Sign) blockState).setLine(i, signText[i]);
			}
		}

		/* place skull rotation */
		if (blockState instanceof Skull) {
			Skull skull = ((Skull) blockState);

			skull.setSkullType(skullType);
			skull.setRotation(skullRotation);
			if (skullOwner != null) {
				// Bukkit.getPlayer returns null for offline players, so the owner is restored only
				// while that player is online.
				Player owner = Bukkit.getPlayer(skullOwner);
				if (owner != null) {
					skull.setOwner(owner.getPlayerListName());
				}
			}
		}

		/* load banner colors & types */
		if (blockState instanceof Banner && bannerDyeColors != null && bannerPatternTypes != null) {
			Banner banner = ((Banner) blockState);

			for (int i = 0; i < bannerDyeColors.size(); i++) {
				// Patterns are appended to any the placed banner already has.
				banner.addPattern(new Pattern(bannerDyeColors.get(i), bannerPatternTypes.get(i)));
			}
		}

		/* load creature spawned */
		if (blockState instanceof CreatureSpawner) {
			((CreatureSpawner) blockState).setSpawnedType(creatureSpawnerTypes);
		}

		// None of the changes above reach the world until this update.
		blockState.update();
	}

	/**
	 * use this to restore the inventory at the absolute location; fails if
	 * absoluteLocation was never set
	 */
	public void doInventory() {
		// Blocks made with the relative constructor fail here until setBlock has given them an
		// absolute location.
		if (absoluteLocation == null) {
			throw new NullPointerException("Absolute Location not initialized!");
		}

		BlockState blockState = absoluteLocation.getBlockState();
		if (blockState instanceof InventoryHolder && inventoryContents != null) {
			// The array length matches the saved slot count, not the size of the target inventory.
			ItemStack[] contents = new ItemStack[inventoryContents.size()];
			moveContents((InventoryHolder) blockState, contents);
		}
	}

	/**
	 * doPaidInventory used to transfer an inventory and pay for that
	 * transportation
	 *
	 * @param player
	 *            - player to do the work
	 */
	public void doPaidInventory(RuneEntity player, WorldXYZ center) throws NotEnoughRunicEnergyException {
		// Targets the block at center plus the relative offset, not absoluteLocation.
		BlockState blockState = center.offset(relativeLocation).getBlock().getState();
		if (blockState instanceof InventoryHolder && inventoryContents != null) {
			ItemStack[] contents = new ItemStack[inventoryContents.size()];
			moveContents((InventoryHolder) blockState, contents);

			// The cost is measured from the container after it has been filled. If spending
			// throws, the items stay in place.
			float inventoryWorth = Energy.getNoEntropyContainerWorth((InventoryHolder) blockState);
			Energy.spendPlayerEnergy(player, inventoryWorth);
		}
	}

	/* fills the holder's inventory with the saved stacks */
	private void moveContents(InventoryHolder blockState, ItemStack[] contents) {
		for (int i = 0; i < inventoryContents.size(); i++) {

			SerializableStack serializableStack = inventoryContents.get(i);
			if (serializableStack == null) {
				contents[i] = null;
			} else {
				contents[i] = serializableStack.toItemStack();
			}

			blockState.getInventory().setContents(contents);
		}
	}

	public Boolean hasInventory() {
		return (inventoryContents != null);
	}

	public static Boolean isInventoryEmpty(Inventory inventory) {
		// Iterating an Inventory visits every slot. A zero-slot inventory counts as empty.
		for (ItemStack item : inventory) {
			if (item != null) {
				return false;
			}
		}

		return true;
	}

	/*
	 * Extra methods
	 */
	public Vector3 getRelativeLocation() {
		return relativeLocation;
	}

	public WorldXYZ getAbsoluteLocation() {
		return absoluteLocation;
	}

	public void setRelativeLocation(Vector3 relativeLocation) {
		this.relativeLocation = relativeLocation;
	}

	/*
	 * Interface Methods
	 */
	@Override
	public Collection<RuneItem> getDrops() {
		List<RuneItem> drops = new ArrayList<RuneItem>();
		// BlockState.getBlock returns whatever block is at the saved position now, so the drops
		// reflect the current block.
		Collection<ItemStack> cDrops = blockState.getBlock().getDrops();
		for (ItemStack item: cDrops) {
			drops.add(new RunecraftItem(item));
		}
		return drops;
	}

	@Override
	public Collection<RuneItem> getDrops(RuneItem tool) {
		List<RuneItem> drops = new ArrayList<RuneItem>();
		// Only the tool's type is passed on; its amount, durability and enchantments do not affect
		// the drops.
		Collection<ItemStack> cDrops = blockState.getBlock().getDrops(new ItemStack(tool.getType()));
		for (ItemStack item: cDrops) {
			drops.add(new RunecraftItem(item));
		}
		return drops;
	}

	@Override
	public RuneInventory getInventory() {
		return new RunecraftInventory(blockState.getBlock());
	}
}
