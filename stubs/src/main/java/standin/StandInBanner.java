/*
 * Stand-in for a Minecraft server's banner, written from this plug-in's calls; it is not Bukkit.
 * The world keeps the banner's patterns as its tile.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Banner;
import org.bukkit.block.banner.Pattern;

public class StandInBanner extends StandInBlockState implements Banner {
	private final List<Pattern> patterns;

	StandInBanner(StandInBlock block) {
		super(block);
		List<Pattern> kept = tile() instanceof List ? (List<Pattern>) tile() : null;
		patterns = kept == null ? new ArrayList<>() : new ArrayList<>(kept);
	}

	@Override
	public List<Pattern> getPatterns() {
		return new ArrayList<>(patterns);
	}

	@Override
	public void addPattern(Pattern pattern) {
		patterns.add(pattern);
	}

	@Override
	Object tileCopy() {
		return new ArrayList<>(patterns);
	}
}
