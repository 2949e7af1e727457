/*
 * Checks, on each version, that player loads the sender's own tags, an online player's tags and,
 * after Alex quits, his saved tags. Edits and renames saved to the offline Alex must show on the
 * next load, and an unknown name is refused.
 */
package me.elronex.cubegenetics;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;

import org.junit.Test;

/** Players online, offline from world/players/NAME.dat, and unknown. */
public class PlayerTest extends EveryVersionTest {
	@Test
	public void loadsEditsAndSavesPlayers() throws Exception {
		startEditing();
		assertThat(type("player me"), containsString("XpLevel: 5"));
		assertThat(type("player Alex"), containsString("XpLevel: 12"));
		type("!quit Alex");
		assertThat(type("player Alex"), containsString("XpLevel: 12"));
		assertThat(type("edit XpLevel 7", "save"), containsString("Tag saved to object!"));
		assertThat(type("player Alex"), containsString("XpLevel: 7"));
		type("rename XpLevel Lvl", "save");
		assertThat(type("player Alex"), containsString("\nLvl: 7"));
		assertThat(type("player Nobody"), containsString("Could not find offline player: Nobody"));
	}
}
