/*
 * Carries out each /kit action, and is also reached from kit signs. Create serialises the player's
 * inventory into kits.yml and remove deletes a kit section; both then save, reload Config and
 * rebuild the kits through KitManager. Use and buy gate access by permission, purchase list and
 * the cooldowns kept in Config, and buy charges through the Vault economy set up by AdvancedKits.
 * View builds a read-only preview whose title it registers in AdvancedKits.openedInventories.
 */
package hu.MeldaLio.AdvancedKits;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.Configuration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class KitCommandSubs {
	
	@SuppressWarnings("deprecation")
	public static void KitCommandCreate(Player p, String[] args) {
		if (!p.hasPermission(AdvancedKits.create_perm)) { p.sendMessage(AdvancedKits.PREFIX + (new Lang("no_permission")).tl()); return; }
		
		String name = args[1];
		Integer cost;
		Integer delay;		
		try {
			// args holds name, cost and delay from index 1 on; if either number fails to parse,
			// nothing is stored and the inventory is never read.
			delay = Integer.valueOf(args[3]);
			cost = Integer.valueOf(args[2]);
		} catch (NumberFormatException e) {
			p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_create_error")).tl());
			return;
		}
		
		Inventory inv = p.getInventory();		
		List<String> dump = new ArrayList<String>();
		// Reset to none after each item so a display name is not carried over to the next item
		// that has none.
		String itemname = "none";
		for (ItemStack i : inv.getContents()) {
			// Empty slots are null and skipped, so the stored list holds only filled slots.
			if (i != null) {
				ItemMeta im = i.getItemMeta();
				if(im.hasDisplayName()) {
					itemname = im.getDisplayName();
				}
				
				Integer id = i.getTypeId();
				Integer amount = i.getAmount();
				short data = i.getDurability();
				List<String> lore  = im.getLore();	
				Map<Enchantment, Integer> enchantment = im.getEnchants();
				
				dump.add(KitManager.convertToString(id, itemname, lore, amount, data, enchantment));
				itemname = "none";
			}
		}
		
		try {
			Configuration c = Config.kits;
			c.set("Kits." + name + ".Items", dump);
			c.set("Kits." + name + ".Cost", cost);
			c.set("Kits." + name + ".Delay", delay);
			p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_create_success", args[1])).tl());
			// After saving, the files are reloaded and the kit maps rebuilt so the new kit can be
			// used at once.
			Config.saveFiles(); Config.load(AdvancedKits.advancedkits);
			KitManager km = new KitManager();
			km.loadKits();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void KitCommandUse(Player p, String kit) {
		// Access needs use.*, use.<kit> or a purchase of the kit.
		if(!(p.hasPermission(AdvancedKits.use_perm + "*") || p.hasPermission(AdvancedKits.use_perm + kit) || Config.getUnlocked(p.getName()).contains(kit))) {					
			p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_use_error")).tl());
		} else {
			// Bypass permissions skip the cooldown check; otherwise the stored expiry must have
			// passed.
			if((p.hasPermission(AdvancedKits.bypass_perm + "*") || p.hasPermission(AdvancedKits.bypass_perm + kit)) || Config.checkCooldown(p, kit)) {
				KitManager km = new KitManager(p, kit);
				km.addKitItems(p.getInventory());
				p.updateInventory();
				
				p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_use", kit)).tl());
				// A cooldown is recorded only for players without bypass, so bypassing players
				// never get a Delays entry.
				if(!p.hasPermission(AdvancedKits.bypass_perm + "*") && !p.hasPermission(AdvancedKits.bypass_perm + kit)) {
					Config.setCooldown(p, new KitManager(p, kit).getKitDelay(), kit);
					p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_use_wait", Config.getCooldown(p, kit))).tl());
				}
			} else {
				if(!Config.checkCooldown(p, kit)) {
					p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_use_wait", Config.getCooldown(p, kit))).tl());
				}
			}
		}
	}
	
	public static void KitCommandView(Player p, String kit) {
		// 54 slots is a six-row chest; the title is the preview text followed by the kit name.
		Inventory inv = Bukkit.createInventory(null, 54, (new Lang("kit_preview")).tl() + kit);
		KitManager km = new KitManager(kit);
		km.addKitItems(inv, true);
		// Registered before the window opens so the listeners in AdvancedKits lock it from the
		// first click.
		AdvancedKits.openedInventories.put(p.getName(), inv.getTitle());
		p.openInventory(inv);
		p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_view", kit)).tl());
	}
	
	public static void KitCommandRemove(Player p, String kit) {
		if (!p.hasPermission(AdvancedKits.remove_perm)) { p.sendMessage(AdvancedKits.PREFIX + (new Lang("no_permission")).tl()); return; }
		// Setting the section to null deletes the kit's items, cost and delay together.
		Config.kits.set("Kits." + kit, null);
		
		p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_removed")).tl());
		Config.saveFiles(); 
		Config.load(AdvancedKits.advancedkits);
		new KitManager().loadKits();
	}
	
	public static void KitCommandBuy(Player p, String kit) {
		// buy - economy
		if(!Config.use_economy) { 
			p.sendMessage(AdvancedKits.PREFIX + (new Lang("disabled_economy")).tl()); 
			p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_howtouse", kit)).tl());
			return; 
		}
		if(Config.getUnlocked(p.getName()).contains(kit)) { 
			p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_already_unlocked")).tl()); 
			p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_howtouse", kit)).tl());
			return; 
		}
		// Players with a use permission already have access, so they are not charged.
		if(p.hasPermission(AdvancedKits.use_perm + "*") || p.hasPermission(AdvancedKits.use_perm + kit)) {
			p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_already_unlocked")).tl());
			p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_howtouse", kit)).tl());
			return;
		}
		// A cost of -1 marks a kit that cannot be bought.
		if(new KitManager(kit).getKitCost() == -1) {
			p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_unbuyable")).tl());
			return;
		}
		// The balance is cut to a whole number, so a balance of 99.9 counts as 99 against a cost
		// of 100 and the purchase is refused.
		Integer iBalance = (int) AdvancedKits.econ.getBalance(p.getName());
		Integer iCost = new KitManager(kit).getKitCost();
		
		if(iBalance >= iCost) {
			Config.addUnlocked(p.getName(), kit);
			AdvancedKits.econ.withdrawPlayer(p.getName(), iCost);
			
			p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_bought", kit)).tl());
			p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_howtouse", kit)).tl());
		} else {
			p.sendMessage(AdvancedKits.PREFIX + (new Lang("kit_nomoney")).tl());
		}
	}
}
