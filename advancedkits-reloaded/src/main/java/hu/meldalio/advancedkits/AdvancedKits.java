package hu.meldalio.advancedkits;

import hu.meldalio.advancedkits.Commands.KitAdminCommand;
import hu.meldalio.advancedkits.Commands.KitCommand;
import hu.meldalio.advancedkits.Commands.KitsCommand;
import hu.meldalio.advancedkits.KitManager.Config;
import hu.meldalio.advancedkits.KitManager.Kits;

import java.util.HashSet;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. The static fields are shared with the commands and the listener: sInView
 * holds the names of the players in the kit selector or a kit panel, sInCreateOrEdit those in a
 * create or edit panel.
 */
public class AdvancedKits extends JavaPlugin {
    public static Config config;
    public static Kits kits;
    public static Economy econ = null;

    public static Set<String> sInView = new HashSet<>();
    public static Set<String> sInCreateOrEdit = new HashSet<>();

    public static String kit_permission = "advancedkits.kit";
    public static String kit_use_permission = "advancedkits.kit.use.[kitname]";
    public static String admin_permission = "advancedkits.admin";
    public static String admin_permission_reload = "advancedkits.admin.reload";
    public static String admin_permission_delete = "advancedkits.admin.delete";
    public static String admin_permission_create = "advancedkits.admin.create";
    public static String admin_permission_edit = "advancedkits.admin.edit";

    @Override
    public void onEnable() {
        config = new Config(this);
        config.load();
        kits = new Kits(this);
        kits.load();

        // The economy is looked up only when the config enables it; without Vault the plugin disables itself.
        if (Config.getUseEconomy() && getServer().getPluginManager().getPlugin("Vault") != null) {
            RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
            if (rsp != null) {
                econ = rsp.getProvider();
            } else {
                getLogger().warning("No economy plugin found!");
            }
        } else if (Config.getUseEconomy()) {
            getLogger().warning("Can't find Vault. Disabling...");
            setEnabled(false);
            return;
        }

        getServer().getPluginManager().registerEvents(new InventoryManager(), this);
        getCommand("kit").setExecutor(new KitCommand());
        getCommand("kits").setExecutor(new KitsCommand());
        getCommand("kitadmin").setExecutor(new KitAdminCommand());
    }
}
