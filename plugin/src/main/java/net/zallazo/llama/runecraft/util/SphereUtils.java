package net.zallazo.llama.runecraft.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Entity;

/**
 * A set of utility functions for handling spherical elements.
 * Some core functions assume that the sphere's origin is at the (0,0,0)
 * 
 */
public class SphereUtils {

	/** Margin for error to apply to sphere calculations */
	public static float MARGIN = 0.5f;
	
	private static boolean isLight(WorldXYZ location) {
		// Alternates like a checkerboard on x+z. With a negative sum, Java's % gives -1, which is
		// still treated as not light.
		return (location.x() + location.z()) % 2 == 0;
	}

	/**
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @param radius
	 * @return True if the given coordinates are on the surface of a theoretical
	 *         sphere with given radius, else false
	 */
	public static boolean inSphereSurface(int x, int y, int z, int radius) {
		// Rounding up only matters for fractional input; for ints the sum is already whole. With
		// radius 3 and MARGIN 0.5 the accepted squared distances are 6.25..12.25, so 7 to 12.
		double position = Math.ceil(Math.pow(x, 2) + Math.pow(y, 2)
				+ Math.pow(z, 2));
		if(position >= Math.pow(radius - MARGIN, 2) && position <= Math.pow(radius + MARGIN, 2)) {
			return true;
		}
		return false;
	}
	public static boolean radiusCheck(int x, int y, int z, double radius) {
		double res = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
		return (res <= radius);
	}
	public static boolean radiusCheck(WorldXYZ from, WorldXYZ to, double radius) {
		// Points in different worlds are never within range. The bound is strict, unlike the
		// inclusive int overload.
		return (from.getWorld().equals(to.getWorld()) && from.getDistance(to) < radius);
	}
	/**
	 * The six points where the axes through the origin cross the sphere's surface, by the name
	 * of their direction.
	 */
	public static HashMap<String, WorldXYZ> getSphereCardinalPointsWithNames(WorldXYZ sphereOrigin, int radius) {
		HashMap<String, WorldXYZ> points = new LinkedHashMap<String, WorldXYZ>();
		points.put("Top", sphereOrigin.offset(0, radius, 0));
		points.put("Bottom", sphereOrigin.offset(0, -radius, 0));
		points.put("North", sphereOrigin.offset(0, 0, -radius));
		points.put("South", sphereOrigin.offset(0, 0, radius));
		points.put("East", sphereOrigin.offset(radius, 0, 0));
		points.put("West", sphereOrigin.offset(-radius, 0, 0));
		return points;
	}
	public static List<Entity> getEntitiesInSphere(WorldXYZ location, int radius)
	{
		List<Entity> entitiesInSphere = new ArrayList<>();
		for (Entity entity : location.getWorld().getEntities()) {
			// Measures from each entity's location against radius plus MARGIN.
			if(radiusCheck(location, new WorldXYZ(entity.getLocation()), radius + MARGIN)) {
				entitiesInSphere.add(entity);
			}
		}
		return entitiesInSphere;
	}


	/**
	 * Gets all positions around the origin, within the given radius, that pass the filter
	 * 
	 * @param radius
	 *            radius of the sphere
	 * @param filter the algorithm to use for filtering block positions that meet the criteria
	 * @param constructor the constructor to use to construct the object necessary for the generic datatype
	 * @return locations relative to the center of a sphere with given radius
	 */
	public static <T> Set<T> getFilteredBlocks(int radius, FilterBlocks filter, ContainerConstructor<T> constructor) {
		// Radius 0 returns only the origin, skipping the filter.
		if (radius < 0) {
			throw new IllegalArgumentException("Negative radius");
		}
		Set<T> returnSet = new HashSet<T>();
		if (radius == 0) {
			returnSet.add(constructor.construct(0, 0, 0));
			return returnSet;
		}

		// iterate through the box of possible coordinates and add those that
		// pass the filter
		for (int y = radius; y >= -radius; y--) {
			for (int x = -radius; x <= radius; x++) {
				for (int z = -radius; z <= radius; z++) {
					if(filter.filter(x, y, z, radius)) {
						returnSet.add(constructor.construct(x, y, z));
					}
				}
			}
		}
		return returnSet;
	}
	public interface ContainerConstructor <T>{
		T construct(int x, int y, int z);
	}
	public interface FilterBlocks{
		boolean filter(int x, int y, int z, float radius);
	}
	public static <T> Set<T> getSphereFactory(int radius, ContainerConstructor<T> constructor) {
		return getFilteredBlocks(radius, new FilterBlocks(){
			@Override
			public boolean filter(int x, int y, int z, float radius) {
				return (radiusCheck(x, y, z, radius + MARGIN));
			}}, constructor);
	}
	public static <T> Set<T> getShellSurfaceFactory(int radius, ContainerConstructor<T> constructor) {
		return getFilteredBlocks(radius, new FilterBlocks() {
			@Override
			public boolean filter(int x, int y, int z, float radius) {
				return (inSphereSurface(x, y, z, (int)radius));
			}}, constructor);
	}
	/**
	 * Gets all positions in a sphere/ball
	 * 
	 * @param radius
	 *            radius of the sphere
	 * @return locations relative to the center of a sphere with given radius
	 */
	public static Set<Vector3> getSphereVectors(int radius) {
		return SphereUtils.<Vector3>getSphereFactory(radius, new ContainerConstructor<Vector3>(){
			@Override
			public Vector3 construct(int x, int y, int z) {
				return new Vector3(x,y,z);
			}});
	}
	public static Set<WorldXYZ> getSphere(final WorldXYZ sphereOrigin, int radius) {
		return SphereUtils.<WorldXYZ>getSphereFactory(radius, new ContainerConstructor<WorldXYZ>(){
			@Override
			public WorldXYZ construct(int x, int y, int z) {
				return sphereOrigin.offset(x,y,z);
			}});
	}
	public static Set<Vector3> getShellSurfaceVectors(int radius) {
		return SphereUtils.<Vector3>getShellSurfaceFactory(radius, new ContainerConstructor<Vector3>() { 
			@Override
			public Vector3 construct(int x, int y, int z) {
				return new Vector3(x,y,z);
			}});
	}
	public static Set<WorldXYZ> getShell(final WorldXYZ sphereOrigin, int radius) {
		return SphereUtils.<WorldXYZ>getShellSurfaceFactory(radius, new ContainerConstructor<WorldXYZ>(){
			@Override
			public WorldXYZ construct(int x, int y, int z) {
				return sphereOrigin.offset(x,y,z);
			}});
	}

	/**
	 * 
	 * @param sphereOrigin center of circle to build
	 * @param radius of circle
	 * @param orientation vector that is parallel to the disc's normal
	 * @return A complete disc specified in 3 dimensions
	 */
	public static Set<WorldXYZ> getDisc(WorldXYZ sphereOrigin, int radius, Vector3 orientation) {
		Set<WorldXYZ> returnSet = new HashSet<WorldXYZ>();
		// Expecting only one dimension of the vector to have a value (ie. the direction its facing)
		int xBounds = orientation.intX() != 0 ? 0 : radius; 
		int yBounds = orientation.intY() != 0 ? 0 : radius;
		int zBounds = orientation.intZ() != 0 ? 0 : radius;
			for (int x = -xBounds; x <= xBounds; x++) {
				for (int y = -yBounds; y <= yBounds; y++) {
					for (int z = -zBounds; z <= zBounds; z++) {
						if(!radiusCheck(x, y, z, radius + MARGIN)) {
							continue;
						}
						returnSet.add(sphereOrigin.offset(x,y,z));
					}
				}
			}
		return returnSet;
	}
}
