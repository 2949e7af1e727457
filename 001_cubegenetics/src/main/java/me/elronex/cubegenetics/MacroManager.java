/*
 * Stores macros as top-level sections of macros.yml in the plugin data folder, each holding an
 * "args" list of placeholders and a "commands" list. All state is static and shared. initialize
 * must run first to fix the file path, getConfig loads the configuration lazily, and each create
 * or remove writes the file and then reloads it. executeMacro substitutes values into the stored
 * commands and replays them through an NBTEditingPrompt as if the player had typed them.
 */
package me.elronex.cubegenetics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.Prompt;

public class MacroManager {
    private static CubeGenetics plugin = null;
    private static String macroFileName = "macros.yml";
    private static File configFile;
    private static FileConfiguration fileConfiguration; //our actual config
     
    public static void initialize()
    {
    	plugin = CubeGenetics.getInstance(); //get the plugin

        // If the data folder is unavailable, configFile stays null and later loads and saves have
        // no file to use.
        if(plugin.getDataFolder() == null) //make sure we can get the directory
        {
        	 plugin.getLogger().log(Level.SEVERE, "Could not get plugin data folder");
     		 return;
        }
        
        configFile = new File(plugin.getDataFolder(), macroFileName); //append the filename to the data folder
       
    }
     
    public static void reloadConfig() {
        // The configuration is reread from disk, and defaults come from a macros.yml bundled in
        // the plugin jar when one exists.
        fileConfiguration = YamlConfiguration.loadConfiguration(configFile);
         
        // Look for defaults in the jar
        InputStream defConfigStream = plugin.getResource(macroFileName);
        if (defConfigStream != null){
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            fileConfiguration.setDefaults(defConfig);
        }
    }
     
    public static FileConfiguration getConfig() {
        if (fileConfiguration == null) {
            reloadConfig();
        }
        return fileConfiguration;
    }
     
    public static void saveConfig() {
        // Nothing is written before the configuration has been loaded or when the path was never
        // set.
        if (fileConfiguration == null || configFile == null){
        	return;
        } else { 
            try{
                getConfig().save(configFile);
            } catch (IOException ex) {
                plugin.getLogger().log(Level.SEVERE, "Could not save config to " + configFile, ex);
            }
        }
    }
     
    public static void saveDefaultConfig() {
        if (!configFile.exists()){             
             plugin.saveResource(macroFileName, false);
         }
    }
    
    /*
     * Returns true if a macro name is available
     */
    public static boolean checkNameAvail(String name)
    {
    	FileConfiguration config = getConfig();
    	
    	// contains also sees keys supplied by the jar defaults, so a bundled macro name counts as
    	// taken.
    	if (config.contains(name))
    		return false;
    	return true;
    }
    
    public static void createMacro(String name, String[] args, String[] commands)
    {
    	Map<String, List<String>> map = new HashMap<String, List<String>>();
    	
    	map.put("args", Arrays.asList(args));
    	map.put("commands", Arrays.asList(commands));
    	
    	// This replaces any section already stored under the same name, so callers check
    	// checkNameAvail first.
    	getConfig().createSection(name, map);
    	
    	saveConfig();
    	reloadConfig();
    	
    }
    
    public static void removeMacro(String name)
    {
    	// Setting the key to null deletes the whole section, args and commands together.
    	getConfig().set(name, null);
    	saveConfig();
    	reloadConfig();
    }
    
    public static Prompt executeMacro(String name, String[] values, NBTEditingPrompt prompt, ConversationContext context)
    {
    	FileConfiguration config;
    	
    	if (checkNameAvail(name))
    	{
    		context.getForWhom().sendRawMessage(ChatColor.RED + "No macro found by that name.");
    		return prompt;
    	}
    	
    	config = getConfig();
    	
    	List<String> argList = config.getStringList(name + ".args");
    	
    	// Values are matched to placeholders by position, so their count must equal the stored
    	// argument count.
    	if (argList.size() != values.length)
    	{
    		context.getForWhom().sendRawMessage(ChatColor.RED + "Incorrect number of arguments.");
    		return prompt;
    	}
    	
    	List<String> commandList = config.getStringList(name + ".commands");
    	
    	String command = "";
    	
    	Prompt returnPrompt = null;
    	
		for (String s : commandList)
		{
			command = s;
			
			// Each placeholder is replaced everywhere in the line. With args ["%a","%b"] and
			// values ["5","x"], "edit %b %a" becomes "edit x 5".
			for (int i = 0; i < argList.size(); i++)
			{
				command = command.replace(argList.get(i), values[i]);
				System.out.println("Command: " + command);
			}
			
			returnPrompt = prompt.acceptInput(context, command);
			// The loop stops at the first command that moves the conversation to another prompt,
			// such as "exit", and returns that prompt so the change takes effect.
			if (returnPrompt != prompt)
				break;
		}
		
		return returnPrompt;
    	
		
    }
    
    public static String displayMacros()
    {
    	FileConfiguration config = getConfig();
    	
    	StringBuilder string = new StringBuilder("\n\n\n\n\n\n\n");
    	
    	// getKeys(false) lists only top-level names, giving one entry per macro.
    	Set<String> macros = config.getKeys(false);
    	
    	for (String s : macros)
    	{
    		string.append(ChatColor.GOLD);
    		string.append(s);
    		
    		string.append(ChatColor.DARK_AQUA);
    		
    		List<String> argList = config.getStringList(s+".args");
    		
    		for (String argName : argList)
    		{
    			string.append(" " + argName);
    		}
    		
    		string.append("\n" + ChatColor.GRAY);
    		
    		List<String> commandList = config.getStringList(s+".commands");
    		
    		for (String command : commandList)
    		{
    			string.append(command + "\n");
    		}
    		
    		string.append("\n");
    	}
    	
    return string.toString();	
    }
    
 
}
