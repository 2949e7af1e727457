/*
 * Checks, on each version, the whole life of a macro. heal is defined with an AMOUNT parameter, an
 * edit line is recorded, and empty or duplicate definitions are refused. A definition is
 * cancelled, and the macro is run with and without its argument. After a restart the macro is
 * listed and removed, and then a long macro list is paged.
 */
package me.elronex.cubegenetics;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;

import java.util.Arrays;

import org.junit.Test;

/** Macros are defined, listed, run and removed, and outlive a restart. */
public class MacroTest extends EveryVersionTest {
	@Test
	public void definesRunsAndRemovesMacros() throws Exception {
		startEditing();
		type("!entity");
		assertThat(type("macro define heal AMOUNT"), containsString("Editing Macro: heal"));
		assertThat(type("create"), containsString("No commands added."));
		// While a macro is being defined, each typed line is echoed with > and added to it.
		assertThat(type("edit Health %AMOUNT"), containsString(">edit Health %AMOUNT"));
		assertThat(type("create"), containsString("Macro: heal created!"));
		assertThat(type("macro define heal"), containsString("Name heal is already taken."));
		assertThat(type("macro define tmp", "newint T 1", "cancel"), containsString("Macro creation cancelled."));
		// The argument 3 takes the place of %AMOUNT, so Health is set to 3.
		assertThat(type("macro heal 3"), containsString("Health: 3 "));
		assertThat(type("macro heal"), containsString("Incorrect number of arguments."));
		assertThat(type("macro tmp"), containsString("No macro found by that name."));

		server.stop();
		startEditing();
		String listed = type("macro");
		assertThat(listed, containsString("heal %AMOUNT"));
		assertThat(listed, containsString("edit Health %AMOUNT"));
		assertThat(type("macro remove heal"), containsString("Macro: heal removed."));
		assertThat(type("macro remove heal"), containsString("No macro found by that name"));
		assertThat(type("macro"), not(containsString("heal")));

		// Thirty-three macros are more than one page of the list holds, so the list gets a page 2
		// of 2.
		for (int i = 0; i < 33; i++) {
			type("macro define m" + i, "newint T " + i, "create");
		}
		String[] first = type("macro").split("\n");
		String second = type("next");
		assertThat(second, containsString("[Page: 2/2]"));
		// As in BrowseTest, the second page must not begin with the five lines above the first
		// page's footer.
		assertFalse(second.startsWith(String.join("\n", Arrays.copyOfRange(first, first.length - 6, first.length - 1))));
	}
}
