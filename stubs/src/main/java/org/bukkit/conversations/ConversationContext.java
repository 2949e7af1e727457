// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit.conversations;

public class ConversationContext {
	private final Conversable forWhom;

	public ConversationContext(Conversable forWhom) {
		this.forWhom = forWhom;
	}

	public Conversable getForWhom() {
		return forWhom;
	}
}
