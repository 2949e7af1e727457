/*
 * Checks, on each version, every new* command: first in a compound on the pig, then in a list. It
 * looks at the type name printed for each created tag. It also checks the refusals for a missing
 * name, a missing argument, a bad value, a list index out of range and an index that is not a
 * number.
 */
package me.elronex.cubegenetics;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;

import org.junit.Test;

/** Every new* command, in a compound and in a list. */
public class NewTagTest extends EveryVersionTest {
	@Test
	public void createsTagsInACompound() throws Exception {
		startEditing();
		type("!entity");
		String created = type("newcompound Extra", "newlist Things", "newint I 1", "newbyte B 2", "newshort S 3", "newdouble D 4.5",
				"newlong L 6", "newfloat F 7.5", "newstring Str hello world", "newintarray IA 1,2,3", "newbytearray BA 4,5");
		for (String tag : new String[] { "Extra: ", "Things: ", "I: 1 (TAG_Int)", "B: 2 (TAG_Byte)",
				"S: 3 (TAG_Short)", "D: 4.5 (TAG_Double)", "L: 6 (TAG_Long)", "F: 7.5 (TAG_Float)", "Str: hello world (TAG_String)",
				"IA: [1, 2, 3] (TAG_Int_Array)", "BA: [4, 5] (TAG_Byte_Array)" }) {
			// The answers can hold runs of spaces between a value and its type name, so these are
			// squeezed to one space before matching.
			assertThat(created.replaceAll(" +", " "), containsString(tag));
		}
		// Inside a compound, a single numeric argument counts as a value with no name and is
		// refused. With no argument at all, the usage line is given instead.
		assertThat(type("newint 5"), containsString("You must specify a name when creating a tag within a compound tag."));
		assertThat(type("newint"), containsString("Usage: newint {name} [value]"));
		assertThat(type("newintarray 1,2"), containsString("You must specify a name when creating a tag within a compound tag."));
		assertThat(type("newbytearray 1,2"), containsString("You must specify a name when creating a tag within a compound tag."));
		assertThat(type("newlong L x"), containsString("Value: \"x\" is not the correct format. Long expected."));
		assertThat(type("newintarray IA 1,a"), containsString("Value: \"1,a\" is not the correct format. Int array expected."));
	}

	@Test
	public void appendsOrReplacesTagsInAList() throws Exception {
		startEditing();
		type("!entity", "newlist Things", "cd Things");
		// In a list the first number is an index. newint 1 and newint 2 append at indexes 0 and 1,
		// then newint 0 9 puts 9 in place of index 0, leaving 0: 9 and 1: 2.
		String list = type("newint 1", "newint 2", "newint 0 9").replaceAll(" +", " ");
		assertThat(list, containsString("0: 9 (TAG_Int)"));
		assertThat(list, containsString("1: 2 (TAG_Int)"));
		// The list holds only indexes 0 and 1, so index 5 is refused and the value is not
		// appended.
		assertThat(type("newint 5 1"), containsString("List index out of bounds. Try without an index to add int tag to the end of the list."));
		// With no argument, newcompound appends to the end, which is index 2 here.
		assertThat(type("newcompound"), containsString("\n2: "));
		assertThat(type("newcompound x"), containsString("Argument must be a list index number."));
	}
}
