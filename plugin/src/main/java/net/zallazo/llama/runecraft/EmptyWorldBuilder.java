package net.zallazo.llama.runecraft;

import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.generator.ChunkGenerator;

public  class EmptyWorldBuilder {
	private WorldCreator newworld;
	
	public EmptyWorldBuilder(String worldName, World.Environment environment ){

		// Only configures the creator; each getWorld call runs createWorld with these settings,
		// taking chunks from EmptyWorldGenerator and generating no structures.
		newworld = new WorldCreator( worldName );
		newworld.environment( environment );
		newworld.generator( new EmptyWorldGenerator() );
		newworld.type(WorldType.FLAT);
		newworld.generateStructures(false);
	
	}
	public RuneWorld getWorld() {
		return RuneWorld.wrap(newworld.createWorld());
	}

	/**
	 * Generates nothing at all, so every chunk is air: no terrain, caves, decorations, structures
	 * or mobs.
	 */
	public static class EmptyWorldGenerator extends ChunkGenerator {

		@Override
		public boolean shouldGenerateNoise() {
			return false;
		}

		@Override
		public boolean shouldGenerateSurface() {
			return false;
		}

		@Override
		public boolean shouldGenerateCaves() {
			return false;
		}

		@Override
		public boolean shouldGenerateDecorations() {
			return false;
		}

		@Override
		public boolean shouldGenerateMobs() {
			return false;
		}

		@Override
		public boolean shouldGenerateStructures() {
			return false;
		}
	}
}
