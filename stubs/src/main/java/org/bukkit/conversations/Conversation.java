// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit.conversations;

public class Conversation {
	private final Conversable forWhom;
	private final ConversationContext context;
	private final boolean localEcho;
	private Prompt current;

	Conversation(Conversable forWhom, Prompt firstPrompt, boolean localEcho) {
		this.forWhom = forWhom;
		this.context = new ConversationContext(forWhom);
		this.current = firstPrompt;
		this.localEcho = localEcho;
	}

	public void begin() {
		if (forWhom.beginConversation(this))
			outputNextPrompt();
	}

	/** Shows the current prompt's text, or ends the conversation when there is none. */
	public void outputNextPrompt() {
		if (current == null)
			forWhom.abandonConversation(this);
		else
			forWhom.sendRawMessage(current.getPromptText(context));
	}

	public void acceptInput(String input) {
		if (current == null)
			return;
		if (localEcho)
			forWhom.sendRawMessage(input);
		current = current.acceptInput(context, input);
		outputNextPrompt();
	}
}
