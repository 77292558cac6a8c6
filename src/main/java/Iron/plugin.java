/*
 * Plugin entry point. On enable it creates BlockListener, which registers itself for events, and
 * writes the default config if none exists. Commands let senders reload the config and let players
 * force pending regens in their current world by reading the listener's static reg map directly.
 */
package Iron;

import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class plugin extends JavaPlugin{

	public final Logger logger = Logger.getLogger("Minecraft");
	private static BlockListener bl;
	
	public void onEnable(){
		bl = new BlockListener(this);
		saveDefaultConfig();
		getConfig().options().copyDefaults(true);
	}
	
	 /**
	  * Every branch returns true, including for unknown commands.
	  */
	 public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		    if(cmd.getName().equalsIgnoreCase("ironreload")) {
		      if(sender.hasPermission("iron.reload")){ 
		       // The message is read before reloadConfig, so it comes from the config as it was
		       // before the reload.
		       sender.sendMessage(getConfig().getString("reload").replaceAll("&", "§"));
		       reloadConfig();
	    	   }
		      else {
		       sender.sendMessage(getConfig().getString("no permission").replaceAll("&", "§"));
		   	   }	
		      return true;
		    }
		    
            else if (cmd.getName().equalsIgnoreCase("update"))
	    	{
		     if(sender.hasPermission("iron.update")  || sender.isOp()){
	    	  sender.sendMessage("§6No update found.");
	          // Saves the in-memory config and reads it back; no update check is done.
	          saveConfig();
	          reloadConfig();
	      	}
		    else
		    {
			  sender.sendMessage(getConfig().getString("no permission").replaceAll("&", "§"));
		    }
	      return true;
	    }
		    else if(cmd.getName().equalsIgnoreCase("regenerate"))
		    {
		     // Only players qualify, since the world to act on comes from the sender's location;
		     // the console gets the no-permission message.
		     if((sender.isOp() && sender instanceof Player) || (sender.hasPermission("iron.regen") && sender instanceof Player))
		     {
		      int a = 0;
		      for(Location l : BlockListener.reg.keySet())
		      {
		    	 // Worlds are compared by reference. Restored entries stay in reg until their
		    	 // delayed task finds no placeholder and only removes them; a counts the restored
		    	 // blocks.
		    	 if(l.getWorld() == ((Player) sender).getLocation().getWorld())
		    	 {
		    	  	if(l.getBlock().getTypeId() == getConfig().getInt("regenBlockID"))
		    	  	{
		    	  	  Material m = BlockListener.reg.get(l);
		    	  	  l.getBlock().setType(m);
		    	  	  a++;
		    	  	}
		    	 }
		      }
		      sender.sendMessage("§f[§7Iron§f]" + getConfig().getString("regenerate").replaceAll("&", "§").replaceAll("%w", "§f" + ((Player) sender).getLocation().getWorld().getName()).replaceAll("%a", "§f" + a));
		     }
		     else
		     {
		      sender.sendMessage(getConfig().getString("no permission").replaceAll("&", "§"));
		     }
		     return true;
	    }
		    return true;
		 }
}
