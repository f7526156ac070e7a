// Stand-in for the Bukkit server API: a player on the stand-in server, with permissions, a 36-slot
// inventory whose first slot is the hand, an open window, a cursor and the effects shown to them.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID id;
    private final Inventory inventory = new Inventory(36, "container.inventory");
    private final Set<String> granted = new HashSet<>();
    private final List<String> effectsShown = new ArrayList<>();
    private boolean op;
    private boolean sneaking;
    private Inventory openWindow;
    private ItemStack cursor;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public void sendMessage(String message) {
        server.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    /** An op holds every node; others hold the nodes granted to them and those that default to true. */
    public boolean hasPermission(String node) {
        return op || granted.contains(node) || server.isDefaultPermission(node);
    }

    public void setOp(boolean value) {
        op = value;
    }

    public void grantPermission(String node) {
        granted.add(node);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Nothing to send: the stand-in has no client. */
    public void updateInventory() {
    }

    public ItemStack getItemInHand() {
        ItemStack item = inventory.getItem(0);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    public void setItemInHand(ItemStack item) {
        inventory.setItem(0, item);
    }

    public Inventory getOpenInventory() {
        return openWindow;
    }

    /** A window already open is closed first, with its close event. */
    public void openInventory(Inventory inventory) {
        closeInventory();
        openWindow = inventory;
    }

    public void closeInventory() {
        Inventory closing = openWindow;
        if (closing == null) return;
        openWindow = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(this, closing));
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    public Location getLocation() {
        return new Location(server.getWorld(), 0.5, 64, 0.5);
    }

    /** Records the effect as shown to this player. */
    public void playEffect(Location location, Effect effect, int data) {
        effectsShown.add(effect.name());
    }

    /** The effects shown since the last call. */
    public List<String> takeEffectsShown() {
        List<String> shown = new ArrayList<>(effectsShown);
        effectsShown.clear();
        return shown;
    }
}
