// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit.conversations;

public interface Prompt {
	Prompt END_OF_CONVERSATION = null;

	String getPromptText(ConversationContext context);

	Prompt acceptInput(ConversationContext context, String input);
}
