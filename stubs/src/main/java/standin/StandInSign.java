/*
 * Stand-in for a Minecraft server's sign, written from this plug-in's calls; it is not Bukkit.
 * The world keeps the four lines of the front as the sign's tile.
 */
package standin;

import org.bukkit.block.Sign;

public class StandInSign extends StandInBlockState implements Sign {
	private final String[] lines;

	StandInSign(StandInBlock block) {
		super(block);
		String[] kept = tile() instanceof String[] ? (String[]) tile() : null;
		lines = kept == null ? new String[] { "", "", "", "" } : kept.clone();
	}

	@Override
	public String[] getLines() {
		return lines.clone();
	}

	@Override
	public String getLine(int index) {
		return lines[index];
	}

	@Override
	public void setLine(int index, String line) {
		lines[index] = line == null ? "" : line;
	}

	@Override
	Object tileCopy() {
		return lines.clone();
	}
}
