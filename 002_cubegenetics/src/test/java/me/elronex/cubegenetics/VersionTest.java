package me.elronex.cubegenetics;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;

import org.junit.Test;

/** On every supported version: the plug-in enables, /nbt starts edit mode, and the right editor edits the pig and saves it back. */
public class VersionTest extends EveryVersionTest {
	@Test
	public void editsAndSavesThePig() throws Exception {
		start(version);
		assertThat(type("/nbt"), containsString("NBT edit mode activated."));
		// The pig starts at Health 10. After the save, reloading it must show 5.
		assertThat(type("!entity"), containsString("Health: 10"));
		assertThat(type("edit Health 5", "save"), containsString("Tag saved to object!"));
		assertThat(type("!entity"), containsString("Health: 5"));
	}
}
