package net.zallazo.llama.runecraft;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zallazo.llama.runecraft.energy.Tiers;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.util.SignatureAssignment;
import net.zallazo.llama.runecraft.util.Vector3;
import net.zallazo.llama.runecraft.util.WorldXYZ;

import org.bukkit.Material;

/**
 * Holds a rune's signature as one packed int. blockTypes packs four block values, one byte each:
 * the compact id of each signature block's material.
 */
public class Signature implements Serializable {

    private static final long serialVersionUID = 1184521933926050939L;

    public int blockTypes = 0;

    public Signature(int blockTypes) {
        this.blockTypes = blockTypes;
    }

    public Signature(WorldXYZ location, int runeID) {
        blockTypes = findSignature(location, runeID);
    }

    public Signature(Rune rune) {
        blockTypes = findSignature(rune.origin, rune.runeID);
    }

    public int getIntValue() {
        return blockTypes;
    }

    /**
     * The runeID picks the four offsets, and their order picks the byte each block lands in. The
     * first offset goes in the highest byte, so {1,2,3,4} packs to 0x01020304 = 16909060.
     */
    static int findSignature(WorldXYZ location, int runeID) {
        WorldXYZ signaturePosition = new WorldXYZ(location);
        Vector3[] vectorArray;
        switch (runeID) {
            case 168:
                // signature sits one block lower, otherwise the same as below
                signaturePosition.bump(Vector3.DOWN);
            // Case 168 has no break, so it falls through to reach this assignment after moving one
            // block down.
            case 1:
            case 116:
            case 134:
                vectorArray = new Vector3[]{Vector3.NORTH, Vector3.EAST, Vector3.SOUTH, Vector3.WEST};
                break;

            case 2:
            case 12:
            case 79:
            case 167:
                vectorArray = new Vector3[]{Vector3.NORTH.multiply(2), Vector3.EAST.multiply(2), Vector3.SOUTH.multiply(2), Vector3.WEST.multiply(2)};
                break;

            case 5:
                vectorArray = new Vector3[]{Vector3.NORTH.multiply(3), Vector3.EAST.multiply(3), Vector3.SOUTH.multiply(3), Vector3.WEST.multiply(3)};
                break;

            case 84:
                // "compass-old-north" keeps the older compass orientation
                if (Permissions.configOptionOn("compass-old-north") == true) {
                    // Either setting reads the same four blocks, but in a different order. The two
                    // settings therefore give different signatures for the same build.
                    vectorArray = new Vector3[]{Vector3.WEST.multiply(2), Vector3.DOWN.multiply(2), Vector3.EAST.multiply(2), Vector3.UP.multiply(2)};
                } else {
                    vectorArray = new Vector3[]{Vector3.UP.multiply(2), Vector3.EAST.multiply(2), Vector3.DOWN.multiply(2), Vector3.WEST.multiply(2)};
                }
                break;

            case 85:
                if (Permissions.configOptionOn("compass-old-north") == true) {
                    vectorArray = new Vector3[]{Vector3.NORTH.multiply(2), Vector3.DOWN.multiply(2), Vector3.SOUTH.multiply(2), Vector3.UP.multiply(2)};
                } else {
                    vectorArray = new Vector3[]{Vector3.UP.multiply(2), Vector3.NORTH.multiply(2), Vector3.DOWN.multiply(2), Vector3.SOUTH.multiply(2)};
                }
                break;

            case 88:
            case 101:
            case 148:
            case 165:
            case 166:
            case 179:
                vectorArray = new Vector3[]{Vector3.NORTH_WEST, Vector3.NORTH_EAST, Vector3.SOUTH_EAST, Vector3.SOUTH_WEST};
                break;

            // These are the same four neighbours as the first group but in another order, so
            // identical blocks pack to a different value.
            case 89:
            case 90:
            case 91:
            case 94:
            case 161:
                vectorArray = new Vector3[]{Vector3.WEST, Vector3.EAST, Vector3.SOUTH, Vector3.NORTH};
                break;

            case 93:
                vectorArray = new Vector3[]{Vector3.WEST.multiply(2), Vector3.EAST.multiply(2), Vector3.SOUTH.multiply(2), Vector3.NORTH.multiply(2)};
                break;

            case 149:
            case 151:
                vectorArray = new Vector3[]{Vector3.UP, Vector3.EAST, Vector3.DOWN, Vector3.WEST};
                break;

            case 150:
            case 152:
                vectorArray = new Vector3[]{Vector3.UP, Vector3.SOUTH, Vector3.DOWN, Vector3.NORTH};
                break;

            case 171:
                vectorArray = new Vector3[]{Vector3.UP.multiply(3), Vector3.EAST.multiply(3), Vector3.DOWN.multiply(3), Vector3.WEST.multiply(3)};
                break;
            case 172:
                vectorArray = new Vector3[]{Vector3.UP.multiply(3), Vector3.SOUTH.multiply(3), Vector3.DOWN.multiply(3), Vector3.NORTH.multiply(3)};
                break;

            // An unlisted runeID reads the block at the location itself four times.
            default:
                vectorArray = new Vector3[]{Vector3.NONE, Vector3.NONE, Vector3.NONE, Vector3.NONE};
                break;
        }

        int[] signature = new int[vectorArray.length];
        for (int i = 0; i < vectorArray.length; i++) {
            WorldXYZ currentSigBlockLocation = signaturePosition.offset(vectorArray[i]);

            signature[i] = getCompactId(Tiers.aliasT0toAir(currentSigBlockLocation.getMaterial()));
        }

        // pack the four signature values into one int, one byte each
        return (signature[0] << 24) | (signature[1] << 16) | (signature[2] << 8) | signature[3];
    }

