package me.elronex.cubegenetics;

import java.util.ArrayList;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.conversations.Conversation;
import org.bukkit.conversations.ConversationFactory;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It picks the NBTEditor class that matches the running server version, then
 * runs /nbt as a chat conversation.
 */
public class CubeGenetics extends JavaPlugin
{
	//static for easy access by other classes
	private static CubeGenetics instance; 
	
	private CubeGeneticsListener listener; //handles events
	private PluginManager pluginManager; //to manage our events
	private ArrayList<Player> editingPlayers; //list of players currently editing
	public ConversationFactory conversations;
	
	public void onEnable()
	{
		
		String version, versionNumber;
		
		version = getServer().getBukkitVersion(); //e.g. 1.4.7-R1.0
		// The first five characters select the branch. "1.4.7-R1.0" gives "1.4.7", and a 1.5 build
		// string such as "1.5-R0.1" gives "1.5-R", which is why that branch compares against
		// "1.5-R".
		versionNumber = version.substring(0, 5); //e.g. 1.4.7
		
		if (versionNumber.equals("1.4.5"))
			NBTEditor.version=NBTEditorV1_4_5.class;
		else if (versionNumber.equalsIgnoreCase("1.4.6"))
			NBTEditor.version=NBTEditorV1_4_6.class;
		else if (versionNumber.equals("1.4.4"))
			NBTEditor.version=NBTEditorPre.class;
		else if (versionNumber.equals("1.4.7"))
			NBTEditor.version=NBTEditorV1_4_R1.class;
		else if (versionNumber.equals("1.5-R"))
			NBTEditor.version=NBTEditorV1_5.class;
		else if (versionNumber.equals("1.5.1"))
			NBTEditor.version=NBTEditorV1_5_1.class;
		else if (versionNumber.equals("1.5.2"))
			NBTEditor.version=NBTEditorV1_5_R3.class;
		else
		{
			//not a compatible Bukkit version
			System.out.println("CubeGenetics is not compatible with this Bukkit version: " + versionNumber);
			// An unlisted version returns before the listener, factory and instance are set.
			// getInstance() then stays null and MacroManager is never initialized.
			this.setEnabled(false);
			return;
		}
		
		listener = new CubeGeneticsListener(this); //initialize our listener
		pluginManager = getServer().getPluginManager(); //get the plugin manager
		
		conversations = new ConversationFactory(this);
		
		// This must come before MacroManager.initialize(), which reads the plugin through
		// getInstance().
		instance = this;
		
		MacroManager.initialize();
	}
	
	public void onDisable()
	{
		getLogger().info("LiveNBT disabled!");
				
		try {
			// Clears the playerSessions field on whichever editor class onEnable chose. set(null,
			// null) only works on a static field, and any failure is printed rather than thrown.
			NBTEditor.version.getDeclaredField("playerSessions").set(null, null);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	
	public static CubeGenetics getInstance(){
		return instance;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		if (sender instanceof Player) //make sure a player sent the command
		{
			Player player = (Player) sender; //cast to player
			
			if(cmd.getName().equalsIgnoreCase("nbt")) //entering command mode using /nbt
			{
				activateEditMode(player); //set this player to be in "command" mode
				// Edit mode is turned on before the session and the conversation start.
				NBTEditor.newSession(player); //start a new NBT editing session
				
				// Local echo is off, so typed commands are not repeated back to the player.
				Conversation conversation = conversations.withFirstPrompt(new NBTEditingPrompt())
			                                    .withLocalEcho(false)
			                                    .buildConversation(player);
		
					conversation.begin();
				
				return true;
			}
			
			// Returning false lets Bukkit show the command's usage text.
			return false;
		}
		else
		{
			return false;
		}
	}
	
	protected void activateEditMode(Player player)
	{		
		addEditingPlayer(player); //activate edit mode by adding this player to dynamic list
	}
		
	protected boolean inEditMode(Player player)
	{
		if(editingPlayers != null) //if the list doesn't exist, nobody is editing
		{
			if(editingPlayers.contains(player))
			{
				return true; //they are editing
			}
		}
		return false; //they are not editing
	}
	
	/**
	 * Events are registered only when the list goes from absent or empty to one player, so the
	 * listener is registered once per active period. A player already listed is not added again
	 * but still gets the message.
	 */
	protected void addEditingPlayer(Player player)  //add a player to the editing list
	{
		if(editingPlayers == null) //if the list doesn't yet exist
		{
			editingPlayers = new ArrayList<Player>(); //instantiate our list		
			editingPlayers.add(player); //add the player
			listener.register(this, pluginManager); //register our events
		}
		else if(editingPlayers.isEmpty())
		{
			editingPlayers.add(player); //add the player
			listener.register(this, pluginManager); //register our events
		}
		else if(!editingPlayers.contains(player)) //if it already existed
		{
			editingPlayers.add(player); //add the player
		}
		
		player.sendRawMessage("NBT edit mode activated."); //inform the player
	}
	
	protected void removeEditingPlayer(Player player)
	{
		if(editingPlayers != null) //if the list exists
		{
			if(editingPlayers.contains(player)) //if they were editing
			{
				editingPlayers.remove(player); //remove the player
			}
		}
		
		// A failed confirmation message is logged and does not skip the unregister step below.
		try	
		{
		player.sendRawMessage("NBT edit mode deactivated."); //inform the player
		}
		catch(Exception e)
		{
			System.out.println("NBT edit mode deactivated for " + player + ". Player unreachable for confirmation message.");
			e.printStackTrace();
		}
		
		// Pairs with the registration in addEditingPlayer: the listener stays registered exactly
		// while someone is editing.
		if(editingPlayers.isEmpty()) //if upon removing the player, the list is now empty
		{
			listener.unregister(); //stop listening for events
		}
	}
	
	  
}
