package net.zallazo.llama.runecraft.energy;

import java.util.HashMap;

import org.bukkit.Material;

/**
 * Describes a block in the world, with the potential facings.
 */

public class BlockDescription {
    /**
     * The constructor's energy becomes the entry for the plain type, which
     * getDefaultEnergy and getEnergy fall back to.
     */
    public BlockDescription(Material type, float energy, boolean natural, boolean crushable, boolean sensitive, boolean interactive) {
        this.type = type;
        this.energies = new HashMap<Material, Float>();
        setEnergy(type, energy);
        this.natural = natural;
        this.crushable = crushable;
        this.sensitive = sensitive;
        this.interactive = interactive;
    }

    public Material type;
    private HashMap<Material, Float> energies;
    public boolean natural;
    public boolean crushable;
    public boolean sensitive;
    public boolean interactive;

    /**
     * Add an oriented type of this block, with its appropriate RunicEnergy value
     * If the entry is already here with a non-zero energy, only a lower energy replaces it
     * @param orientedType - Block patterned in the world
     * @param newEnergy - Energy of the Block mentioned
     */
    public boolean addEnergyPossibility(Material orientedType, float newEnergy) {
        // A missing entry or a stored 0 counts as unset, so any new value replaces it, even a
        // higher one; otherwise only a strictly lower energy wins.
        Float currentEnergy = energies.get(orientedType);
        if(currentEnergy != null && currentEnergy != 0f) {
            if(newEnergy < currentEnergy) {
                setEnergy(orientedType, newEnergy);
                return true;
            }
            else {
                return false;
            }
        }
        setEnergy(orientedType, newEnergy);
        return true;
    }

    public float getDefaultEnergy() {
        Float energy = energies.get(type);
        // A type whose default entry is missing reports 0 rather than failing.
        if (energy == null) return 0;
        return energy;
    }

    /**
     * Get the energy of a block pattern in the world
     * @param orientedType Block patterned in the world
     * @return Energy of the Block mentioned
     */
    public float getEnergy(Material orientedType) {
        Float specificEnergy = energies.get(orientedType);
        // Orientations never added use the default energy of the plain type.
        if (specificEnergy == null) return getDefaultEnergy();
        return specificEnergy;
    }


    /**
     * Set the orient energy potential for this block
     * @param data - Block patterned in the world
     * @param newEnergy - Energy of that pattern
     */
    public void setEnergy(Material data, float newEnergy) {
        energies.put(data, newEnergy);
    }



}
