package me.elronex.cubegenetics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Runs the plug-in as the stand-in server loads it: its classes and plugin.yml from the test classpath.
 */
public abstract class ServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Steve's chat is reset at every type() call, so each answer holds only its own lines.
	 */
	private final ByteArrayOutputStream steve = new ByteArrayOutputStream();
	private final ByteArrayOutputStream systemOut = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	protected StandInServer server;
	protected JavaPlugin plugin;

	protected void start(String version) throws Exception {
		// Standard output is captured for printed(), and stop() puts it back.
		System.setOut(new PrintStream(systemOut, true, "UTF-8"));
		server = new StandInServer(version, folder.getRoot(), new PrintStream(steve, true, "UTF-8"));
		// The folder holding plugin.yml on the test classpath is loaded as the plug-in.
		plugin = server.loadPlugin(new File(getClass().getResource("/plugin.yml").toURI()).getParentFile());
	}

	/** Steve types each line; gives what he was sent meanwhile, colour codes removed. */
	protected String type(String... lines) throws Exception {
		steve.reset();
		for (String line : lines) {
			server.console(line);
		}
		return steve.toString("UTF-8").replaceAll("\u00A7.", "");
	}

	/** What the server and the plug-in printed to standard output so far. */
	protected String printed() throws Exception {
		return systemOut.toString("UTF-8");
	}

	@After
	public void stop() {
		// server stays null if start never ran or failed early.
		if (server != null) {
			server.stop();
		}
		System.setOut(console);
	}
}
