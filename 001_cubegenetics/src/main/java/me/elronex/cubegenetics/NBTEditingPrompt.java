/*
 * Parses each chat line of an NBT editing conversation into a command word and space-separated
 * arguments, then dispatches to the matching static NBTEditor method for the player. Each command
 * checks its own argument count. A wrong count sends a usage line, and the prompt stays active by
 * returning itself. "exit" or "done" ends the editor session, removes the player from the plugin's
 * editing list and ends the conversation, while "macro define" hands over to a MacroEditingPrompt.
 * Macros are replayed by MacroManager calling acceptInput again with each stored line.
 */
package me.elronex.cubegenetics;

import org.bukkit.ChatColor;
import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.Prompt;
import org.bukkit.conversations.StringPrompt;
import org.bukkit.entity.Player;

public class NBTEditingPrompt extends StringPrompt{

	@Override
	public Prompt acceptInput(ConversationContext context, String input) {
				
		// The cast relies on CubeGenetics starting this conversation only for players.
		Player player = (Player) context.getForWhom(); //get the subject of this prompt
        
		//following code takes user input (and splits it up into command, args)
		String[] tokens = input.split(" "); //tokenize by space
        
        String cmd; //get the command
        String[] args; //get the arguments
        
        // split drops trailing empty strings, so an empty line gives tokens [""], cmd "" and no
        // args, which falls through to the unrecognized-command reply.
        cmd = tokens[0].trim();
        args = new String[tokens.length - 1]; //instantiate array with correct length
        
        for(int i = 0; i < args.length; i++)
        {
        	args[i] = tokens[i + 1].trim();
        }
        
        if (cmd.equalsIgnoreCase("cd"))
        {
        	// Several names descend through each level in turn, e.g. "cd tag display" passes both
        	// names, while a single name uses the one-string overload.
        	if(args.length > 1)
        	NBTEditor.changeDirectory(player, args);
        	else if(args.length == 1)
        	NBTEditor.changeDirectory(player, args[0]);
        	else
        	player.sendRawMessage("Usage: cd [directory name] {second directory name}...");
        }
        
        else if (cmd.equalsIgnoreCase("up"))
        {
        	// With no number, up goes one level. The regex allows at most nine digits, so parseInt
        	// cannot overflow: "up 999999999" is the largest accepted value, which is below
        	// Integer.MAX_VALUE.
        	if(args.length == 0)
                NBTEditor.up(player);
        	else if(args.length == 1 && args[0].matches("\\d{1,9}"))
        	NBTEditor.up(player, Integer.parseInt(args[0]));
        	else
        		player.sendRawMessage("Usage: up {number of levels}");
        }
        
        else if (cmd.equalsIgnoreCase("edit")) {
			// With exactly two args, the value is a single word.
			if(args.length == 2)
			{
				NBTEditor.editTag(player, args[0], args[1]);
				}
			else if(args.length > 2)
			{
				// Longer values are rejoined with single spaces, so "edit Name Big Red Box" sets
				// Name to "Big Red Box".
				String string = args[1];
				for (int i = 2; i < args.length; i++)
				{
					string = string.concat(" " + args[i]);
				}
				
				NBTEditor.editTag(player, args[0], string);
			}
		else
		{
		player.sendRawMessage("Usage: edit [name] [value]");
		}
		}

        
        else if (cmd.equalsIgnoreCase("rename")) {

			// rename needs exactly two args, so neither name can contain a space.
			if(args.length != 2)
			{
			player.sendRawMessage("Usage: rename [oldname] [newname]");
			}
		else
		{
		NBTEditor.renameTag(player, args[0], args[1]);
		}
		
		}
        
        else if (cmd.equalsIgnoreCase("copy")) {

			// With no tag name, the copy target is the current directory.
			if(args.length == 0)
			{
		NBTEditor.copy(player);
			}
		else if (args.length == 1)
		{
			NBTEditor.copy(player, args[0]);
		}
			
		else
		{
			player.sendRawMessage("Usage: copy {tag name}");
		}
			
		}
        
        else if (cmd.equalsIgnoreCase("paste")) {
			if(args.length == 0)
			{
	        	
        	// null stands for "no tag name given", and a single argument is passed through as the
        	// name.
        	NBTEditor.paste(player, null);
        	
			}
			else if(args.length == 1)
			{
				NBTEditor.paste(player, args[0]);
			}
			
		else
		{
		player.sendRawMessage("Usage: paste");
		}
			
		}
        
        else if (cmd.equalsIgnoreCase("merge")) {
			if(args.length == 0)
			{
		NBTEditor.merge(player);
			}
		else
		{
		player.sendRawMessage("Usage: merge");
		}
		}
        
        else if (cmd.equalsIgnoreCase("save")) {
			if(args.length == 0)
			{
		// save and merge accept only the bare command, and any extra word gets the usage line.
		NBTEditor.saveTag(player);
			}
		else
		{
		player.sendRawMessage("Usage: save");
		}
		}
        
        else if (cmd.equalsIgnoreCase("remove")) {
			// remove takes exactly one tag name.
			if(args.length == 1)
			{
		NBTEditor.removeTag(player, args[0]);
			}
		else
		{
		player.sendRawMessage("Usage: remove [name]");
		}
		}
        
        else if (cmd.equalsIgnoreCase("player"))
        {
        	if(args.length == 1)
        	{
        		// "me" in any case loads the sender's own data by passing their name.
        		if (args[0].equalsIgnoreCase("me"))
        		NBTEditor.playerHandle(player, player.getName());
        		else
        			NBTEditor.playerHandle(player, args[0]);
        	}
        		
        	else
        	{
        		player.sendRawMessage("Usage: player [name], or player me");
        	}
        }
        
        else if(cmd.equalsIgnoreCase("next"))
        {
                // next and prev do not check their argument count, so extra words are ignored.
                NBTEditor.nextPage(player);
        }
        
        else if (cmd.equalsIgnoreCase("previous")||cmd.equalsIgnoreCase("prev"))
        {
        	NBTEditor.previousPage(player);
        }
        
        else if(cmd.equalsIgnoreCase("exit")||cmd.equalsIgnoreCase("done"))
        {
        	// The session is ended before the player leaves the editing list, and returning
        	// END_OF_CONVERSATION stops Bukkit from sending further lines to this prompt.
        	NBTEditor.endSession(player);
        	CubeGenetics.getInstance().removeEditingPlayer(player);
        	return END_OF_CONVERSATION;
        }
        
        else if (cmd.equalsIgnoreCase("newcompound")) {
			if(args.length > 2)
			{
				player.sendRawMessage("Usage: newcompound {name} (Name is not required when created within taglist)");
			}
			else
			{
				// Zero, one or two args are accepted, and any missing trailing argument is passed
				// as null.
				if (args.length==0)
					NBTEditor.newCompound(player, null, null);
					else if (args.length==1)
						NBTEditor.newCompound(player, args[0], null);
					else
						NBTEditor.newCompound(player, args[0], args[1]);
			}
		}

        else if (cmd.equalsIgnoreCase("newlist")) {
			if(args.length > 1)
			{
				player.sendRawMessage("Usage: newlist [name]");
			}
			else
			{
				// Without a name, null is passed.
				if(args.length==1)
				NBTEditor.newList(player, args[0]);
				else
					NBTEditor.newList(player, null);
			}
		}
        
        else if (cmd.equalsIgnoreCase("newint")) {
			// One arg is taken as the value with a null name, for use inside a list, and two are
			// read as name then value: "newint 5" passes (null,"5") and "newint Count 5" passes
			// ("Count","5"). The other numeric types below follow the same pattern, and values are
			// passed on as text.
			if(args.length > 2 || args.length == 0)
			{
				player.sendRawMessage("Usage: newint {name} [value] (Name is not required when created within taglist)");
			}
			else
			{
				if(args.length == 1)
					NBTEditor.newInt(player, null, args[0]);
					else
						NBTEditor.newInt(player, args[0], args[1]);
			}
		}

        else if (cmd.equalsIgnoreCase("newbyte")) {
			if(args.length > 2 || args.length == 0)
			{
				player.sendRawMessage("Usage: newbyte {name} [value] (Name is not required when created within taglist)");
			}
			else
			{
				if(args.length == 1)
					NBTEditor.newByte(player, null, args[0]);
					else
						NBTEditor.newByte(player, args[0], args[1]);
			}
		}
        
        else if (cmd.equalsIgnoreCase("newshort")) {
			if(args.length > 2 || args.length == 0)
			{
				player.sendRawMessage("Usage: newshort {name} [value] (Name is not required when created within taglist)");
			}
			else
			{
				if(args.length == 1)
					NBTEditor.newShort(player, null, args[0]);
					else
						NBTEditor.newShort(player, args[0], args[1]);
			}
		}
        
        else if (cmd.equalsIgnoreCase("newdouble")) {
			if(args.length > 2 || args.length == 0)
			{
				player.sendRawMessage("Usage: newdouble {name} [value] (Name is not required when created within taglist)");
			}
			else
			{
				if(args.length == 1)
					NBTEditor.newDouble(player, null, args[0]);
					else
						NBTEditor.newDouble(player, args[0], args[1]);
			}
		}
        
        else if (cmd.equalsIgnoreCase("newlong")) {
			if(args.length > 2 || args.length == 0)
			{
				player.sendRawMessage("Usage: newlong {name} [value] (Name is not required when created within taglist)");
			}
			else
			{
				if(args.length == 1)
					NBTEditor.newLong(player, null, args[0]);
					else
						NBTEditor.newLong(player, args[0], args[1]);
			}
		}
        
        else if (cmd.equalsIgnoreCase("newfloat")) {
			if(args.length > 2 || args.length == 0)
			{
				player.sendRawMessage("Usage: newfloat {name} [value] (Name is not required when created within taglist)");
			}
			else
			{
				if(args.length == 1)
					NBTEditor.newFloat(player, null, args[0]);
					else
						NBTEditor.newFloat(player, args[0], args[1]);
			}
		}
        
        else if (cmd.equalsIgnoreCase("newstring")) {
			// A name is always needed here because the value may contain spaces. The literal name
			// "null" in any case passes null for list entries, e.g. "newstring null hello world"
			// passes (null, "hello world").
			if(args.length < 2)
			{
				player.sendRawMessage("Usage: newstring {name} [value] (Name is not required when created within taglist)");
			}
			else
			{
				String name = args[0];
				
				if(name.equalsIgnoreCase("null"))
				{
					name = null;
				}
					
				String string = args[1];
				
				for (int i = 2; i < args.length; i++)
				{
					string = string.concat(" " + args[i]);
				}
				
				NBTEditor.newString(player, name, string);
			}
		}
        
        else if (cmd.equalsIgnoreCase("newintarray")) {
			// Values are one comma-separated token such as "1,6,4,8", so no spaces may appear
			// inside the list.
			if(args.length > 2 || args.length == 0)
			{
				player.sendRawMessage("Usage: {name} [value 1],[value 2],[value 3]...[value n] (Name is not required when created within taglist)");
			}
			else
			{
				if(args.length == 1)
					NBTEditor.newIntArray(player, null, args[0]);
					else
						NBTEditor.newIntArray(player, args[0], args[1]);
			}
		}
		
        else if (cmd.equalsIgnoreCase("newbytearray")) {
			if(args.length > 2 || args.length == 0)
			{
				player.sendRawMessage("Usage: {name} [value 1],[value 2],[value 3]...[value n] (Name is not required when created within taglist)");
			}
			else
			{
				if(args.length == 1)
					NBTEditor.newByteArray(player, null, args[0]);
					else
						NBTEditor.newByteArray(player, args[0], args[1]);
			}
		}
        
        else if (cmd.equalsIgnoreCase("help"))
        {
        	player.sendRawMessage(ChatColor.WHITE + "-Right click an entity or tile entity to load their data or use the player command to load player data.");
        	player.sendRawMessage(ChatColor.GRAY + "-\"Player me\" will load your own player data and \"player [name]\" will try to load another player's data.");
        	player.sendRawMessage(ChatColor.WHITE + "-You can navigate through pages with \"next\" and \"prev\".");
        	player.sendRawMessage(ChatColor.GRAY +"-\"Cd [directory name]\" will change directories to the subdirectory you specify. You can enter multiple subdirectories at once.");
        	player.sendRawMessage(ChatColor.WHITE + "-\"Up\" will go up one directory. You can add a number as a parameter to specify the number of levels to ascend.");
        	player.sendRawMessage(ChatColor.GRAY + "-\"Edit [name] [value]\" will edit the value of the named tag to the value you specify.");
        	player.sendRawMessage(ChatColor.WHITE + "-\"Remove [name]\" will remove the specified tag.");
        	player.sendRawMessage(ChatColor.GRAY +"-\"Newcompound\", \"newlist\", \"newint\", \"newbyte\", \"newshort\", \"newdouble\", \"newlong\", \"newfloat\", \"newintarray\", \"newbytearray\", and \"newstring\" " +
        			"will create the given tag in the current directory. If the directory is a compound, a name and value needs to be specified; if it is a list, only a value is needed.");
        	player.sendRawMessage(ChatColor.WHITE + "-Int array and byte arrays take values delimited by commas. For instance: \"newintarray 1,6,4,8\"");
        	player.sendRawMessage(ChatColor.GRAY +"-\"Save\" will save your edits to the object they belong to. This must be done before exiting for the changes to take place.");
        	player.sendRawMessage(ChatColor.WHITE +"-\"Exit\" will exit NBT editing mode and revert back to normal chat.");
        	player.sendRawMessage(ChatColor.GRAY +"-Note that directories and commands are not case sensitive but tag names and values are.");
        	player.sendRawMessage(ChatColor.WHITE + "-Color codes can be inserted into display tags by using the & symbol and the associated formatting code.");
        	player.sendRawMessage(ChatColor.GRAY +"-Also note that you will not be able to send or recieve chat messages while conversing with the plugin.");
        	player.sendRawMessage(ChatColor.WHITE + "-You can use \"copy\" or \"copy [tagname]\" to copy the current directory or specified tag.");
        	player.sendRawMessage(ChatColor.GRAY +"-Use \"paste\" to paste the copied tag into the current directory.");
        }	
        else if (cmd.equalsIgnoreCase("macro")||cmd.equalsIgnoreCase("m"))
        {
        	if (args.length == 0)
        	{
        		// With no arguments, the command lists every stored macro.
        		NBTEditor.displayMacros(player, MacroManager.displayMacros());
        	}
        	else
        	{   		
        		// "define" and "remove" are checked before macro names, so a macro stored under
        		// either word cannot be run from here.
        		if(args[0].equalsIgnoreCase("define"))
        		{      
        			if (args.length == 1)
        			{
        				player.sendRawMessage("Usage: macro define [name] {arg1} ... {argN}");
        				return this;
        			}
        			
        			String name = args[1];
        			
        			// checkNameAvail returns false when the key already exists.
        			if (!MacroManager.checkNameAvail(name))
        			{
        				player.sendRawMessage("Name " + name + " is already taken.");
        				return this;
        			}
        				
        			// Words after the name become argument names, which MacroEditingPrompt then
        			// prefixes with "%".
        			String[] arguments = new String[args.length - 2];
        			
        			for (int i = 2; i < args.length; i++ )
        			{
        				arguments[i-2] = args[i];
        			}
        			
        		// Returning the macro prompt means later lines are recorded as macro commands
        		// until "create" or "cancel".
        		return new MacroEditingPrompt(name, arguments);
       
        		}
        		else if(args[0].equalsIgnoreCase("remove"))
        		{
        			if (args.length != 2)
            			player.sendRawMessage("Usage: macro remove [name]");
        			else
            		{
            			if (MacroManager.checkNameAvail(args[1]))
            			{
            				player.sendRawMessage("No macro found by that name");
            			}
            			else
            			{
            				MacroManager.removeMacro(args[1]);
            				player.sendRawMessage("Macro: " + args[1] + " removed.");
            			}            			
            		}
        		}
        		else
        		{
        			// Anything else is read as a macro name followed by its values. executeMacro
        			// feeds each substituted line back through this prompt's acceptInput and
        			// returns the prompt that should follow.
        			String name = args[0];
        			String[] arguments = new String[args.length - 1];
        			
        			for (int i = 1; i < args.length; i++)
        			{
        				arguments[i-1] = args[i];
        			}
        			
        			return MacroManager.executeMacro(name, arguments, this, context);
        		}
        	}
        	
        }

        else
        {
        	player.sendRawMessage("That is not a recognized command. Type \"help\" to see the documentation.");
        }
        
		// Returning this keeps the conversation on this prompt for the next line.
		return this;
	}

	@Override
	public String getPromptText(ConversationContext context) {
		// The empty prompt text means nothing is shown before each reply is awaited.
		return "";
	}

}
