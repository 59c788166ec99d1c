/*
 * Stand-in for a Minecraft server's mob head, written from this plug-in's calls; it is not Bukkit.
 * The world keeps the owner as the head's tile. Its rotation is the block data's: the rotation of a
 * head on the ground, the facing of one on a wall.
 */
package standin;

import org.bukkit.OfflinePlayer;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Skull;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Rotatable;

public class StandInSkull extends StandInBlockState implements Skull {
	private OfflinePlayer owner;

	StandInSkull(StandInBlock block) {
		super(block);
		owner = tile() instanceof OfflinePlayer ? (OfflinePlayer) tile() : null;
	}

	@Override
	public boolean hasOwner() {
		return owner != null;
	}

	@Override
	public OfflinePlayer getOwningPlayer() {
		return owner;
	}

	@Override
	public void setOwningPlayer(OfflinePlayer player) {
		owner = player;
	}

	@Override
	Object tileCopy() {
		return owner;
	}

	@Override
	public void setRotation(BlockFace rotation) {
		BlockData d = getBlockData();
		if (d instanceof Rotatable) {
			((Rotatable) d).setRotation(rotation);
		} else {
			((Directional) d).setFacing(rotation);
		}
		setBlockData(d);
	}
}
