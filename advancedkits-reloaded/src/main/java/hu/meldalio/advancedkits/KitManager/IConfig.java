package hu.meldalio.advancedkits.KitManager;

import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Plugin settings, per-player kit cooldowns and unlocked kits.
 */
public interface IConfig {


    Boolean bUseEconomy();

    Boolean bUseAnimation();

    Boolean bCheckCooldown(Player player, String name);

    String sGetPrefix();

    String sGetCooldown(Player player, String name);

    String sGetLanguage();

    List<String> lGetUnlocked(String player);

    /**
     * hours is the delay; Config stores the resulting expiry time in milliseconds.
     */
    void setCooldown(Player player,Integer hours,String kitname);

    void addUnlocked(String player, String kit);

    Map<String, List<ItemStack>> mGetItems();

    Map<String, Map<Flag, String>> mGetFlags();

    FileConfiguration fGetKits();

    FileConfiguration fGetConfig();

    FileConfiguration fGetLang();
}
