/*
 * Checks, on each version, the clipboard commands against the player's own tags loaded by player
 * me. It covers an empty clipboard, copying a named tag or a list entry, pasting under a new name,
 * renaming, and merging a copied compound into the current one.
 */
package me.elronex.cubegenetics;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Copy, paste, merge and rename, and their answers. */
public class ClipboardTest extends EveryVersionTest {
	@Test
	public void copiesPastesRenamesAndMerges() throws Exception {
		startEditing();
		type("player me");
		assertThat(type("paste"), containsString("Nothing to paste."));
		assertThat(type("copy Inventory"), containsString("2 entries copied."));
		assertThat(type("paste Inv2"), containsString("Inv2: "));
		String renamed = type("rename Inv2 Inv3");
		assertThat(renamed, containsString("Inv3: "));
		assertThat(renamed, not(containsString("Inv2")));
		assertThat(type("rename Nothing Else"), containsString("Tag \"Nothing\" not found."));
		assertThat(type("cd Inventory", "copy 0", "paste"), containsString("2: "));
		assertTrue(type("up", "merge").contains("\nDamage: 3 "));
		assertThat(type("cd Inventory", "copy", "up", "merge"), containsString("\n1: "));
		type("copy XpLevel", "edit XpLevel 9");
		// Paste gives the value held when copy ran, 5, and not the later edit to 9.
		assertThat(type("paste Copied"), containsString("\nCopied: 5 "));
	}
}
