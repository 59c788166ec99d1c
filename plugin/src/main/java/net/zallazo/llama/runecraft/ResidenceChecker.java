/*
 * Declares a final class ResidenceChecker with an empty body.
 */
package net.zallazo.llama.runecraft;

public final class ResidenceChecker {
}
