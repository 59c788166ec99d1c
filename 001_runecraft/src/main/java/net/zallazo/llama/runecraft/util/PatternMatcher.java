package net.zallazo.llama.runecraft.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.zallazo.llama.runecraft.debug.Debugger;
import net.zallazo.llama.runecraft.pattern.Elements;
import net.zallazo.llama.runecraft.pattern.Pattern;
import net.zallazo.llama.runecraft.runes.Rune;
import net.zallazo.llama.runecraft.runes.RuneInfo;
import net.zallazo.llama.runecraft.runes.TestRune;
import net.zallazo.llama.runecraft.runes.pad.Ovicaptor;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * This contains information on all possible runes; using it we can pass a
 * location and check which rune pattern is built around it
 * 
 */
public class PatternMatcher {

	private static PatternMatcher uniqueInstance;

	/**
	 * Lazy and unsynchronized; safe only when first called from a single thread.
	 */
	public static PatternMatcher getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new PatternMatcher();
		}
		return uniqueInstance;
	}

	/** A list of all possible Runes */
	private HashMap<Pattern, String> allRunePatterns = new HashMap<Pattern, String>();

	/**
	 * Matches the center block's material of a Rune to a list of the possible
	 * Rune patterns that it could be
	 */
	private Map<Object, SortedSet<Pattern>> allRuneCenters = new LinkedHashMap<Object, SortedSet<Pattern>>();

	private PatternMatcher() {
		addRune(Ovicaptor.class);
		addRune(TestRune.class);
	}

	/**
	 * Add new Rune Pattern to map
	 * 
	 * @param rune
	 *            rune to add
	 */
	private void addRune(Class<? extends Rune> rune) {
		Pattern pattern = null;
		try {
			// Each rune class must have a static field named "pattern". If the field is missing,
			// the exception is printed and the null pattern then throws NullPointerException
			// below.
			pattern = (Pattern) rune.getDeclaredField("pattern").get(null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		allRunePatterns.put(pattern, rune.getSimpleName());
		Elements.Element center = pattern.getCenterBlockElement();
		SortedSet<Pattern> set = null;
		if (center.isMaterial()) {
			set = allRuneCenters.get(center.getInnerMaterial());
		}
		// Elements that are not materials and none of the four handled constants get a set that is
		// never stored, so that pattern can never be looked up.
		if (set == null) {
			set = new TreeSet<Pattern>();
			if (center.isMaterial()) {
				allRuneCenters.put(center.getInnerMaterial(), set);
			} else if (center == Elements.TIER) {
				allRuneCenters.put(Elements.TIER, set);
			} else if (center == Elements.NONE) {
				allRuneCenters.put(Elements.NONE, set);
			} else if (center == Elements.SIGNATURE) {
				allRuneCenters.put(Elements.SIGNATURE, set);
			} else if (center == Elements.KEY) {
				allRuneCenters.put(Elements.KEY, set);
			}
		}
		set.add(pattern);
	}

	/**
	 * Checks all available RuneTests to figure out which Rune is matched
	 * 
	 * @param centerLocation
	 * @return The Rune at the center point
	 */
	public RuneInfo match(WorldXYZ centerLocation) {
		RuneInfo matchedRune = matchRuneAt(centerLocation);
		if (matchedRune == null) {
			// If nothing matches at the clicked block, tries once more one block along the clicked
			// face's vector.
			centerLocation = centerLocation
					.bump(Vector3.facing[centerLocation.face]);
			matchedRune = matchRuneAt(centerLocation);
		}
		return matchedRune;
	}

	private RuneInfo matchRuneAt(WorldXYZ centerLocation) {
		World world = centerLocation.getWorld();
		Material centerMaterial = centerLocation.getBlock().getType();
		// TODO bounding cube might be made up of items too..... maybe?
		Debugger.debug("Matching runes with center made of "
				+ centerMaterial.name());
		try {
			// Material-specific patterns are merged with the wildcard-centered ones (TIER, NONE,
			// SIGNATURE, KEY), which are always candidates.
			SortedSet<Pattern> possibleRunePatterns = addCheckingNull(
					allRuneCenters.get(centerMaterial),
					allRuneCenters.get(Elements.TIER), allRuneCenters.get(Elements.NONE),
					allRuneCenters.get(Elements.SIGNATURE), allRuneCenters.get(Elements.KEY));

			Debugger.debug("Runes to check: " + possibleRunePatterns.size());

			/*
			 * Puts blocks from this world into a 3D array for
			 * easier rotating
			 */
			BoundingCube boundingCube = new BoundingCube(world,
					possibleRunePatterns, centerLocation);

			for (Pattern p : possibleRunePatterns) {
				String runeName = allRunePatterns.get(p);
				Debugger.debug("Testing for " + runeName);

				// Check all valid rotations of rune
				if (!checkAllPatternOrientations(boundingCube, p)) {
					// All valid positions failed, next pattern
					continue;
				}

				// A pattern matched, but no rune is returned for it
				return null;
			}
		} catch (NullPointerException e) {
			return null;
		}

		// No rune matched
		return null;
	}

	@SuppressWarnings("unchecked")
	private SortedSet<Pattern> addCheckingNull(SortedSet<Pattern>... patternSets) {
		// A TreeSet relies on Pattern's ordering, so patterns that compare equal collapse into
		// one.
		SortedSet<Pattern> returnSet = new TreeSet<Pattern>();
		for (SortedSet<Pattern> patterns : patternSets) {
			if (patterns != null)
				returnSet.addAll(patterns);
		}
		return returnSet;
	}

	private boolean checkAllPatternOrientations(BoundingCube boundingCube,
			Pattern currentPattern) {

		// The cube may still be turned by the pattern tested before this one.
		boundingCube.resetRotations();
		if (checkAllHorizontalRotations(boundingCube, currentPattern)) {
			return true;
		}
		/*
		 * This is fairly complicated. It essentially 'stands up' the current
		 * pattern on the x and z axis so it can be tested for matches
		 * vertically which check all horizontal positions after. It also flips
		 * them over these same axis so all combos should be checked.
		 */
		if (currentPattern.isVerticalAble()) {
			// Check side x
			boundingCube.resetRotations();
			// Each side test starts from the reset original, so earlier rotations do not leak into
			// the next test.
			if (checkAllHorizontalRotations(boundingCube.rotateCCW('x'),
					currentPattern)) {
				return true;
			}

			// Check side z
			boundingCube.resetRotations();
			if (checkAllHorizontalRotations(boundingCube.rotateCCW('z'),
					currentPattern)) {
				return true;
			}

			// Further orientations only if the pattern is more than one layer high
			if (currentPattern.getHeight() > 1) {
				// rotate x twice
				boundingCube.resetRotations();
				boundingCube.rotateCCW('x');
				if (checkAllHorizontalRotations(boundingCube.rotateCCW('x'),
						currentPattern)) {
					return true;
				}
				// rotate x three times
				boundingCube.resetRotations();
				boundingCube.rotateCCW('x');
				boundingCube.rotateCCW('x');
				if (checkAllHorizontalRotations(boundingCube.rotateCCW('x'),
						currentPattern)) {
					return true;
				}

				// rotate z three times
				boundingCube.resetRotations();
				boundingCube.rotateCCW('z');
				boundingCube.rotateCCW('z');
				if (checkAllHorizontalRotations(boundingCube.rotateCCW('z'),
						currentPattern)) {
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * The cube is left rotated after this returns; callers must reset it before relying on the
	 * original orientation.
	 */
	private Boolean checkAllHorizontalRotations(BoundingCube boundingCube,
			Pattern currentPattern) {
		// Test for simply oriented
		if (currentPattern.matches(boundingCube)) {
			return true;
		}

		int patternMirroredAxis = currentPattern.getNumberOfMirroredAxis();
		if (patternMirroredAxis < 2) {
			// Four quarter turns around y for unmirrored patterns, two for
			// patterns mirrored on one axis
			int possibleOrientations = (2 - patternMirroredAxis) * 2;
			for (int quarterRotations = 1; quarterRotations < possibleOrientations; quarterRotations++) {
				if (currentPattern.matches(boundingCube.rotateCCW('y'))) {
					return true;
				}
			}
		}

		return false;
	}

}
