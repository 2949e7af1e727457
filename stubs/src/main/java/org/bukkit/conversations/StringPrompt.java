// Stand-in for the Bukkit API: only what CubeGenetics calls.
package org.bukkit.conversations;

public abstract class StringPrompt implements Prompt {
}
