// Stand-in server (not a Minecraft or Bukkit class): the player the versioned CraftPlayer templates extend.
package standin;

import java.io.BufferedOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.zip.GZIPOutputStream;

import org.bukkit.World;
import org.bukkit.conversations.Conversation;
import org.bukkit.entity.Player;

public abstract class StandInPlayer implements Player {
	private final World world;
	private final String name;
	private final PrintStream out;
	/** The current conversation first, then those waiting for it to end. */
	private final LinkedList<Conversation> conversations = new LinkedList<Conversation>();

	/** out receives the player's messages, one a line; null drops them. */
	protected StandInPlayer(World world, String name, PrintStream out) {
		this.world = world;
		this.name = name;
		this.out = out;
	}

	/** Writes the player's data as a compound payload. */
	protected abstract void writeData(DataOutput out) throws IOException;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public World getWorld() {
		return world;
	}

	@Override
	public void sendRawMessage(String message) {
		if (out != null)
			out.println(message);
	}

	@Override
	public boolean beginConversation(Conversation conversation) {
		conversations.add(conversation);
		return conversations.size() == 1;
	}

	@Override
	public void acceptConversationInput(String input) {
		if (!conversations.isEmpty())
			conversations.getFirst().acceptInput(input);
	}

	@Override
	public boolean isConversing() {
		return !conversations.isEmpty();
	}

	@Override
	public void abandonConversation(Conversation conversation) {
		boolean current = !conversations.isEmpty() && conversations.getFirst() == conversation;
		conversations.remove(conversation);
		if (current && !conversations.isEmpty())
			conversations.getFirst().outputNextPrompt();
	}

	/** Leaving: ends the conversations, writes the data as Minecraft's gzip'd root compound file. */
	void quit(File file) throws IOException {
		conversations.clear();
		file.getParentFile().mkdirs();
		DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))));
		try {
			data.writeByte(10);
			data.writeUTF("");
			writeData(data);
		} finally {
			data.close();
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
