package me.elronex.cubegenetics;

import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/** Runs each test on every Bukkit version the plug-in supports, each through its own editor class. */
@RunWith(Parameterized.class)
public abstract class EveryVersionTest extends ServerTest {
	@Parameters(name = "{0}")
	public static Object[] versions() {
		// Each entry is a separate run of every test, named after the Bukkit version passed to
		// start.
		return new Object[] { "1.4.4-R1.0", "1.4.5-R1.0", "1.4.6-R0.3", "1.4.7-R1.0", "1.5-R0.1", "1.5.1-R0.2", "1.5.2-R1.0",
				"1.6.1-R0.1", "1.6.2-R1.0", "1.6.4-R2.0" };
	}

	/**
	 * The runner fills this from versions() before each test.
	 */
	@Parameter
	public String version;

	/** Starts the server at this test's version; Steve enters edit mode. */
	protected void startEditing() throws Exception {
		start(version);
		type("/nbt");
	}
}
