/*
 * Collects the command lines of a new macro during a Bukkit conversation, then stores them through
 * MacroManager. Each reply other than "create" or "cancel" is recorded as text and not run. Both
 * of those words return to a fresh NBTEditingPrompt, and "create" first saves the name, the
 * argument placeholders and the recorded lines.
 */
package me.elronex.cubegenetics;

import java.util.LinkedList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.Prompt;
import org.bukkit.conversations.StringPrompt;
import org.bukkit.entity.Player;

public class MacroEditingPrompt extends StringPrompt{

	private String name;
	private String[] arguments;
	
	private List<String> commands = null;
	
	public MacroEditingPrompt(String name, String[] arguments)
	{
		super();
		
		this.name = name;
		this.arguments = arguments;
		
		// Each argument name gets a "%" prefix in place, so "macro define heal amt" stores "%amt",
		// the placeholder that MacroManager.executeMacro later replaces in each command. The
		// caller's array is changed as well.
		for (int i = 0; i < this.arguments.length; i++)
		{
			this.arguments[i] = "%"+this.arguments[i];
		}
		
		commands = new LinkedList<String>();
	}
	
	@Override
	public Prompt acceptInput(ConversationContext context, String input) {
				
		Player player = (Player) context.getForWhom(); //get the subject of this prompt
        
		//following code takes user input (and splits it up into command, args)
		String[] tokens = input.split(" "); //tokenize by space
        
        String cmd; //get the command
        String[] args; //get the arguments
        
        // The reply is split on single spaces, and "create" and "cancel" are matched
        // case-insensitively against the first token only.
        cmd = tokens[0].trim();
        args = new String[tokens.length - 1]; //instantiate array with correct length
        
        for(int i = 0; i < args.length; i++)
        {
        	args[i] = tokens[i + 1].trim();
        }
        
        if (cmd.equalsIgnoreCase("create"))
        {
        	// Creating with no recorded lines is refused and the prompt stays open, so a macro
        	// saved from here always has at least one command.
        	if (commands.isEmpty())
        	{
        		player.sendRawMessage(ChatColor.RED + "No commands added.");
        		return this; //reinitialize this prompt
        	}
        	else
        	{
        		MacroManager.createMacro(name, arguments, commands.toArray(new String[0]));
        		player.sendRawMessage(ChatColor.GREEN + "Macro: " + name + " created!");
        		return new NBTEditingPrompt();
        	}
        }
        else if (cmd.equalsIgnoreCase("cancel"))
        {
        	player.sendRawMessage(ChatColor.RED + "Macro creation cancelled.");
        	return new NBTEditingPrompt();
        }
        else
        {
        	// The line is rebuilt from its tokens with single spaces, e.g. "edit Count %amt" is
        	// kept as is for later substitution.
        	StringBuilder string = new StringBuilder(cmd);
        	
        	for (int i = 0; i < args.length; i++)
        	{
        		string.append(" ");
        		string.append(args[i]);
        	}
        	
        	commands.add(string.toString());

        	return this;
        }
	}

	@Override
	public String getPromptText(ConversationContext context) {
		// Leading newlines push older chat up, so the header, the placeholders and the lines
		// recorded so far fill the view.
		StringBuilder string = new StringBuilder("\n\n\n\n\n\n\n\n\n\n");
        
        string.append(ChatColor.GOLD + "[====================================] \n");
        string.append(ChatColor.WHITE).append(" Editing Macro: ").append(ChatColor.GOLD).append(name).append("\n[====================================]\n");
        
        if(arguments.length > 0)
        {
        	string.append(ChatColor.WHITE);
        	string.append("\n Arguments: ").append(ChatColor.DARK_AQUA);
        	
        	for(String s : arguments)
        	{
        		string.append("\n  ").append(s);
        	}
        	string.append(ChatColor.GOLD).append("\n[====================================]");
        }
        
        string.append(ChatColor.GRAY+"\n");
        
        for (String s : commands)
        {
        	string.append("\n  >").append(s);
        }
        
        return string.toString();
	}

}
