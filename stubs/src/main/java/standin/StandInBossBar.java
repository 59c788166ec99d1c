/*
 * Stand-in for a Minecraft server's boss bar, written from this plug-in's calls; it is not Bukkit.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class StandInBossBar implements BossBar {
	private String title;
	private final BarColor color;
	private final BarStyle style;
	private double progress = 1.0;
	private final List<Player> players = new ArrayList<>();

	StandInBossBar(String title, BarColor color, BarStyle style) {
		this.title = title;
		this.color = color;
		this.style = style;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	public double getProgress() {
		return progress;
	}

	/** Progress runs from 0 to 1, as on a real server. */
	@Override
	public void setProgress(double progress) {
		if (progress < 0.0 || progress > 1.0) {
			throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
		}
		this.progress = progress;
	}

	@Override
	public void addPlayer(Player player) {
		if (!players.contains(player)) {
			players.add(player);
		}
	}

	@Override
	public void removePlayer(Player player) {
		players.remove(player);
	}

	boolean shows(Player player) {
		return players.contains(player);
	}

	@Override
	public String toString() {
		return "BossBar{" + title + ", " + color + " " + style + ", " + progress + "}";
	}
}
