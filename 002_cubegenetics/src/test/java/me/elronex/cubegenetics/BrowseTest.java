/*
 * Checks, on each version from EveryVersionTest, how the editor moves through folders with cd and
 * up and through pages with next and prev, using the chest at 0 64 0 as the loaded structure. Each
 * assertion only looks for a substring of what type returns, so any change to the editor's wording
 * breaks these checks.
 */
package me.elronex.cubegenetics;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;

import java.util.Arrays;

import org.junit.Test;

/** Folders and pages, and the answers at their ends. */
public class BrowseTest extends EveryVersionTest {
	@Test
	public void changesFoldersAndPages() throws Exception {
		startEditing();
		// Until an object is loaded, cd is refused, so this check has to come before the !block
		// line.
		assertThat(type("cd Items"), containsString("No tag structure loaded. Click an object to load its tags."));
		type("!block 0 64 0");
		assertThat(type("up"), containsString("This is the root directory."));
		assertThat(type("cd Nothing"), containsString("Directory: Nothing not found."));
		assertThat(type("cd Items"), containsString("Contents of: Items"));
		assertThat(type("cd 5"), containsString("Directory not found."));
		// One cd takes a path of several steps: 1 picks an entry of Items by its index, then tag,
		// then display.
		assertThat(type("cd 1 tag display"), containsString("Contents of: display"));
		assertThat(type("up"), containsString("Contents of: tag"));
		assertThat(type("up 2"), containsString("Contents of: Items"));
		assertThat(type("up"), containsString("Contents of: root directory"));

		assertThat(type("next"), containsString("You are already at the last page."));
		// Three copy and paste pairs add A, B and C to the root, which pushes it onto a second
		// page. The last line of the answer is the page footer.
		String[] first = type("copy", "paste A", "copy", "paste B", "copy", "paste C").split("\n");
		assertEquals("[Page: 1/2]", first[first.length - 1]);
		assertThat(type("prev"), containsString("You are already at the first page."));
		String second = type("next");
		assertThat(second, containsString("[Page: 2/2]"));
		// These are the five lines just above the first page's footer; the second page must not
		// begin with them, so a page does not repeat the end of the one before it.
		String firstPageEnd = String.join("\n", Arrays.copyOfRange(first, first.length - 6, first.length - 1));
		assertFalse(second.startsWith(firstPageEnd));
		assertThat(type("next"), containsString("You are already at the last page."));
		assertThat(type("prev"), containsString("[Page: 1/2]"));
	}
}
