/*
 * Checks, on each version, that edit reads each value by its tag's type and refuses a wrong
 * format, an unknown name or an index outside the list. It also checks that rename and remove work
 * in a compound and that rename is refused inside a list.
 */
package me.elronex.cubegenetics;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import org.junit.Test;

/** Edit, rename and remove, and what they refuse. */
public class EditTest extends EveryVersionTest {
	@Test
	public void editsRenamesAndRemovesTags() throws Exception {
		startEditing();
		assertThat(type("edit Health 7"), containsString("You must select something to be edited first."));
		type("!entity");
		assertThat(type("edit Health 7"), containsString("Health: 7 "));
		assertThat(type("edit Health seven"), containsString("Value: \"seven\" is not the correct format. Short expected."));
		// 300 does not fit in a byte, whose range is -128 to 127.
		assertThat(type("edit Saddle 300"), containsString("Value: \"300\" is not the correct format. Byte expected."));
		assertThat(type("edit Nothing 1"), containsString("Tag \"Nothing\" not found."));
		assertThat(type("cd Pos", "edit 1 70.5"), containsString("1: 70.5 "));
		assertThat(type("edit 3 1"), containsString("List index out of bounds."));
		assertThat(type("rename 0 X"), containsString("Cannot rename contents of lists."));
		// Removing index 0 moves the others down, so the 70.5 at index 1 becomes index 0. Pos held
		// three entries, so index 2 no longer exists.
		String removed = type("remove 0");
		assertThat(removed, containsString("0: 70.5 "));
		assertThat(removed, not(containsString("2: ")));

		type("!block 0 64 0", "cd Items 1 tag display");
		// The &c and &l codes must not show in the answer. type already strips any § codes, so
		// only the plain text is left.
		String named = type("edit Name &cRed &lGem");
		assertThat(named, containsString("Name: Red Gem "));
		assertThat(named, not(containsString("&")));
		assertThat(type("rename Name Title"), containsString("Title: Red Gem "));
		assertThat(type("remove Title"), not(containsString("Title")));
		assertThat(type("remove Title"), containsString("Tag \"Title\" not found."));
	}
}
