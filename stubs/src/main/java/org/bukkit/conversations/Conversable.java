// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit.conversations;

public interface Conversable {
	/** Returns true if the conversation starts now, false if it waits for the current one to end. */
	boolean beginConversation(Conversation conversation);

	void acceptConversationInput(String input);

	boolean isConversing();

	void abandonConversation(Conversation conversation);

	void sendRawMessage(String message);
}
