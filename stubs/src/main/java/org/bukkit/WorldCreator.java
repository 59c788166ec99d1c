/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
	private final String name;
	private World.Environment environment = World.Environment.NORMAL;
	private WorldType type = WorldType.NORMAL;
	private ChunkGenerator generator;
	private boolean generateStructures = true;

	/**
	 * A null name is stored as is here, while Bukkit's constructor throws IllegalArgumentException
	 * for it and also picks a random seed, which this stub lacks.
	 */
	public WorldCreator(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}

	public WorldCreator environment(World.Environment env) {
		environment = env;
		return this;
	}

	public World.Environment environment() {
		return environment;
	}

	public WorldCreator type(WorldType type) {
		this.type = type;
		return this;
	}

	public WorldCreator generator(ChunkGenerator generator) {
		this.generator = generator;
		return this;
	}

	public ChunkGenerator generator() {
		return generator;
	}

	public WorldCreator generateStructures(boolean generate) {
		generateStructures = generate;
		return this;
	}

	public World createWorld() {
		return Bukkit.createWorld(this);
	}
}
