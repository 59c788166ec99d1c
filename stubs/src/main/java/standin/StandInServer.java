/*
 * Stand-in for a Minecraft server, written from this plug-in's calls; it is not Bukkit.
 * It loads one plug-in through its plugin.yml, enables it, plays player actions read as text lines
 * (see Actions), runs ticks, and prints what players are told and which blocks changed.
 *
 * java -cp "plugin/target/lib/*" standin.StandInServer [--dir DIR] PLUGIN.jar [ACTIONS-FILE]
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server {
	private static PrintStream out = System.out;
	private static final Logger LOGGER = Logger.getLogger("Minecraft");

	static {
		// The server's log is printed with the rest of its output.
		LOGGER.setUseParentHandlers(false);
		LOGGER.addHandler(new java.util.logging.Handler() {
			@Override
			public void publish(java.util.logging.LogRecord record) {
				out("[log] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	private final File dir;
	private final StandInPluginManager pluginManager = new StandInPluginManager();
	private final StandInScheduler scheduler = new StandInScheduler();
	private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
	final Map<String, StandInPlayer> players = new LinkedHashMap<>();
	private final List<String> changes = new ArrayList<>();
	final List<StandInBossBar> bars = new ArrayList<>();
	private JavaPlugin plugin;

	/** A server whose files (plug-in data, world folders) live under dir, with the flat world "world". */
	public StandInServer(File dir) {
		this.dir = dir;
		Bukkit.setServer(this);
		createWorld("world", World.Environment.NORMAL, false);
	}

	public static void out(String line) {
		out.println(line);
	}

	static void log(String line) {
		out("[server] " + line);
	}

	static PrintStream err() {
		return out;
	}

	/** Sends what the server prints to another stream (tests read it). */
	public static void setOut(PrintStream stream) {
		out = stream;
	}

	public StandInWorld createWorld(String name, World.Environment environment, boolean empty) {
		StandInWorld w = new StandInWorld(this, name, environment, empty);
		worlds.put(name, w);
		return w;
	}

	/** A loaded world of the creator's name, else a new one; it starts empty when its generator makes no terrain. */
	@Override
	public World createWorld(WorldCreator creator) {
		World w = worlds.get(creator.name());
		if (w != null) {
			return w;
		}
		ChunkGenerator g = creator.generator();
		w = createWorld(creator.name(), creator.environment(), g != null && !g.shouldGenerateNoise() && !g.shouldGenerateSurface());
		pluginManager.callEvent(new WorldLoadEvent(w));
		return w;
	}

	/** Unloads a world without players, saving its folder first when asked. */
	@Override
	public boolean unloadWorld(World world, boolean save) {
		// Unlike Bukkit, the main world may be unloaded here, and no WorldUnloadEvent is called.
		if (!world.getPlayers().isEmpty() || worlds.get(world.getName()) != world) {
			return false;
		}
		if (save) {
			world.save();
		}
		worlds.remove(world.getName());
		return true;
	}

	@Override
	public OfflinePlayer getOfflinePlayer(UUID id) {
		for (StandInPlayer p : players.values()) {
			if (p.getUniqueId().equals(id)) {
				return p;
			}
		}
		return new StandInOfflinePlayer(null, id);
	}

	@Override
	public OfflinePlayer getOfflinePlayer(String name) {
		StandInPlayer p = players.get(name);
		return p != null ? p : new StandInOfflinePlayer(name, StandInPlayer.offlineId(name));
	}

	/** Block data from its string form, as getAsString writes it. */
	@Override
	public BlockData createBlockData(String data) {
		return StandInBlockData.parse(data);
	}

	/** A chest-like inventory of whole rows. */
	@Override
	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		if (size < 9 || size > 54 || size % 9 != 0) {
			throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
		}
		// The owner is not passed on, where Bukkit's inventory gives it back from getHolder.
		return new StandInInventory(size, title);
	}

	@Override
	public BossBar createBossBar(String title, BarColor color, BarStyle style) {
		StandInBossBar bar = new StandInBossBar(title, color, style);
		bars.add(bar);
		return bar;
	}

	@Override
	public File getWorldContainer() {
		return dir;
	}

	/** Loads the plug-in whose plugin.yml the class loader finds, and enables it. */
	public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
		PluginDescriptionFile description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			if (in == null) {
				throw new IOException("No plugin.yml");
			}
			description = new PluginDescriptionFile(in);
		}
		plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(new File(dir, "plugins"), description.getName()));
		log("Enabling " + description.getFullName());
		// onLoad is never called; a real server calls it before enabling the plug-in.
		plugin.setEnabled(true);
		return plugin;
	}

	/** Disables the plug-in, as stop does. */
	public void shutdown() {
		if (plugin != null && plugin.isEnabled()) {
			log("Disabling " + plugin.getDescription().getFullName());
			plugin.setEnabled(false);
		}
		for (StandInWorld w : new ArrayList<>(worlds.values())) {
			w.save();
		}
		pluginManager.clear();
		scheduler.clear();
	}

	/** Runs n ticks: the scheduler, then each world. */
	public void tick(int n) {
		for (int i = 0; i < n; i++) {
			scheduler.tick();
			for (StandInWorld w : new ArrayList<>(worlds.values())) {
				w.tick();
			}
		}
	}

	void blockChanged(StandInWorld w, int x, int y, int z, BlockData from, BlockData to) {
		changes.add("[block] " + w.getName() + " " + x + " " + y + " " + z + ": " + from.getMaterial() + " -> " + to.getMaterial());
	}

	/** Prints the block changes since the last call, at most 40 of them. */
	void flushChanges() {
		for (int i = 0; i < changes.size() && i < 40; i++) {
			out(changes.get(i));
		}
		if (changes.size() > 40) {
			out("[block] ... and " + (changes.size() - 40) + " more changes");
		}
		changes.clear();
	}

	@Override
	public StandInPluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public StandInScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public List<World> getWorlds() {
		return new ArrayList<>(worlds.values());
	}

	@Override
	public World getWorld(String name) {
		return worlds.get(name);
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		List<Player> out = new ArrayList<>();
		for (StandInPlayer p : players.values()) {
			if (p.isOnline()) {
				out.add(p);
			}
		}
		return out;
	}

	@Override
	public Player getPlayer(UUID id) {
		return getOfflinePlayer(id).getPlayer();
	}

	@Override
	public Player getPlayer(String name) {
		// Exact names only; Bukkit also matches the start of a name, ignoring case.
		StandInPlayer p = players.get(name);
		return p != null && p.isOnline() ? p : null;
	}

	@Override
	public String getBukkitVersion() {
		// A fixed value, whatever API is on the class path.
		return "1.21.4-R0.1-SNAPSHOT";
	}

	@Override
	public Logger getLogger() {
		return LOGGER;
	}

	public static void main(String[] args) throws Exception {
		File dir = new File("server");
		List<String> rest = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--dir")) {
				dir = new File(args[++i]);
			} else {
				rest.add(args[i]);
			}
		}
		if (rest.isEmpty()) {
			System.err.println("usage: standin.StandInServer [--dir DIR] PLUGIN.jar [ACTIONS-FILE]");
			System.exit(2);
		}
		StandInServer server = new StandInServer(dir);
		File jar = new File(rest.get(0));
		if (jar.exists()) {
			try {
				server.loadPlugin(new URLClassLoader(new URL[] { jar.toURI().toURL() }, StandInServer.class.getClassLoader()));
			} catch (ClassNotFoundException e) {
				log("The plug-in's main class " + e.getMessage() + " is not in " + jar + "; starting without it");
			}
		} else {
			log("No plug-in at " + jar + "; starting without it");
		}
		Actions actions = new Actions(server);
		try (BufferedReader in = rest.size() > 1 ? Files.newBufferedReader(new File(rest.get(1)).toPath(), StandardCharsets.UTF_8)
				: new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!actions.run(line)) {
					break;
				}
			}
		}
		server.shutdown();
	}
}
