/*
 * Turns broken ore blocks into a placeholder block (config "regenBlockID") and puts the original
 * ore back after a set number of seconds, with per-ore permissions, exp, regen odds and times read
 * from config. onBreak picks the ore's config keys, rolls getChance, and hands the block to regen
 * or saferegen. In regen the break goes through normally and the placeholder is set one tick
 * later; in saferegen the break is cancelled and drops go straight to the player. Both record the
 * location and ore in the static map reg, which the delayed restore task, onBreak's removal path,
 * the unload handlers and the plugin's regenerate command all read. A restore happens only while
 * the block still holds the placeholder id, so a block changed in the meantime is left alone.
 */
package Iron;

import java.util.HashMap;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.inventory.ItemStack;

public class BlockListener implements Listener{
	
	private plugin plugin;
	
	/**
	 * Registering here means creating the listener is enough for it to start receiving events.
	 */
	public BlockListener(plugin plugin){
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
	
    /**
     * Pending regens keyed by block location, holding the ore to restore. It is static so plugin's
     * regenerate command can read it. Entries are added when a regen is scheduled and removed only
     * by the delayed restore task, so the unload handlers and the command leave them in place.
     */
    static final HashMap<Location, Material> reg = new HashMap<Location, Material>();

       /**
        * Used when the break goes through normally. chance must be exactly 1 for anything to
        * happen; otherwise the block stays broken for good. i is in seconds: the restore is
        * delayed i * 20 ticks, so i = 30 gives 600 ticks.
        */
       public void regen(final Location l, final Material m, Integer i, Integer chance)
    {
       
    	if(chance == 1){
    	// Recorded only when the roll schedules a regen, so a miss leaves no entry behind.
    	reg.put(l, m);
    
    	// The placeholder is set one tick later because the break event fires before the block is
    	// removed, and setting it now would be wiped out by the break itself.
    	Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
    	    public void run() {
    	      l.getBlock().setTypeId(plugin.getConfig().getInt("regenBlockID"));
    	    }
            },1L);
    
    	Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
    	    public void run() {
             // The ore comes back only if the placeholder is still there, so a placeholder removed
             // through onBreak, or already restored by a command or an unload, is not overwritten.
             if(l.getBlock().getTypeId() == plugin.getConfig().getInt("regenBlockID"))
             {
               l.getBlock().setType(m);
             }
             // Removed whether or not the block was restored, which is what clears entries left
             // behind by those other paths.
             reg.remove(l);
             
            }
    	}, i * 20);
     }     
   }
       
    /**
     * Used when the caller has already cancelled the break, so the ore is still in the world and
     * can be swapped for the placeholder at once. On any chance other than 1 it does nothing, and
     * the ore simply stays unbroken. Drops are handed to p directly instead of falling on the
     * ground.
     */
    public void saferegen(final Location l, final Material m, Integer i, Integer chance, Player p)
    {
       if(chance == 1){
        reg.put(l, m);
        
    	l.getBlock().setTypeId(plugin.getConfig().getInt("regenBlockID"));
    	
         // Drop counts per ore: coal, quartz, diamond and emerald give 1, both redstone forms give
         // 4, lapis gives 6 ink sacks with data 4, and iron and gold give the ore block itself.
         if(m.equals(Material.COAL_ORE)){
         	p.getInventory().addItem(new ItemStack(Material.COAL, 1));
         }
         if(m.equals(Material.QUARTZ_ORE)){
           	p.getInventory().addItem(new ItemStack(Material.QUARTZ, 1));
         }
         if(m.equals(Material.REDSTONE_ORE)){
           	p.getInventory().addItem(new ItemStack(Material.REDSTONE, 4));
         }
         if(m.equals(Material.GLOWING_REDSTONE_ORE)){
           	p.getInventory().addItem(new ItemStack(Material.REDSTONE, 4));
         }
         if(m.equals(Material.LAPIS_ORE)){
           	p.getInventory().addItem(new ItemStack(Material.INK_SACK, 6, (short) 0, (byte) 4));
         }
         if(m.equals(Material.DIAMOND_ORE)){
           	p.getInventory().addItem(new ItemStack(Material.DIAMOND, 1));
         }
         if(m.equals(Material.EMERALD_ORE)){
           	p.getInventory().addItem(new ItemStack(Material.EMERALD, 1));
         }
         if(m.equals(Material.IRON_ORE) || m.equals(Material.GOLD_ORE)){
           	p.getInventory().addItem(new ItemStack(m, 1));
         }
      
    	p.getWorld().playSound(p.getLocation(), Sound.ITEM_PICKUP, 1.0F, 1.0F);
    	
    	// Same restore as in regen, delayed i * 20 ticks, so placeholders removed or restored in
    	// the meantime are left alone and the entry is dropped either way.
    	Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
    	    public void run() {
             if(l.getBlock().getTypeId() == plugin.getConfig().getInt("regenBlockID"))
             {
               l.getBlock().setType(m);
             }
             reg.remove(l);
            }
    	}, i * 20);
     }
       
       

    }
    
    /**
     * Adds one point of wear to a wooden, stone, iron, gold or diamond tool or sword in hand; any
     * other held item is left as is. onBreak calls it only after a safe-mode regen, where the
     * break itself is cancelled.
     */
    public void damage(Player p) {
    	Material m = p.getItemInHand().getType();
 		 	    
    	if(m.equals(Material.WOOD_AXE) ||
   			 m.equals(Material.WOOD_SPADE) ||
   			 m.equals(Material.WOOD_HOE) ||
   			 m.equals(Material.WOOD_PICKAXE) ||
   			 m.equals(Material.WOOD_SWORD) ||
   			 m.equals(Material.STONE_AXE) ||
   			 m.equals(Material.STONE_SPADE) ||
   			 m.equals(Material.STONE_HOE) ||
   			 m.equals(Material.STONE_PICKAXE) ||
   			 m.equals(Material.STONE_SWORD) ||
   			 m.equals(Material.IRON_AXE) ||
   			 m.equals(Material.IRON_SPADE) ||
   			 m.equals(Material.IRON_HOE) ||
   			 m.equals(Material.IRON_PICKAXE) ||
   			 m.equals(Material.IRON_SWORD) ||
   			 m.equals(Material.GOLD_AXE) ||
   			 m.equals(Material.GOLD_SPADE) ||
   			 m.equals(Material.GOLD_HOE) ||
   			 m.equals(Material.GOLD_PICKAXE) ||
   			 m.equals(Material.GOLD_SWORD) ||
   			 m.equals(Material.DIAMOND_AXE) ||
   			 m.equals(Material.DIAMOND_SPADE) ||
   			 m.equals(Material.DIAMOND_HOE) ||
   			 m.equals(Material.DIAMOND_PICKAXE) ||
   			 m.equals(Material.DIAMOND_SWORD)){
    		p.getItemInHand().setDurability((short) (p.getItemInHand().getDurability() + 1));
    	}   

    }
    
        /**
         * Maps a percentage to a roll where 1 means regen. 100 always gives 1; 50 to 99 gives
         * nextInt(2), a 1 in 2 chance; 25 to 49 gives nextInt(4), 1 in 4; 1 to 24 gives
         * nextInt(8), 1 in 8. Any other value is returned unchanged, so 0 or a negative never
         * regens, and 150 returns 150, which also never regens. The bands are coarse: 99 and 50
         * both give 1 in 2.
         */
        public int getChance (Integer r)
       {
          Random random = new Random();
                   
          if(r == 100) {
           return 1;
          }
          else if((r < 100 && r > 50 ) || r == 50) {
          return random.nextInt(2);
           }
          else if((r < 50 && r > 25) || r == 25) {
          return random.nextInt(4);
           }
          else if(r < 25 && r > 0) {
           return random.nextInt(8);
          }
          else {
          return r;
          }
        }       
        
    /**
     * The placeholder check runs first, then at most one ore branch matches, since each branch
     * tests a different material.
     */
    @EventHandler
	public void onBreak(BlockBreakEvent e){
		Player p = e.getPlayer();
		FileConfiguration c = plugin.getConfig();
		Material m = e.getBlock().getType();
	     // Breaking a placeholder: with "removeable" on, players with iron.remove may break it,
	     // and the return skips the ore branches; without the permission the break is cancelled.
	     if(e.getBlock().getTypeId() == plugin.getConfig().getInt("regenBlockID"))
		 {
	       if(plugin.getConfig().getBoolean("removeable"))
		   {
	         if(p.hasPermission("iron.remove"))
	         {
	          // Only placeholders still tracked in reg are set to air, with a message. The later
	          // restore then finds no placeholder and skips it, which in effect cancels the regen.
	          // An untracked block with that id breaks normally.
	          if(reg.containsKey(e.getBlock().getLocation())) {
	           e.getBlock().setType(Material.AIR);
	           p.sendMessage(plugin.getConfig().getString("removed").replaceAll("&", "§"));
	          }
	         }
	         else {
	          e.setCancelled(true);
	         }
	         return;
		   }
	       else
		   {
	        // With "removeable" off, every placeholder break is cancelled and control falls
	        // through to the ore checks.
	        e.setCancelled(true);
		   }
		 }
		
		// Each ore block below follows the same steps: permission or op, set exp, roll the chance,
		// then protected or unprotected regen. Without permission the break is only cancelled when
		// "no_perm cancel" is on.
		if(m.equals(Material.IRON_ORE)){
			if(p.hasPermission("iron.break.iron") || p.isOp()){
				e.setExpToDrop(plugin.getConfig().getInt("iron-exp"));
			    Integer r = getChance(c.getInt("iron-chance"));
	            if(c.getBoolean("safe")){
	              // Cancelling keeps the ore in place for saferegen to swap and stops the normal
	              // drops, which saferegen gives itself. When r is not 1 the ore stays unbroken
	              // and the player gets nothing.
	              e.setCancelled(true); 
	        	  saferegen(e.getBlock().getLocation(), m, c.getInt("iron-time"), r, p);
	         	  if(r == 1){
	         	  // Wear and exp are applied only when the regen actually happened, matching
	         	  // saferegen's own check of r.
	         	  damage(p);
	              p.giveExp(c.getInt("iron-exp"));
	         	  }
	              p.updateInventory();
	            }
	            else{
	        	 // Without "safe" the break proceeds with normal drops and the exp set above;
	        	 // regen acts only when r is 1.
	        	 regen(e.getBlock().getLocation(), m, c.getInt("iron-time"), r);   
	            }
	          }
			 // Ops pass the check even without the node, so they are never cancelled here.
			 if(!(p.hasPermission("iron.break.iron") || p.isOp()) && c.getBoolean("no_perm cancel")){
	            e.setCancelled(true);
	            p.sendMessage(c.getString("no permission").replaceAll("&", "§"));
	         }   
		}
		
		           
         // Same steps as the iron branch, using the coal-* keys and iron.break.coal.
         if(m.equals(Material.COAL_ORE)){
         	if(p.hasPermission("iron.break.coal") || p.isOp()){
         		e.setExpToDrop(plugin.getConfig().getInt("coal-exp"));
         		Integer r = getChance(c.getInt("coal-chance"));
         		if(c.getBoolean("safe")){
                 e.setCancelled(true);
         		 saferegen(e.getBlock().getLocation(), m, c.getInt("coal-time"), r, p);
         	  	 if(r == 1){
         	  	 damage(p);
         		 p.giveExp(c.getInt("coal-exp"));
         	  	 }
                 p.updateInventory();
         		}
         		else{
         		 regen(e.getBlock().getLocation(), m, c.getInt("coal-time"), r);   
         		}
         		}
         	if(!(p.hasPermission("iron.break.coal") || p.isOp()) && c.getBoolean("no_perm cancel")){
                e.setCancelled(true);
                p.sendMessage(c.getString("no permission").replaceAll("&", "§"));
             }   
         }
         
		 if(m.equals(Material.GOLD_ORE)){
		    if(p.hasPermission("iron.break.gold") || p.isOp()){
		    	e.setExpToDrop(plugin.getConfig().getInt("gold-exp"));
		    	Integer r = getChance(c.getInt("gold-chance"));
		    	if(c.getBoolean("safe")){
		         e.setCancelled(true);
		    	 saferegen(e.getBlock().getLocation(), m, c.getInt("gold-time"), r, p);
		    	 if(r == 1){
		    	 damage(p);
		    	 p.giveExp(c.getInt("gold-exp"));
		    	 }
		         p.updateInventory();
		    	}
		    	else{
		    	 regen(e.getBlock().getLocation(), m, c.getInt("gold-time"), r);   
		    	}
			    }			
		    if(!(p.hasPermission("iron.break.gold") || p.isOp()) && c.getBoolean("no_perm cancel")){
	            e.setCancelled(true);
	            p.sendMessage(c.getString("no permission").replaceAll("&", "§"));
	        }   
		 }
  
		 if(m.equals(Material.LAPIS_ORE)){
			 if(p.hasPermission("iron.break.lapis") || p.isOp()){
			    e.setExpToDrop(plugin.getConfig().getInt("lapis-exp"));
			    Integer r = getChance(c.getInt("lapis-chance"));
			    if(c.getBoolean("safe")){
			      e.setCancelled(true);
			      saferegen(e.getBlock().getLocation(), m, c.getInt("lapis-time"), r, p);
			      if(r == 1){
			      damage(p);
			      p.giveExp(c.getInt("lapis-exp"));
			      }
			      p.updateInventory();
			    }
			    else{
				 regen(e.getBlock().getLocation(), m, c.getInt("lapis-time"), r);   
			 	}
			 	}
			if(!(p.hasPermission("iron.break.lapis") || p.isOp()) && c.getBoolean("no_perm cancel")){
	            e.setCancelled(true);
	            p.sendMessage(c.getString("no permission").replaceAll("&", "§"));
	        }
		 }
  
		// Redstone and its glowing form share the redstone-* keys and iron.break.redstone, and
		// each is restored to its own material.
		if(m.equals(Material.REDSTONE_ORE)){
		    if(p.hasPermission("iron.break.redstone") || p.isOp()){
		    	e.setExpToDrop(plugin.getConfig().getInt("redstone-exp"));
		    	Integer r = getChance(c.getInt("redstone-chance"));
		    	if(c.getBoolean("safe")){
		         e.setCancelled(true);
		    	 saferegen(e.getBlock().getLocation(), m, c.getInt("redstone-time"), r, p);
		    	 if(r == 1){
		    	 damage(p);
		    	 p.giveExp(c.getInt("redstone-exp"));
		    	 }
		         p.updateInventory();
		    	}
		    	else{
		    	 regen(e.getBlock().getLocation(), m, c.getInt("redstone-time"), r);   
		    	}
			    }				
		    if(!(p.hasPermission("iron.break.redstone") || p.isOp()) && c.getBoolean("no_perm cancel")){
	            e.setCancelled(true);
	            p.sendMessage(c.getString("no permission").replaceAll("&", "§"));
	        }   
			
		 }
		
		// The glowing form comes back as GLOWING_REDSTONE_ORE, the material recorded when it was
		// broken.
		if(m.equals(Material.GLOWING_REDSTONE_ORE)){
		    if(p.hasPermission("iron.break.redstone") || p.isOp()){
		    	e.setExpToDrop(plugin.getConfig().getInt("redstone-exp"));
		    	Integer r = getChance(c.getInt("redstone-chance"));
		    	if(c.getBoolean("safe")){
		         e.setCancelled(true);
		    	 saferegen(e.getBlock().getLocation(), m, c.getInt("redstone-time"), r, p);
		    	 if(r == 1){
		    	 damage(p);
		    	 p.giveExp(c.getInt("redstone-exp"));
		    	 }
		         p.updateInventory();
		    	}
		    	else{
		    	 regen(e.getBlock().getLocation(), m, c.getInt("redstone-time"), r);   
		    	}
			    }				
		    if(!(p.hasPermission("iron.break.redstone") || p.isOp()) && c.getBoolean("no_perm cancel")){
	            e.setCancelled(true);
	            p.sendMessage(c.getString("no permission").replaceAll("&", "§"));
	        }   
			
		 }

		 if(m.equals(Material.DIAMOND_ORE)){
		    if(p.hasPermission("iron.break.diamond") || p.isOp()){
		       e.setExpToDrop(plugin.getConfig().getInt("diamond-exp"));
		       Integer r = getChance(c.getInt("diamond-chance"));
		       if(c.getBoolean("safe")){
		         e.setCancelled(true);
		         saferegen(e.getBlock().getLocation(), m, c.getInt("diamond-time"), r, p);
		       	 if(r == 1){
		       	 damage(p);
		       	 p.giveExp(c.getInt("diamond-exp"));
		       	 }
		         p.updateInventory();
		       }
		       else{
		       	 regen(e.getBlock().getLocation(), m, c.getInt("diamond-time"), r);   
		       }
			}	
			if(!(p.hasPermission("iron.break.diamond") || p.isOp()) && c.getBoolean("no_perm cancel")){
	            e.setCancelled(true);
	            p.sendMessage(c.getString("no permission").replaceAll("&", "§"));
	        }   
		 }
  
		 if(m.equals(Material.EMERALD_ORE)){
		    if(p.hasPermission("iron.break.emerald") || p.isOp()){
		       e.setExpToDrop(plugin.getConfig().getInt("emerald-exp"));
		       Integer r = getChance(c.getInt("emerald-chance"));
		       if(c.getBoolean("safe")){
		         e.setCancelled(true);
		       	 saferegen(e.getBlock().getLocation(), m, c.getInt("emerald-time"), r, p);
		       	 if(r == 1){
		       	 damage(p);
		       	 p.giveExp(c.getInt("emerald-exp"));
		       	 }
		         p.updateInventory();
		       }
		       else{
		       	 regen(e.getBlock().getLocation(), m, c.getInt("emerald-time"), r);   
		       }
		       	
			}
			
			if(!(p.hasPermission("iron.break.emerald") || p.isOp()) && c.getBoolean("no_perm cancel")){
	            e.setCancelled(true);
	            p.sendMessage(c.getString("no permission").replaceAll("&", "§"));
	        }   
  
		 }
  
		if(m.equals(Material.QUARTZ_ORE)){
		    if(p.hasPermission("iron.break.quartz") || p.isOp()){
		       e.setExpToDrop(plugin.getConfig().getInt("quartz-exp"));
		    Integer r = getChance(c.getInt("quartz-chance"));
		    if(c.getBoolean("safe")){
		         e.setCancelled(true);
		    	 saferegen(e.getBlock().getLocation(), m, c.getInt("quartz-time"), r, p); 
		    	 if(r == 1){
		    	 damage(p);
		    	 p.giveExp(c.getInt("quartz-exp"));
		    	 }
		         p.updateInventory();
		    }
		    else{
		    	regen(e.getBlock().getLocation(), m, c.getInt("quartz-time"), r); 	 
		    }  
		    	
			    }
		    if(!(p.hasPermission("iron.break.quartz") || p.isOp()) && c.getBoolean("no_perm cancel")){
	            e.setCancelled(true);
	            p.sendMessage(c.getString("no permission").replaceAll("&", "§"));
	        }   
		 }
	}
    
    
    /**
     * Cancels placing any of the listed ores without its iron.place.* node. Unlike breaking, op
     * status is not checked here, and both redstone forms use iron.place.redstone. Placing any
     * other block is not touched.
     */
    @EventHandler 
    public void onPlace(BlockPlaceEvent e){
           Player p = e.getPlayer();
    	   Material m = e.getBlock().getType();
    	   if(m.equals(Material.COAL_ORE))
    	   {
    		if(!p.hasPermission("iron.place.coal"))
    	    {
    		 e.setCancelled(true); 
    		 p.sendMessage(plugin.getConfig().getString("no permission").replaceAll("&", "§"));
    	    }
    	   }
		 if(m.equals(Material.IRON_ORE))
		 {
			 if(!p.hasPermission("iron.place.iron"))
			 {
			  e.setCancelled(true);
			  p.sendMessage(plugin.getConfig().getString("no permission").replaceAll("&", "§"));
			 }
		 }
		 if(m.equals(Material.LAPIS_ORE))
		 {
			if(!p.hasPermission("iron.place.lapis"))
		    {
		     e.setCancelled(true);
		     p.sendMessage(plugin.getConfig().getString("no permission").replaceAll("&", "§"));
		    }
		 }
		 if(m.equals(Material.GOLD_ORE))
		 {
			if(!p.hasPermission("iron.place.gold"))
		    {
		      e.setCancelled(true);
		      p.sendMessage(plugin.getConfig().getString("no permission").replaceAll("&", "§"));
		    }
		 }
   	     if(m.equals(Material.DIAMOND_ORE))
   	     {
   		  if(!p.hasPermission("iron.place.diamond"))
   		  {
   		   e.setCancelled(true);
   		   p.sendMessage(plugin.getConfig().getString("no permission").replaceAll("&", "§"));
   		  }
   	     }
   	     if(m.equals(Material.EMERALD_ORE))
   	     {
   		  if(!p.hasPermission("iron.place.emerald"))
   		  {
   		   e.setCancelled(true);
   		   p.sendMessage(plugin.getConfig().getString("no permission").replaceAll("&", "§"));
   		  }
   	     }
   	     if(m.equals(Material.QUARTZ_ORE))
   	     {
   		  if(!p.hasPermission("iron.place.quartz"))
   		  {
   		   e.setCancelled(true);
   		   p.sendMessage(plugin.getConfig().getString("no permission").replaceAll("&", "§"));
   		  }
   	     }
	     if(m.equals(Material.REDSTONE_ORE))
	     {
		  if(!p.hasPermission("iron.place.redstone"))
		  {
		   e.setCancelled(true);
		   p.sendMessage(plugin.getConfig().getString("no permission").replaceAll("&", "§"));
		  }
	     }
	     if(m.equals(Material.GLOWING_REDSTONE_ORE))
		 {
			  if(!p.hasPermission("iron.place.redstone"))
			  {
			   e.setCancelled(true);
			   p.sendMessage(plugin.getConfig().getString("no permission").replaceAll("&", "§"));
			  }
		 }
  
    }
    
    @EventHandler
    public void onUnload(PluginDisableEvent e)
    {
    	// Reacts only to this plugin being disabled. The broadcast fills %w with "all" and %a with
    	// the number of reg entries, which counts every tracked location, not only those restored
    	// below.
    	if(e.getPlugin().equals(plugin))
    	{
    	Bukkit.broadcastMessage("§f[§7Iron§f]" + plugin.getConfig().getString("regenerate").replaceAll("&", "§").replaceAll("%w", "§fall").replaceAll("%a", "§f" + reg.keySet().size()));
       
    	// Puts back every tracked ore whose block still holds the placeholder, without waiting for
    	// its delayed restore. Entries are left in reg.
    	for(Location l : reg.keySet())
    	{
    		if(l.getBlock().getTypeId() == plugin.getConfig().getInt("regenBlockID"))
    		{
    	  	  Material m = reg.get(l);
    		  l.getBlock().setType(m);
    		}
   		}
    	}
    }
    @EventHandler
    public void onUnload(WorldUnloadEvent e)
    {
    // Runs on any world unload and fills %w with that world's name, but both the count and the
    // loop cover reg entries from every world.
    Bukkit.broadcastMessage("§f[§7Iron§f]" + plugin.getConfig().getString("regenerate").replaceAll("&", "§").replaceAll("%w", "§f" + e.getWorld().getName()).replaceAll("%a", "§f" + reg.keySet().size()));
       
    for(Location l : reg.keySet())
    {
    	if(l.getBlock().getTypeId() == plugin.getConfig().getInt("regenBlockID"))
    	{
     	  Material m = reg.get(l);
    	  l.getBlock().setType(m);
    	}
    }
    }
}
