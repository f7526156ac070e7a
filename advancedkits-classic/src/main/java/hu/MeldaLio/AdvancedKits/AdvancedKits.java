/*
 * Bukkit plugin entry point that wires kit storage, commands and listeners together. On enable it
 * loads the YAML files through Config, fills the static kit maps via KitManager, hooks up Vault
 * when economy is on, and registers itself as listener and a KitCommand for both /kit and /kits.
 * Its listeners keep kit preview windows read-only by tracking per-player window titles in
 * openedInventories. They also turn signs whose first line is the gold [Kit] marker into shortcuts
 * for using or viewing a kit. The static fields are shared state that the other classes read and
 * write.
 */
package hu.MeldaLio.AdvancedKits;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class AdvancedKits extends JavaPlugin implements Listener {
	/**
	 * Put in front of the chat and log messages the plugin sends.
	 */
	public static String PREFIX = ChatColor.GRAY + "[" + ChatColor.GOLD + "AdvancedKits" + ChatColor.GRAY + "] " ;
	
	public static Economy econ = null;
	/**
	 * Kit data keyed by kit name; /kits treats the key set of kitItems as the full list of kits.
	 */
	public static Map<String, List<ItemStack>> kitItems = new HashMap<String, List<ItemStack>>();
	public static Map<String, Integer> kitCost = new HashMap<String, Integer>();
	public static Map<String, Integer> kitDelay = new HashMap<String, Integer>();
	
	/**
	 * Maps a player name to the title of the preview window that player has open; while an entry
	 * exists, clicks in a window with that title are cancelled.
	 */
	public static Map<String, String> openedInventories = new HashMap<String, String>();
	
	/**
	 * A kit name or * is appended to these prefixes, so advancedkits.use.* grants every kit and
	 * advancedkits.use.<kit> grants one.
	 */
	public static String use_perm = "advancedkits.use.";
	public static String bypass_perm = "advancedkits.bypass.";
	public static String reload_perm = "advancedkits.reload";
	public static String create_perm = "advancedkits.create";
	public static String remove_perm = "advancedkits.remove";
	
	public static String sign_perm_use = "advancedkits.sign.create";
	
	public static AdvancedKits advancedkits;
	
	@Override
	public void onEnable () {	
		getLogger().info("Plugin started.");
		
		// Set before anything else because the command handlers reach the plugin through this
		// field when they reload the files.
		advancedkits = this;
		getLogger().info("Instance created");
		
		Config.load(this);
		KitManager km = new KitManager();
		km.loadKits();
		
		PluginManager pm = getServer().getPluginManager();
		
		// Checked only after Config.load, since that call is what sets use_economy from
		// config.yml.
		if(Config.use_economy) {
			setupVault(pm);
		}
		
		pm.registerEvents(this, this);
		getCommand("kit").setExecutor(new KitCommand());
		getCommand("kits").setExecutor(new KitCommand());
		getLogger().info("Plugin by: " + this.getDescription().getAuthors());
		getLogger().info("Plugin loaded successfully. v" + this.getDescription().getVersion());
	}
	
	@Override
	public void onDisable () {
		Config.saveFiles();
	}
	
	// preview inventory listeners
	
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onInventoryCloseEvent(InventoryCloseEvent event) {
		String p = event.getPlayer().getName();
		String i = event.getInventory().getTitle();
		// The entry is cleared only when the closing window has the recorded title, so closing
		// some other window leaves the preview lock in place.
		if(openedInventories.containsKey(p) && i.equals(openedInventories.get(p))) {
			openedInventories.remove(p);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onInventoryClickEvent(InventoryClickEvent event) {
		String p = event.getWhoClicked().getName();
		String i = event.getInventory().getTitle();
		if(openedInventories.containsKey(p) && i.equals(openedInventories.get(p))) {
			// The cursor is emptied as well as the click being cancelled, so no item stays picked
			// up out of the preview.
			event.getWhoClicked().setItemOnCursor(null);
			event.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onPlayerDisconnect(PlayerQuitEvent event) {
		String p = event.getPlayer().getName();
		if(openedInventories.containsKey(p)) {
			openedInventories.remove(p);
		}
	}
	
	// sign listener (create, use, destroy)
	
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onSignPlaceEvent(SignChangeEvent event) {
		Player player = event.getPlayer();
		// A sign is converted only when its first line reads Kit in any letter case and the placer
		// has the sign-create permission; other signs stay plain text.
		if (event.getLine(0).equalsIgnoreCase("Kit") && player.hasPermission(sign_perm_use)) {
			String line = event.getLine(1);
			KitManager km = new KitManager(line);
			// For an unknown kit the first line is left as typed and the second becomes a red
			// marker, so the sign never matches the gold marker that the use and break handlers
			// look for.
			if (!km.validKit()) {
				player.sendMessage(PREFIX + new Lang("kit_not_found", line).tl());
				event.setLine(1, ChatColor.DARK_GRAY + "[" + ChatColor.RED + "Kit" + ChatColor.DARK_GRAY + "]");
				return;
			}
			event.setLine(0, ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + "Kit" + ChatColor.DARK_GRAY + "]");
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onSignUse(PlayerInteractEvent event) {
		if ((event.getClickedBlock().getType() == Material.WALL_SIGN) || (event.getClickedBlock().getType() == Material.SIGN_POST)) {
			Sign s = (Sign) event.getClickedBlock().getState();
			if (s.getLine(0).equalsIgnoreCase(ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + "Kit" + ChatColor.DARK_GRAY + "]")) {
				// Only right-clicks act: sneaking opens the preview of the kit named on line two,
				// otherwise the kit is claimed under the usual permission and cooldown rules.
				switch (event.getAction()) {
				case RIGHT_CLICK_BLOCK:
					if (event.getPlayer().isSneaking()) {
						KitCommandSubs.KitCommandView(event.getPlayer(), s.getLine(1));
					} else {
						KitCommandSubs.KitCommandUse(event.getPlayer(), s.getLine(1));
					}
					break;
				default: break;
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	public void onSignDestroy(BlockBreakEvent event) {
		if ((event.getBlock().getType() == Material.WALL_SIGN) || (event.getBlock().getType() == Material.SIGN_POST)) {
			Sign s = (Sign) event.getBlock().getState();
			// Breaking an active kit sign is cancelled for anyone without the sign-create
			// permission.
			if (s.getLine(0).equalsIgnoreCase(ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + "Kit" + ChatColor.DARK_GRAY + "]") && !event.getPlayer().hasPermission(sign_perm_use)) {
				event.setCancelled(true);
			}
		}
	}
	
	// economy
	private void setupVault(PluginManager pm){
		Plugin vaultObj = pm.getPlugin("Vault");
		// Without Vault the plugin disables itself; with Vault but no economy provider it keeps
		// running with only a warning.
		if(vaultObj != null && vaultObj instanceof Vault) {
			getLogger().info("Vault v" + vaultObj.getDescription().getVersion() + " loaded.");
			boolean ok = setupEconomy();
			if(!ok){
				getLogger().warning("No economy plugin found!");
			} else {
				getLogger().info("Found an economy plugin. Using it.");
			}
		} else {
			getLogger().warning("Can't find Vault. Disabling...");
			this.setEnabled(false);
		}
	}
	private boolean setupEconomy(){
		// econ is taken from the registered Economy provider, and true is returned only when that
		// provider is non-null.
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if(rsp != null){
			econ = rsp.getProvider();
		} else {
			this.getLogger().warning("No economy plugin found! This plugin may not work properly.");
			return false;
		}
		return (econ != null);
	}
}
