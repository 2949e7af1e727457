// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit.conversations;

import org.bukkit.plugin.Plugin;

public class ConversationFactory {
	private Prompt firstPrompt;
	private boolean localEcho = true;

	/**
	 * Unlike Bukkit's factory, the plug-in argument is ignored here.
	 */
	public ConversationFactory(Plugin plugin) {
	}

	public ConversationFactory withFirstPrompt(Prompt firstPrompt) {
		this.firstPrompt = firstPrompt;
		return this;
	}

	public ConversationFactory withLocalEcho(boolean localEcho) {
		this.localEcho = localEcho;
		return this;
	}

	public Conversation buildConversation(Conversable forWhom) {
		return new Conversation(forWhom, firstPrompt, localEcho);
	}
}