    /**
     * Materials with a fixed compact id: the first name is 1, the next 2, and so on, so four ids
     * fit in one int. Saved signatures hold these ids, so new names go at the end only.
     */
    static final List<String> COMPACT_IDS = new ArrayList<>();

    static {
        for (String block : new String[]{"_WOOL", "_CONCRETE", "_TERRACOTTA", "_STAINED_GLASS"}) {
            for (String colour : new String[]{"WHITE", "ORANGE", "MAGENTA", "LIGHT_BLUE", "YELLOW", "LIME", "PINK", "GRAY",
                    "LIGHT_GRAY", "CYAN", "PURPLE", "BLUE", "BROWN", "GREEN", "RED", "BLACK"}) {
                COMPACT_IDS.add(colour + block);
            }
        }
        COMPACT_IDS.addAll(Arrays.asList(
                "GLASS", "TINTED_GLASS", "TERRACOTTA",
                "OAK_PLANKS", "SPRUCE_PLANKS", "BIRCH_PLANKS", "JUNGLE_PLANKS", "ACACIA_PLANKS", "DARK_OAK_PLANKS",
                "MANGROVE_PLANKS", "CHERRY_PLANKS", "PALE_OAK_PLANKS", "BAMBOO_PLANKS", "CRIMSON_PLANKS", "WARPED_PLANKS",
                "OAK_LOG", "SPRUCE_LOG", "BIRCH_LOG", "JUNGLE_LOG", "ACACIA_LOG", "DARK_OAK_LOG",
                "MANGROVE_LOG", "CHERRY_LOG", "PALE_OAK_LOG", "BAMBOO_BLOCK", "CRIMSON_STEM", "WARPED_STEM",
                "STONE", "SMOOTH_STONE", "COBBLESTONE", "MOSSY_COBBLESTONE", "STONE_BRICKS", "MOSSY_STONE_BRICKS",
                "CHISELED_STONE_BRICKS", "GRANITE", "POLISHED_GRANITE", "DIORITE", "POLISHED_DIORITE", "ANDESITE",
                "POLISHED_ANDESITE", "DEEPSLATE", "COBBLED_DEEPSLATE", "POLISHED_DEEPSLATE", "DEEPSLATE_BRICKS",
                "DEEPSLATE_TILES", "TUFF", "CALCITE", "BRICKS", "MUD_BRICKS", "SANDSTONE", "CUT_SANDSTONE",
                "CHISELED_SANDSTONE", "RED_SANDSTONE", "CUT_RED_SANDSTONE", "CHISELED_RED_SANDSTONE",
                "DIRT", "GRASS_BLOCK", "PODZOL", "MYCELIUM", "MUD", "MOSS_BLOCK", "CLAY",
                "SAND", "RED_SAND", "GRAVEL", "SNOW_BLOCK", "ICE", "PACKED_ICE", "BLUE_ICE",
                "COAL_ORE", "IRON_ORE", "COPPER_ORE", "GOLD_ORE", "REDSTONE_ORE", "EMERALD_ORE", "LAPIS_ORE", "DIAMOND_ORE",
                "NETHER_GOLD_ORE", "NETHER_QUARTZ_ORE", "ANCIENT_DEBRIS",
                "COAL_BLOCK", "IRON_BLOCK", "COPPER_BLOCK", "GOLD_BLOCK", "REDSTONE_BLOCK", "EMERALD_BLOCK", "LAPIS_BLOCK",
                "DIAMOND_BLOCK", "NETHERITE_BLOCK", "AMETHYST_BLOCK", "QUARTZ_BLOCK",
                "NETHERRACK", "NETHER_BRICKS", "RED_NETHER_BRICKS", "SOUL_SAND", "SOUL_SOIL", "BASALT", "BLACKSTONE",
                "POLISHED_BLACKSTONE", "GLOWSTONE", "MAGMA_BLOCK", "NETHER_WART_BLOCK", "WARPED_WART_BLOCK", "SHROOMLIGHT",
                "OBSIDIAN", "CRYING_OBSIDIAN", "END_STONE", "END_STONE_BRICKS", "PURPUR_BLOCK",
                "PRISMARINE", "PRISMARINE_BRICKS", "DARK_PRISMARINE", "SEA_LANTERN", "SPONGE", "HAY_BLOCK", "SLIME_BLOCK",
                "HONEY_BLOCK", "BONE_BLOCK", "PUMPKIN", "JACK_O_LANTERN", "MELON", "BOOKSHELF", "TNT", "REDSTONE_LAMP",
                "BEACON", "DRAGON_EGG"));
    }

