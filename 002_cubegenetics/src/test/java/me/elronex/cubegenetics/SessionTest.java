/*
 * Checks, on each version, that exit, done and the player quitting each end edit mode. It also
 * checks that stopping the server disables the plug-in, logs the disable message and empties the
 * chosen editor's playerSessions, which the test reads through reflection.
 */
package me.elronex.cubegenetics;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.Test;

/** Leaving edit mode, and the plug-in's disable. */
public class SessionTest extends EveryVersionTest {
	@Test
	public void exitDoneAndQuittingLeaveEditMode() throws Exception {
		startEditing();
		assertThat(type("exit"), containsString("NBT edit mode deactivated."));
		assertThat(printed(), containsString("LiveNBTListener unregistered."));
		// Once edit mode has ended, a click gets no answer and chat is passed on as normal.
		assertEquals("", type("!entity"));
		assertEquals("<Steve> hello\n", type("hello"));
		type("/nbt");
		assertThat(type("done"), containsString("NBT edit mode deactivated."));
		assertEquals("", type("!entity"));
		type("/nbt");
		assertThat(type("!quit Steve"), containsString("NBT edit mode deactivated."));
	}

	@Test
	public void stoppingDisablesThePluginAndClearsSessions() throws Exception {
		startEditing();
		// playerSessions is static, so it is read with a null target. It is fetched before the
		// stop so it can be checked after.
		Field sessions = sessionsOfThisVersion();
		assertNotNull(sessions.get(null));
		final List<String> logged = new ArrayList<String>();
		// The handler has to be added before the stop, or the disable message would not be caught.
		plugin.getLogger().addHandler(new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		server.stop();
		assertFalse(plugin.isEnabled());
		assertNull(sessions.get(null));
		assertThat(logged.toString(), containsString("LiveNBT disabled!"));
	}

	/** The playerSessions of the editor that the plug-in picked. */
	private Field sessionsOfThisVersion() throws Exception {
		// NBTEditor's static version field holds the editor class picked for this server.
		// NBTEditor is loaded through the plug-in's class loader so the class is the one the
		// plug-in uses.
		Field version = plugin.getClass().getClassLoader().loadClass("me.elronex.cubegenetics.NBTEditor").getDeclaredField("version");
		version.setAccessible(true);
		Field sessions = ((Class<?>) version.get(null)).getDeclaredField("playerSessions");
		sessions.setAccessible(true);
		return sessions;
	}
}
