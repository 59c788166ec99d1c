/*
 * Stand-in for the Bukkit API, written from this plug-in's calls; it is not Bukkit.
 */
package org.bukkit.block;

import java.util.List;

import org.bukkit.block.banner.Pattern;

public interface Banner extends BlockState {
	List<Pattern> getPatterns();

	void addPattern(Pattern pattern);
}
