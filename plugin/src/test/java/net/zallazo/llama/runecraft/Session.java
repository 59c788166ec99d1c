package net.zallazo.llama.runecraft;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Actions;
import standin.StandInServer;

/**
 * A stand-in server with the built plug-in, played through action lines as the start command plays them. Each
 * session loads the plug-in's classes afresh, so its static registries start empty; a restart keeps the folder.
 */
class Session implements AutoCloseable {
	final File dir;
	StandInServer server;
	private Actions actions;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	Session() throws Exception {
		this(Files.createTempDirectory("runecraft").toFile());
	}

	Session(File dir) throws Exception {
		this.dir = dir;
		// The output is set before the server is built, so whatever it prints from its start
		// onward lands in out.
		StandInServer.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		server = new StandInServer(dir);
		// The folder holding plugin.yml is the class-path root of the built plug-in, and
		// resolve(".") drops the file name. Without plugin.yml on the test class path, getResource
		// gives null and the session fails to start.
		URL classes = Session.class.getClassLoader().getResource("plugin.yml").toURI().resolve(".").toURL();
		server.loadPlugin(new URLClassLoader(new URL[] { classes }, StandInServer.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Locking on the name keeps two threads from defining the same class twice, which
				// defineClass would reject.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					// Classes under net.zallazo. are defined here first, even when the test's own
					// loader has them, so every session gets fresh statics. Everything else goes
					// to the parent as usual.
					if (c == null && name.startsWith("net.zallazo.")) {
						c = findClass(name);
					}
					return c != null ? c : super.loadClass(name, resolve);
				}
			}
		});
		actions = new Actions(server);
	}

	/** A new session whose plug-in folder already holds the file NAME with TEXT. */
	static Session withDataFile(String name, String text) throws Exception {
		File dir = Files.createTempDirectory("runecraft").toFile();
		File file = new File(dir, "plugins/Runecraft/" + name);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return new Session(dir);
	}

	/** Plays the lines and returns what the server printed for them. */
	String play(String... lines) {
		// Only what this call prints is returned; output from earlier calls is dropped.
		out.reset();
		for (String line : lines) {
			actions.run(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Stops the server and starts a new one on the same folder. */
	Session restart() throws Exception {
		// The old server is shut down before the new one opens the same folder, so the two never
		// run on it at once.
		close();
		return new Session(dir);
	}

	File dataFile(String name) {
		return new File(dir, "plugins/Runecraft/" + name);
	}

	@Override
	public void close() throws IOException {
		server.shutdown();
	}
}