    /**
     * AIR is 0 and a listed material its compact id. Any other material takes an id after the
     * table's, picked by the hash of its name, so two unlisted materials can share an id.
     */
    static int getCompactId(Material material) {
        if (material == Material.AIR) {
            return 0;
        }
        int id = COMPACT_IDS.indexOf(material.name()) + 1;
        if (id == 0) {
            id = COMPACT_IDS.size() + 1 + Math.floorMod(material.name().hashCode(), 255 - COMPACT_IDS.size());
        }
        return id;
    }

    /**
     * Always false while signature assigning is off. The player's own assignments never count as
     * reserved against them.
     */
    public boolean isReserved(RuneEntity player) {
        if (Permissions.signatureAssigning == false) {
            return false;
        }
        for (SignatureAssignment SA : Runecraft_MAIN.signatureAssignments) {
            if (!SA.isOwner(player) && SA.isReserved(this)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Signature && blockTypes == ((Signature) other).blockTypes;
    }

    @Override
    public int hashCode() {
        return blockTypes;
    }

    /**
     * Four air or tier-zero blocks give an empty signature.
     */
    public boolean isEmpty() {
        return blockTypes == 0;
    }

    /**
     * Gives blockTypes, for example "16909060".
     */
    public String toString() {
        return "" + blockTypes;
    }
}
