package net.zallazo.llama.runecraft;

import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;

public  class EmptyWorldBuilder {
	private Runecraft_MAIN instance;
	private WorldCreator newworld;
	
	public EmptyWorldBuilder(Runecraft_MAIN m, String worldName ){
		instance = m;

		// Only configures the creator; each getWorld call runs createWorld with these settings,
		// taking chunks from EmptyChunkGenerator and generating no structures.
		newworld = new WorldCreator( worldName );
		newworld.environment( World.Environment.NORMAL );
		EmptyChunkGenerator CG = new EmptyChunkGenerator();
		newworld.generator( CG );
		newworld.type(WorldType.FLAT);
		newworld.generateStructures(false);
	
	}
	public RunecraftWorld getWorld() {
		RunecraftWorld rw = RunecraftWorld.wrap(Runecraft.self, newworld.createWorld());
		return rw;
	}
}
