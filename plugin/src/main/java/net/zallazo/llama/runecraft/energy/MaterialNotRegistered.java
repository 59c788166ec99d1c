/*
 * Checked exception that adds no fields or behaviour to Exception.
 */
package net.zallazo.llama.runecraft.energy;

public class MaterialNotRegistered extends Exception {
}
