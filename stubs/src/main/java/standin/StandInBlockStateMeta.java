/*
 * Stand-in for a Minecraft server's meta of a container item, written from this plug-in's calls; it is
 * not Bukkit. It keeps the container's block state, with its own inventory.
 */
package standin;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

public class StandInBlockStateMeta extends StandInItemMeta implements BlockStateMeta {
	private final Material type;
	private StandInContainer state;

	StandInBlockStateMeta(Material type) {
		this.type = type;
	}

	@Override
	public BlockState getBlockState() {
		if (state == null) {
			// Every item gets a container state here; Bukkit gives the state that fits the item's
			// block, such as a spawner's.
			state = new StandInContainer(type);
		}
		return state;
	}

	private ItemStack[] contents() {
		return state == null ? new ItemStack[0] : state.getInventory().getContents();
	}

	@Override
	public StandInBlockStateMeta clone() {
		StandInBlockStateMeta m = (StandInBlockStateMeta) super.clone();
		if (state != null) {
			m.state = new StandInContainer(type);
			ItemStack[] items = contents();
			for (int i = 0; i < items.length; i++) {
				m.state.getInventory().setItem(i, items[i] == null ? null : items[i].clone());
			}
		}
		return m;
	}

	/** An empty container counts as no container. */
	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Arrays.equals(nonEmpty(((StandInBlockStateMeta) o).contents()), nonEmpty(contents()));
	}

	private static ItemStack[] nonEmpty(ItemStack[] items) {
		return Arrays.stream(items).allMatch(i -> i == null) ? new ItemStack[0] : items;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
