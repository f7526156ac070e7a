/*
 * Kit lookups: validity, visibility, name, icon, flag values, items, cost, delay, and the backing
 * Config and Kits.
 */
package hu.meldalio.advancedkits.KitManager;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public interface IKits {
    Boolean bValidKit();
    Boolean bPermOnly();
    Boolean bVisible();
    String sKitName();
    String sGetIcon();
    String sGetFlag(Flag flag);
    List<ItemStack> lKitItems();
    Integer iGetKits();
    Integer iKitCost();
    Integer iKitDelay();
    Config getConfig();
    Kits getKits();
}
