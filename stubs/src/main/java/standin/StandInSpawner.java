/*
 * Stand-in for a Minecraft server's mob spawner, written from this plug-in's calls; it is not Bukkit.
 * The world keeps the spawned type as the spawner's tile.
 */
package standin;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;

public class StandInSpawner extends StandInBlockState implements CreatureSpawner {
	private EntityType type;

	StandInSpawner(StandInBlock block) {
		super(block);
		type = tile() instanceof EntityType ? (EntityType) tile() : null;
	}

	@Override
	public EntityType getSpawnedType() {
		return type;
	}

	@Override
	public void setSpawnedType(EntityType type) {
		this.type = type;
	}

	@Override
	Object tileCopy() {
		return type;
	}
}
