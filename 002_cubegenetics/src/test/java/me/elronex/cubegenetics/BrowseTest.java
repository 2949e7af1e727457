package me.elronex.cubegenetics;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;

import org.junit.Test;

/** Job 6: folders and pages, and the answers at their ends. */
public class BrowseTest extends EveryVersionTest {
	@Test
	public void changesFoldersAndPages() throws Exception {
		startEditing();
		assertThat(type("cd Items"), containsString("No tag structure loaded. Click an object to load its tags."));
		type("!block 0 64 0");
		assertThat(type("up"), containsString("This is the root directory."));
		assertThat(type("cd Nothing"), containsString("Directory: Nothing not found."));
		assertThat(type("cd Items"), containsString("Contents of: Items"));
		assertThat(type("cd 5"), containsString("Directory not found."));
		assertThat(type("cd 1 tag display"), containsString("Contents of: display"));
		assertThat(type("up"), containsString("Contents of: tag"));
		assertThat(type("up 2"), containsString("Contents of: Items"));
		assertThat(type("up"), containsString("Contents of: root directory"));

		assertThat(type("next"), containsString("You are already at the last page."));
		assertThat(type("copy", "paste A", "copy", "paste B", "copy", "paste C"), containsString("[Page: 1/2]"));
		assertThat(type("prev"), containsString("You are already at the first page."));
		assertThat(type("next"), containsString("[Page: 2/2]"));
		assertThat(type("next"), containsString("You are already at the last page."));
		assertThat(type("prev"), containsString("[Page: 1/2]"));
	}
}
