package me.elronex.cubegenetics;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/** Jobs 1, 2, 3 and 10 on every supported version: the right editor edits the pig and saves it back. */
@RunWith(Parameterized.class)
public class VersionTest extends ServerTest {
	@Parameters(name = "{0}")
	public static Object[] versions() {
		return new Object[] { "1.4.4-R1.0", "1.4.5-R1.0", "1.4.6-R0.3", "1.4.7-R1.0", "1.5-R0.1", "1.5.1-R0.2", "1.5.2-R1.0",
				"1.6.1-R0.1", "1.6.2-R1.0", "1.6.4-R2.0" };
	}

	@Parameter
	public String version;

	@Test
	public void editsAndSavesThePig() throws Exception {
		start(version);
		assertThat(type("/nbt"), containsString("NBT edit mode activated."));
		assertThat(type("!entity"), containsString("Health: 10"));
		assertThat(type("edit Health 5", "save"), containsString("Tag saved to object!"));
		assertThat(type("!entity"), containsString("Health: 5"));
	}
}
