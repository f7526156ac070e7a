/*
 * Serves both the /kits listing and the /kit subcommands. /kits sorts every kit name by whether
 * the sender bought it. /kit checks that the sender is a player and that kits.yml loaded, then
 * dispatches on argument count and first word to KitCommandSubs; reload is permission-checked
 * here, and create and remove are checked in KitCommandSubs. Every path returns true, so Bukkit
 * never prints the command's usage text itself.
 */
package hu.MeldaLio.AdvancedKits;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class KitCommand implements CommandExecutor {
	@Override		
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender comsender, Command com, String label, String[] args) {
		
		// /kits
		if(com.getName().equalsIgnoreCase("kits")) {
			List<String> kits_unlocked = new ArrayList<String>();
			List<String> kits_not_unlocked = new ArrayList<String>();
			for(String kitname : AdvancedKits.kitItems.keySet()) {
				// Only purchased kits count as unlocked here; kits reachable through a use
				// permission still show in red.
				if(Config.getUnlocked(comsender.getName()).contains(kitname)) {
					kits_unlocked.add(ChatColor.GREEN + kitname);
				} else {
					kits_not_unlocked.add(ChatColor.RED + kitname);
				} 
			}
			
			// unlocked
			comsender.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_unlocked_title")).tl());
			for(String u : kits_unlocked) {
				comsender.sendMessage("- " + u);
			}
			if(kits_unlocked.size() == 0)
				comsender.sendMessage("- " + (new Lang("kit_none")).tl());
			// locked
			comsender.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_locked_title")).tl());
			for(String u : kits_not_unlocked) {
				comsender.sendMessage("- " + u);
			}
			if(kits_not_unlocked.size() == 0)
				comsender.sendMessage("- " + (new Lang("kit_none")).tl());
		}
		
		// /kit
		if(com.getName().equalsIgnoreCase("kit")) {
			if (!(comsender instanceof Player)) {
				comsender.sendMessage(AdvancedKits.PREFIX + (new Lang("mustbe_player")).tl());
				return true;
			}
			if (Config.kits == null) {
				comsender.sendMessage(AdvancedKits.PREFIX + (new Lang("no_kits_config")).tl());
				return true;
			}
			Player p = (Player) comsender;
			// Four arguments only mean create, as /kit create <name> <cost> <delay>; with any
			// other first word nothing is sent.
			if (args.length == 4) {	
				if(args[0].equalsIgnoreCase("create")) {
					KitManager km = new KitManager(args[1]);
					// An existing kit name is refused, so create never overwrites a kit.
					if (km.validKit()) { p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_create_error", args[1])).tl()); return true; }
					KitCommandSubs.KitCommandCreate(p, args);
					return true;
				}
			} else {
				if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
					if (!p.hasPermission(AdvancedKits.reload_perm)) {
						p.sendMessage(AdvancedKits.PREFIX + (new Lang("no_permission")).tl());
						Bukkit.getLogger().warning(AdvancedKits.PREFIX + (new Lang("reload_error", p.getName()).tl()));
						return true;
					}
					// The files are reloaded first, then the kit maps are rebuilt from them.
					Config.load(AdvancedKits.advancedkits);
					KitManager km = new KitManager();
					km.loadKits();
					p.sendMessage(AdvancedKits.PREFIX + (new Lang("reload_success")).tl());
					return true;
				}
				// Any argument count other than two shows the usage lines.
				if(args.length != 2) {
					getUsage(p);
				} else {
					KitManager km = new KitManager(args[1]);
					// The kit must exist before any subcommand runs, so /kit remove with an
					// unknown name is reported as not found.
					if (!km.validKit()) { p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_not_found", args[1])).tl()); return true; }
					if(args[0].equalsIgnoreCase("use")) {				
						KitCommandSubs.KitCommandUse(p, args[1]);				
					} else if(args[0].equalsIgnoreCase("view")) {
						KitCommandSubs.KitCommandView(p, args[1]);	
					} else if(args[0].equalsIgnoreCase("buy") && Config.use_economy) {
						KitCommandSubs.KitCommandBuy(p, args[1]);
					} else if(args[0].equalsIgnoreCase("buy") && !Config.use_economy) {
						p.sendMessage((new Lang("disabled_economy")).tl());
					} else if(args[0].equalsIgnoreCase("remove")) {
						KitCommandSubs.KitCommandRemove(p, args[1]);				
					}
				}
			}
		}
		return true;
	}
	
	private void getUsage(CommandSender p) {
		p.sendMessage(ChatColor.GRAY + "/kit use <kitname> - " + (new Lang("kit_usecommand")).tl());
		p.sendMessage(ChatColor.GRAY + "/kit buy <kitname> - " + (new Lang("kit_buycommand")).tl());
		p.sendMessage(ChatColor.GRAY + "/kit view <kitname> - " + (new Lang("kit_viewcommand")).tl());
		if (p.hasPermission(AdvancedKits.reload_perm)) p.sendMessage(ChatColor.RED + "/kit reload - " + (new Lang("kit_reloadcommand")).tl());
		if (p.hasPermission(AdvancedKits.create_perm)) p.sendMessage(ChatColor.RED + "/kit create <kitname> <cost> <delay> - " + (new Lang("kit_createcommand")).tl());
	}
}
