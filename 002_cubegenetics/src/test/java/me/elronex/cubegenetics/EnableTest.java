/*
 * Starts the server at fixed versions instead of through EveryVersionTest. It checks that on 1.7.2
 * the plug-in is disabled and /nbt does nothing, that /nbt from a sender who is not a player is
 * refused, and that help and unknown commands get their answers in edit mode.
 */
package me.elronex.cubegenetics;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;

import org.bukkit.command.CommandSender;
import org.junit.Test;

/** What the plug-in refuses (an unsupported version, a non-player's /nbt, an unknown command), and its help. */
public class EnableTest extends ServerTest {
	@Test
	public void anUnsupportedVersionDisablesThePlugin() throws Exception {
		start("1.7.2-R0.3");
		assertThat(printed(), containsString("CubeGenetics is not compatible with this Bukkit version: 1.7.2"));
		assertFalse(plugin.isEnabled());
		assertThat(type("/nbt"), not(containsString("NBT edit mode activated.")));
	}

	@Test
	public void nbtSentByANonPlayerReturnsFalse() throws Exception {
		start("1.6.4-R2.0");
		// A bare CommandSender, not a Player, sends the command, and dispatchCommand must return
		// false.
		assertFalse(server.dispatchCommand(new CommandSender() {
		}, "nbt"));
	}

	@Test
	public void helpsAndRefusesUnknownCommands() throws Exception {
		start("1.6.4-R2.0");
		type("/nbt");
		assertThat(type("help"), containsString("-Use \"paste\" to paste the copied tag into the current directory."));
		assertThat(type("fly"), containsString("That is not a recognized command. Type \"help\" to see the documentation."));
	}
}
