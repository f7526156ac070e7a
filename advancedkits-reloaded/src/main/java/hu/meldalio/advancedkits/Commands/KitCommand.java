/*
 * Handles the /kit command by branching on the number of arguments. With none, a player gets a
 * menu of kit icons. With one, the sender gets plugin info or the kit list. With two, the kit name
 * is checked first, then "buy" or "use" runs. Any other input falls through to the shared help
 * text. Kit data, prices, unlocks and cooldowns all come from static calls on Kits and Config, so
 * the command keeps no state of its own besides the plugin handle.
 */
package hu.meldalio.advancedkits.Commands;

import hu.meldalio.advancedkits.AdvancedKits;
import hu.meldalio.advancedkits.GUIAPI.Menu;
import hu.meldalio.advancedkits.InventoryManager;
import hu.meldalio.advancedkits.KitManager.Config;
import hu.meldalio.advancedkits.KitManager.Flag;
import hu.meldalio.advancedkits.KitManager.Kits;
import hu.meldalio.advancedkits.ParticleEffects.ParticleEffect;
import hu.meldalio.advancedkits.Phrases;

import java.util.List;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class KitCommand implements CommandExecutor {
    /**
     * Bukkit resolves the plugin whose class loader loaded this class; it is read only by the
     * "info" branch for its description fields.
     */
    private final JavaPlugin plugin = JavaPlugin.getProvidingPlugin(KitCommand.class);

    /**
     * Returns false only when the command name is not "kit". Every handled or rejected "kit" call
     * returns true, so Bukkit never adds its own usage line for it.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("kit")) {
            // This one node gates every subcommand, including info and list; the per-kit use nodes
            // are checked later, on top of it.
            if (!sender.hasPermission("advancedkits.kit")) {
                sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_no_permission"));
                return true;
            }
            if (args.length == 0) {
                // The menu needs a player, so console senders get the players-only message
                // instead.
                if (!(sender instanceof Player)) {
                    cantUse(sender);
                    return true;
                }
                Player player = (Player) sender;

                // The menu is opened for this player with a size of 54, and one button is added
                // per visible kit.
                Menu menu = new Menu(player, Phrases.phrase("list_of_kits"), 54);

                // Buttons follow the key order of the map from Kits.mGetItems(), so the menu order
                // matches the order of /kit list.
                for (String s : Kits.mGetItems().keySet()) {
                    ItemStack itemStack;
                    // An ICON flag of "default" falls back to an emerald block. Any other value is
                    // passed to Kits.convertToItem. Both branches set the display name to the kit
                    // name.
                    if (!Objects.equals(Kits.sGetFlag(s, Flag.ICON), "default")) {
                        itemStack = Kits.convertToItem(Kits.sGetFlag(s, Flag.ICON));

                        ItemMeta itemMeta = itemStack.getItemMeta();
                        itemMeta.setDisplayName(s);
                        itemStack.setItemMeta(itemMeta);
                    }
                    else {
                        itemStack = new ItemStack(Material.EMERALD_BLOCK, 1);

                        ItemMeta itemMeta = itemStack.getItemMeta();
                        itemMeta.setDisplayName(s);
                        itemStack.setItemMeta(itemMeta);
                    }
                    // The item is built for every kit, but a button is added only when VISIBLE
                    // equals "true", ignoring case. Hidden kits still show in /kit list.
                    if (Kits.sGetFlag(s, Flag.VISIBLE).equalsIgnoreCase("true")) {
                        menu.addButton(itemStack);
                    }
                }

                menu.openMenu();
                return true;
            } else if (args.length == 1) {
                if (args[0].equalsIgnoreCase("info")) {
                    sender.sendMessage(ChatColor.BLUE + "======================================");
                    sender.sendMessage(ChatColor.GREEN + "");
                    sender.sendMessage(ChatColor.DARK_AQUA + "AdvancedKits Reloaded.");
                    sender.sendMessage(ChatColor.GREEN + "");
                    sender.sendMessage(ChatColor.AQUA + "Plugin: " + ChatColor.GRAY + plugin.getDescription().getName());
                    sender.sendMessage(ChatColor.AQUA + "Author(s): " + ChatColor.GRAY + plugin.getDescription().getAuthors());
                    sender.sendMessage(ChatColor.AQUA + "Verion: " + ChatColor.GRAY + plugin.getDescription().getVersion());
                    sender.sendMessage(ChatColor.AQUA + "Website: " + ChatColor.GRAY + plugin.getDescription().getWebsite());
                    sender.sendMessage(ChatColor.GREEN + "");
                    sender.sendMessage(ChatColor.BLUE + "======================================");
                    return true;
                } else if (args[0].equalsIgnoreCase("list")) {
                    sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("kitlist"));
                    for (String key : Kits.mGetItems().keySet()) {
                        sender.sendMessage(ChatColor.AQUA + "- " + ChatColor.GRAY + key);
                    }
                    return true;
                }
            } else if (args.length == 2) {
                // The kit is checked before the subcommand is known. For example, "/kit foo
                // Warrior" with a valid kit reaches the help text, but "/kit foo nosuchkit" gets
                // the not-found message.
                Kits kits = new Kits(args[1]);
                String kitName = args[1];
                if (!kits.bValidKit()) {
                    sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_kit_not_found"));
                    return true;
                }
                if (args[0].equalsIgnoreCase("buy")) {
                    if (!(sender instanceof Player)) {
                        cantUse(sender);
                        return true;
                    }
                    Player player = (Player) sender;

                    if (!Config.getUseEconomy()) {
                        player.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_kitbuy_economy_disabled"));
                        return true;
                    }

                    // A kit already in the player's unlocked list is rejected before the
                    // permission and balance checks run.
                    if (Config.lGetUnlocked(player.getName()).contains(kitName)) {
                        player.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_kitbuy_bought_already"));
                        return true;
                    }

                    // The node is built per kit, so kit "Warrior" needs
                    // advancedkits.kit.use.Warrior. A missing node blocks the purchase only while
                    // Kits.bPermOnly(), which takes no kit name, returns true.
                    if (!player.hasPermission("advancedkits.kit.use.[kitname]".replace("[kitname]", kitName)) && Kits.bPermOnly()) {
                        player.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_no_permission"));
                        return true;
                    }

                    // The cast drops the fraction of the balance. For example, 99.9 becomes 99, so
                    // a kit costing 100 is refused.
                    Integer iBalance = (int) AdvancedKits.econ.getBalance(player.getName());
                    Integer iCost = Kits.iKitCost(kitName);

                    // A cost of -1 only sends the unbuyable message and charges nothing.
                    if (iCost == -1) {
                        player.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("panel_unbuyable"));
                    } else if (iBalance >= iCost) {
                        // The unlock is stored first, then the cost is withdrawn. For example,
                        // balance 150 and cost 100 unlock the kit and take 100.
                        Config.addUnlocked(player.getName(), kitName);
                        AdvancedKits.econ.withdrawPlayer(player.getName(), iCost);
                        player.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("kitbuy_success_message", kitName));
                        player.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("kitbuy_success_message2"));
                    } else {
                        player.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_kitbuy_not_enough_money"));
                    }
                    return true;
                } else if (args[0].equalsIgnoreCase("use")) {
                    if (!(sender instanceof Player)) {
                        cantUse(sender);
                        return true;
                    }
                    Player player = (Player) sender;

                    // Repeats the validity check made above for the two-argument branch.
                    if (!kits.bValidKit()) {
                        player.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_kit_not_found"));
                        return true;
                    }

                    if (!player.hasPermission("advancedkits.kit.use.[kitname]".replace("[kitname]", kitName)) && Kits.bPermOnly()) {
                        player.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_no_permission"));
                        return true;
                    }

                    // With economy on, only kits costing more than 0 must be unlocked first. A kit
                    // with cost 0 or -1 passes this check without a purchase.
                    if (Config.getUseEconomy() && Kits.iKitCost(kitName) > 0 && !Config.lGetUnlocked(player.getName()).contains(kitName)) {
                        player.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_no_permission"));
                        return true;
                    }

                    // The kit is refused only when the cooldown check fails and the player holds
                    // neither advancedkits.kit.bypass.<kit> nor advancedkits.kit.bypass. The wait
                    // message shows the text from Config.sGetCooldown.
                    if (!Config.bCheckCooldown(player, kitName) && !(player.hasPermission("advancedkits.kit.bypass.[kitname]".replace("[kitname]", kitName))) && !(player.hasPermission("advancedkits.kit.bypass"))) {
                        player.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("kituse_wait", Config.sGetCooldown(player, kitName)));

                    } else {
                        if (Config.getUseAnimation()) {
                            Location currLocation = player.getLocation();
                            // One firework spark is shown at each location that
                            // InventoryManager.getCircle returns around the player, before any
                            // items are given.
                            List<Location> blocks = InventoryManager.getCircle(currLocation, 1, 20);
                            for (Location location : blocks) {
                                ParticleEffect.FIREWORKS_SPARK.display(0.0f, 0.0f, 0.0f, 0.f, 1, location, player);
                            }
                        }
                        // Items go in first, then the cooldown is set from the kit's delay.
                        // Players who bypass the cooldown still get a new cooldown recorded.
                        kits.addKitItems(player.getInventory());
                        Config.setCooldown(player, Kits.iKitDelay(kitName), kitName);
                        player.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("kituse_success"));
                    }
                    return true;

                }
            }

            // Reached by unknown one-argument words, by any count above two, and by a valid kit
            // with an unknown subcommand.
            helpMessage(sender);
            return true;
        }

        return false;
    }

    /**
     * The four /kitadmin lines appear only to senders with at least one of the four admin nodes.
     * Everyone sees the /kit and /kits lines.
     */
    private void helpMessage(CommandSender sender) {
        sender.sendMessage(ChatColor.BLUE + "======================================");
        sender.sendMessage(ChatColor.GREEN + "");
        if (sender.hasPermission("advancedkits.admin") || sender.hasPermission("advancedkits.admin.create") || sender.hasPermission("advancedkits.admin.edit") || sender.hasPermission("advancedkits.admin.delete")) {
            sender.sendMessage(ChatColor.AQUA + "/kitadmin create <String:kitName> <Integer:Cost> <Integer:Delay(in hours)> " + ChatColor.GRAY + " - Creates a kit with the given datas.");
            sender.sendMessage(ChatColor.AQUA + "/kitadmin edit <String:kitName> <Integer:Cost> <Integer:Delay(in hours)> " + ChatColor.GRAY + " - Edit a kit.");
            sender.sendMessage(ChatColor.AQUA + "/kitadmin delete <String:kitName> " + ChatColor.GRAY + " - Delete a kit.");
            sender.sendMessage(ChatColor.AQUA + "/kitadmin setflag <String:kitName> <Flag:flag> <value>" + ChatColor.GRAY + " - Set a flag for a kit.");
        }
        sender.sendMessage(ChatColor.AQUA + "/kit info" + ChatColor.GRAY + " - List plugin information.");
        sender.sendMessage(ChatColor.AQUA + "/kits" + ChatColor.GRAY + " - List of the kits.");
        sender.sendMessage(ChatColor.AQUA + "/kit list" + ChatColor.GRAY + " - List of the kits.");
        sender.sendMessage(ChatColor.AQUA + "/kit use <String:kitName>" + ChatColor.GRAY + " - Use a kit.");
        sender.sendMessage(ChatColor.AQUA + "/kit buy <String:kitName>" + ChatColor.GRAY + " - Buy a kit.");
        sender.sendMessage(ChatColor.AQUA + "/kit" + ChatColor.GRAY + " - Open up the GUI.");
        sender.sendMessage(ChatColor.GREEN + "");
        sender.sendMessage(ChatColor.BLUE + "======================================");
    }

    /**
     * Shared reply for player-only branches when a non-player, such as the console, runs them.
     */
    private void cantUse(CommandSender sender) {
        sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_only_player"));

    }
}
