package hu.meldalio.advancedkits.GUIAPI;

import hu.meldalio.advancedkits.AdvancedKits;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A chest window for one player. Its clicks are InventoryManager's: openMenu lists the player in
 * AdvancedKits.sInCreateOrEdit for an editable menu, else in AdvancedKits.sInView.
 */
public class Menu {
    private final Player player;
    private final Inventory inventory;
    private boolean canedit = false;

    public Menu(Player player, String title, int size) {
        this.player = player;
        this.inventory = Bukkit.createInventory(null, size, title);
    }

    public void addButton(ItemStack item) {
        inventory.addItem(item);
    }

    public void setButton(int slot, ItemStack item) {
        inventory.setItem(slot, item);
    }

    public Inventory getMenuInventory() {
        return inventory;
    }

    public void setCanedit(boolean canedit) {
        this.canedit = canedit;
    }

    /** Listed after opening, so closing a window that was open before doesn't unlist the player. */
    public void openMenu() {
        player.openInventory(inventory);
        (canedit ? AdvancedKits.sInCreateOrEdit : AdvancedKits.sInView).add(player.getName());
    }
}
