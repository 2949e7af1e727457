/*
 * Checks, on each version, that clicking the chest at 0 64 0 loads its items and that the block at
 * 1 64 0 gives no answer. It also checks that an item Count changed and saved shows when the chest
 * is clicked again.
 */
package me.elronex.cubegenetics;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import org.junit.Test;

/** Right-clicking a block loads its tile entity; a block without one changes nothing. */
public class TileEntityTest extends EveryVersionTest {
	@Test
	public void editsAndSavesTheChest() throws Exception {
		startEditing();
		String chest = type("!block 0 64 0");
		assertThat(chest, containsString("Items: "));
		assertThat(chest, containsString("Name: Lucky Gem"));
		assertThat(chest, not(containsString("Count: 5 ")));
		assertEquals("", type("!block 1 64 0"));
		assertThat(type("cd Items 0", "edit Count 5", "save"), containsString("Tag saved to object!"));
		assertThat(type("!block 0 64 0"), containsString("Count: 5 "));
	}
}
