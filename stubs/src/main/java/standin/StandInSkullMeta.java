/*
 * Stand-in for a Minecraft server's head item meta, written from this plug-in's calls; it is not Bukkit.
 */
package standin;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

public class StandInSkullMeta extends StandInItemMeta implements SkullMeta {
	private OfflinePlayer owner;

	@Override
	public boolean hasOwner() {
		return owner != null;
	}

	/** The owner's name, or null when the head has no owner. */
	@Override
	public String getOwner() {
		return owner == null ? null : owner.getName();
	}

	/** The owner is looked up by name, as a real server does. */
	@Override
	public boolean setOwner(String owner) {
		// Any length is taken; Bukkit refuses a name longer than 16 characters.
		return setOwningPlayer(owner == null ? null : Bukkit.getOfflinePlayer(owner));
	}

	@Override
	public boolean setOwningPlayer(OfflinePlayer owner) {
		this.owner = owner;
		return true;
	}

	private Object ownerId() {
		return owner == null ? null : owner.getUniqueId();
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Objects.equals(((StandInSkullMeta) o).ownerId(), ownerId());
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), ownerId());
	}

	@Override
	public String toString() {
		return (super.toString() + (owner == null ? "" : " owner=" + owner.getName())).trim();
	}
}
