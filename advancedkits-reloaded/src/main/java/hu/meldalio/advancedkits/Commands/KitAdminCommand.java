/*
 * Handles an admin command by branching first on how many arguments were given and then on the
 * first word, giving reload, delete, create, setflag and edit actions. Each action needs either
 * the general admin permission or one specific to that action. Reload, delete and setflag change
 * or reread kit data through Config and then call AdvancedKits.kits.load(), so the shared
 * in-memory kits follow the saved data. Create and edit only open a 54-slot Menu for the player,
 * with a button in the last slot that shows the parsed cost and delay. Every path returns true,
 * and any input that matches no action ends in the help text.
 */
package hu.meldalio.advancedkits.Commands;

import hu.meldalio.advancedkits.AdvancedKits;
import hu.meldalio.advancedkits.GUIAPI.Menu;
import hu.meldalio.advancedkits.KitManager.Config;
import hu.meldalio.advancedkits.KitManager.Kits;
import hu.meldalio.advancedkits.Phrases;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds no kit data of its own: everything is read from and written to Config and
 * AdvancedKits.kits. The only field is the plugin handle, so one instance can serve every sender.
 */
public class KitAdminCommand implements CommandExecutor {

    /**
     * getProvidingPlugin finds the JavaPlugin whose class loader loaded this class, so no plugin
     * reference has to be passed in. The handle is used for the data folder and the plugin.yml
     * description.
     */
    private final JavaPlugin plugin = JavaPlugin.getProvidingPlugin(KitAdminCommand.class);

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // A fresh Kits and Config is built on every call. Only the setflag branch uses it, to look
        // up flag names.
        Config pluginConfig = new Kits().getConfig();
        // The argument count is checked before the word. For example, "reload now" has two
        // arguments, reaches the two-argument branch, fails to match "delete" and falls through to
        // the help text.
        if (args.length == 1) {
            /**
             * Reload config.yml and kits.
             */
            if (args[0].equalsIgnoreCase("reload")) {
                // Either permission is enough; the general admin node covers every action.
                if (sender.hasPermission("advancedkits.admin") || sender.hasPermission("advancedkits.admin.reload")) {
                    try {
                        // If initConfig throws, the stack trace is printed and the kits are still
                        // reloaded and the success lines still sent.
                        Config.initConfig(plugin.getDataFolder());
                    } catch (IOException | InvalidConfigurationException e) {
                        e.printStackTrace();
                    }
                    AdvancedKits.kits.load();
                    sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("kitadmin_reload"));
                    // A message holding only a color code shows as an empty chat line, used here
                    // as a spacer.
                    sender.sendMessage("" + ChatColor.GREEN);
                    sender.sendMessage(ChatColor.BLUE + "======================================");
                    sender.sendMessage("" + ChatColor.GREEN);
                    sender.sendMessage(ChatColor.DARK_AQUA + "AdvancedKits Reloaded.");
                    sender.sendMessage("" + ChatColor.GREEN);
                    // These values come from the plugin's plugin.yml. getAuthors returns a list,
                    // so two authors print as "[A, B]".
                    sender.sendMessage(ChatColor.AQUA + "Plugin: " + ChatColor.GRAY + plugin.getDescription().getName());
                    sender.sendMessage(ChatColor.AQUA + "Author(s): " + ChatColor.GRAY + plugin.getDescription().getAuthors());
                    sender.sendMessage(ChatColor.AQUA + "Verion: " + ChatColor.GRAY + plugin.getDescription().getVersion());
                    sender.sendMessage(ChatColor.AQUA + "Website: " + ChatColor.GRAY + plugin.getDescription().getWebsite());
                    sender.sendMessage("" + ChatColor.GREEN);
                    sender.sendMessage(ChatColor.BLUE + "======================================");
                    return true;
                } else {
                    sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_no_permission"));
                    return true;
                }
            }
        } else if (args.length == 2) {
            /**
             * Delete a kit
             */
            if (args[0].equalsIgnoreCase("delete")) {
                if (sender.hasPermission("advancedkits.admin") || sender.hasPermission("advancedkits.admin.delete")) {
                    // Checking that the kit exists first means an unknown name gets
                    // error_kit_not_found and the config is left untouched.
                    if (new Kits(args[1]).bValidKit()) {
                        // In Bukkit configuration, setting a path to null removes it. For example,
                        // "delete Starter" drops the whole "Kits.Starter" section with all its
                        // keys.
                        Config.fGetKits().set("Kits." + args[1], null);
                        try {
                            // The save runs first so the removal is written out before Config is
                            // re-initialised from the data folder and the kit list reloaded.
                            Config.saveKits();
                            Config.initConfig(plugin.getDataFolder());
                            AdvancedKits.kits.load();
                        } catch (IOException | InvalidConfigurationException e) {
                            // If saveKits throws, the init and load steps are skipped, but the
                            // delete message below is still sent.
                            e.printStackTrace();
                        }
                        sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("kitadmin_delete"));
                        return true;
                    } else {
                        sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_kit_not_found"));
                        return true;
                    }
                } else {
                    sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_no_permission"));
                    return true;
                }
            }
        } else if (args.length == 4) {
            /**
             * Create a kit if the given name is not already registered.
             * Validates the cost and delay integers...
             */
            if (args[0].equalsIgnoreCase("create")) {
                if (sender.hasPermission("advancedkits.admin") || sender.hasPermission("advancedkits.admin.create")) {
                    // Permission is checked before sender type. A console sender with permission
                    // gets error_only_player, and one without permission gets error_no_permission.
                    if (!(sender instanceof Player)) {
                        cantUse(sender);
                        return true;
                    }
                    String kitName = args[1];
                    // A name that is already taken is refused before the numbers are parsed, so
                    // "create Starter x y" on an existing kit reports the duplicate, not the bad
                    // numbers.
                    if (new Kits(kitName).bValidKit()) {
                        sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_kit_create_exists"));
                        return true;
                    }
                    Player player = (Player) sender;
                    Integer cost;
                    Integer delay;
                    try {
                        // Integer.valueOf accepts signed decimal text. "create Starter 100 24"
                        // gives cost 100 and delay 24, and "-5" also passes. Input like "5h" or
                        // "2147483648" throws, and either field failing gives the same one
                        // message.
                        cost = Integer.valueOf(args[2]);
                        delay = Integer.valueOf(args[3]);
                    } catch (NumberFormatException e) {
                        player.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_kit_create_number"));
                        return true;
                    }
                    // 54 slots are six rows of nine, the largest standard chest size.
                    Menu menu = new Menu(player, Phrases.phrase("panel_header_create") + ": " + kitName, 54);
                    ItemStack createBlock = new ItemStack(Material.DIAMOND_BLOCK, 1);
                    ItemMeta imCreateBlock = createBlock.getItemMeta();
                    // "§A" is the Minecraft section-sign formatting code for green, written
                    // directly rather than through ChatColor.
                    imCreateBlock.setDisplayName("§ACreate");
                    List<String> lore = new ArrayList<>();
                    lore.add(ChatColor.LIGHT_PURPLE + Phrases.phrase("panel_predefvalues"));
                    lore.add(ChatColor.GRAY + "- Kit " + Phrases.phrase("panel_cost") + ": " + ChatColor.GOLD + cost.toString());
                    lore.add(ChatColor.GRAY + "- Kit " + Phrases.phrase("panel_delay") + ": " + ChatColor.GOLD + delay.toString());
                    imCreateBlock.setLore(lore);
                    createBlock.setItemMeta(imCreateBlock);
                    // With 54 slots this is index 53, the bottom-right slot, so it stays clear of
                    // the rows above.
                    menu.setButton(menu.getMenuInventory().getSize() - 1, createBlock);
                    menu.setCanedit(true);
                    menu.openMenu();
                    return true;
                } else {
                    sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_no_permission"));
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("setflag")) {
                // setflag reuses the create permission; there is no separate node for it.
                if (sender.hasPermission("advancedkits.admin") || sender.hasPermission("advancedkits.admin.create")) {
                    String kitName = args[1];
                    // Unlike create, setflag needs the kit to exist already.
                    if (!new Kits(kitName).bValidKit()) {
                        sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_kit_not_found"));
                        return true;
                    }
                    String flag_name = args[2];
                    String value = args[3];

                    // An unknown flag name prints a fixed list of five names and saves nothing.
                    // The list is written out here, not read from getFlag.
                    if (pluginConfig.getFlag(flag_name) == null) {
                        sender.sendMessage(Config.getChatPrefix() + " " + ChatColor.translateAlternateColorCodes('&', "&AHere are the available flags:"));
                        sender.sendMessage(ChatColor.GRAY + "- " + ChatColor.BLUE + "PermOnly");
                        sender.sendMessage(ChatColor.GRAY + "- " + ChatColor.BLUE + "Visible");
                        sender.sendMessage(ChatColor.GRAY + "- " + ChatColor.BLUE + "Icon");
                        sender.sendMessage(ChatColor.GRAY + "- " + ChatColor.BLUE + "Delay");
                        sender.sendMessage(ChatColor.GRAY + "- " + ChatColor.BLUE + "Cost");
                        return true;
                    } else {
                        if (value == null) {
                            sender.sendMessage(Config.getChatPrefix() + " " + "&cWrong value!");
                            return true;
                        }
                    }
                    // Writes go to the in-memory kits configuration and reach disk only with the
                    // saveKits call below.
                    FileConfiguration pluginConfiguration = Config.fGetKits();
                    // Names are matched ignoring case, so "PermOnly" and "permonly" both write the
                    // same fixed-case key.
                    if (flag_name.equalsIgnoreCase("permonly")) {
                        // Boolean.valueOf gives true only for "true" in any case. "yes" or "1"
                        // therefore stores "false", and the result is stored as the text "true" or
                        // "false", not as a boolean.
                        pluginConfiguration.set("Kits." + kitName + ".Flags.permOnly" , (Boolean.valueOf(value).toString()));
                    } else if (flag_name.equalsIgnoreCase("visible")) {
                        pluginConfiguration.set("Kits." + kitName + ".Flags.visible" , (Boolean.valueOf(value)).toString());
                    } else if (flag_name.equalsIgnoreCase("icon")) {
                        // Only the icon flag needs a player, because it reads the held item. The
                        // other flags also work from the console.
                        if (!(sender instanceof Player)) {
                            cantUse(sender);
                            return true;
                        }
                        Player player = (Player) sender;
                        ItemStack isStack = player.getItemInHand();
                        String itemname = "none";
                        // An empty hand (AIR) writes nothing. Otherwise the name stays "none"
                        // unless the item has a custom display name.
                        if (isStack.getType() != Material.AIR) {
                            ItemMeta imMeta = isStack.getItemMeta();
                            if (imMeta.hasDisplayName())
                                itemname = imMeta.getDisplayName();
                            // Type, name, lore, amount, durability and enchantments of the held
                            // stack are combined into one string stored under Flags.icon.
                            pluginConfiguration.set("Kits." + kitName + ".Flags.icon" , (Kits.convertToString(isStack.getType(), itemname, imMeta.getLore(), isStack.getAmount(), isStack.getDurability(), isStack.getEnchantments())));
                        }
                    } else if (flag_name.equalsIgnoreCase("delay")) {
                        try {
                            // Delay and cost are stored as integers, unlike the string-valued
                            // boolean flags. A non-number returns before the success message and
                            // before the save.
                            pluginConfiguration.set("Kits." + kitName + ".Flags.delay", Integer.valueOf(value));
                        } catch (NumberFormatException e) {
                            sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_kit_create_number"));
                            return true;
                        }
                    } else if (flag_name.equalsIgnoreCase("cost")) {
                        try {
                            pluginConfiguration.set("Kits." + kitName + ".Flags.cost", Integer.valueOf(value));
                        } catch (NumberFormatException e) {
                            sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_kit_create_number"));
                            return true;
                        }
                    }
                    // The success phrase gets the flag name and raw value as arguments. It is sent
                    // before the save, so it appears even if the save below throws.
                    sender.sendMessage(Config.getChatPrefix() + " " +  Phrases.phrase("kitadmin_setflag_success", flag_name, value));
                    try {
                        // This is the same save, init and reload sequence that delete uses.
                        Config.saveKits();
                        Config.initConfig(plugin.getDataFolder());
                        AdvancedKits.kits.load();
                    } catch (IOException | InvalidConfigurationException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_no_permission"));
                    return true;
                }
            } else if (args[0].equalsIgnoreCase("edit")) {
                // Edit uses its own permission node, and like setflag it requires an existing kit.
                if (sender.hasPermission("advancedkits.admin") || sender.hasPermission("advancedkits.admin.edit")) {
                    if (!(sender instanceof Player)) {
                        cantUse(sender);
                        return true;
                    }
                    String kitName = args[1];
                    if (!new Kits(kitName).bValidKit()) {
                        sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_kit_not_found"));
                        return true;
                    }
                    Player player = (Player) sender;
                    Integer cost;
                    Integer delay;
                    try {
                        cost = Integer.valueOf(args[2]);
                        delay = Integer.valueOf(args[3]);
                    } catch (NumberFormatException e) {
                        player.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_kit_create_number"));
                        return true;
                    }
                    // This builds the same layout as create, but with the edit header and a
                    // book-and-quill button. The parsed cost and delay appear only in that
                    // button's lore.
                    Menu menu = new Menu(player, Phrases.phrase("panel_header_edit") + ": " + kitName, 54);
                    ItemStack editBlock = new ItemStack(Material.BOOK_AND_QUILL, 1);
                    ItemMeta imEditBlock = editBlock.getItemMeta();
                    imEditBlock.setDisplayName("§AEdit");
                    List<String> lore = new ArrayList<>();
                    lore.add(ChatColor.LIGHT_PURPLE + Phrases.phrase("panel_predefvalues"));
                    lore.add(ChatColor.GRAY + "- Kit " + Phrases.phrase("panel_cost") + ": " + ChatColor.GOLD + cost.toString());
                    lore.add(ChatColor.GRAY + "- Kit " + Phrases.phrase("panel_delay") + ": " + ChatColor.GOLD + delay.toString());
                    imEditBlock.setLore(lore);
                    editBlock.setItemMeta(imEditBlock);
                    menu.setButton(menu.getMenuInventory().getSize() - 1, editBlock);
                    menu.setCanedit(true);
                    menu.openMenu();
                    return true;
                } else {
                    sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_no_permission"));
                    return true;
                }
            }
        }
        // This is reached by any argument count other than 1, 2 or 4, and by any word that matches
        // no action for its count, such as "create" with two arguments.
        helpMessage(sender);
        return true;
    }

    /**
     * Prints admin usage lines only to senders holding a create, edit, delete or general admin
     * permission, then always prints the player commands.
     */
    private void helpMessage(CommandSender sender) {
        sender.sendMessage(ChatColor.BLUE + "======================================");
        sender.sendMessage("" + ChatColor.GREEN);

        // All four admin lines use the same condition, so a sender holding only
        // advancedkits.admin.reload sees none of them, not even a reload line.
        if (sender.hasPermission("advancedkits.admin") || sender.hasPermission("advancedkits.admin.create") || sender.hasPermission("advancedkits.admin.edit") || sender.hasPermission("advancedkits.admin.delete"))
            sender.sendMessage(ChatColor.AQUA + "/kitadmin create <String:kitName> <int:Cost> <int:Delay(in hours)> " + ChatColor.GRAY + " - Creates a kit with the given datas.");

        if (sender.hasPermission("advancedkits.admin") || sender.hasPermission("advancedkits.admin.create") || sender.hasPermission("advancedkits.admin.edit") || sender.hasPermission("advancedkits.admin.delete"))
            sender.sendMessage(ChatColor.AQUA + "/kitadmin edit <String:kitName> <int:Cost> <int:Delay(in hours)> " + ChatColor.GRAY + " - Edit a kit.");

        if (sender.hasPermission("advancedkits.admin") || sender.hasPermission("advancedkits.admin.create") || sender.hasPermission("advancedkits.admin.edit") || sender.hasPermission("advancedkits.admin.delete"))
            sender.sendMessage(ChatColor.AQUA + "/kitadmin delete <String:kitName> " + ChatColor.GRAY + " - Delete a kit.");

        if (sender.hasPermission("advancedkits.admin") || sender.hasPermission("advancedkits.admin.create") || sender.hasPermission("advancedkits.admin.edit") || sender.hasPermission("advancedkits.admin.delete"))
            sender.sendMessage(ChatColor.AQUA + "/kitadmin setflag <String:kitName> <Flag:flag> <value>" + ChatColor.GRAY + " - Set a flag for a kit.");


        // These player command lines are sent to every sender, whatever permissions they hold.
        sender.sendMessage(ChatColor.AQUA + "/kit info" + ChatColor.GRAY + " - List plugin information.");

        sender.sendMessage(ChatColor.AQUA + "/kits" + ChatColor.GRAY + " - List of the kits.");

        sender.sendMessage(ChatColor.AQUA + "/kit list" + ChatColor.GRAY + " - List of the kits.");

        sender.sendMessage(ChatColor.AQUA + "/kit use <String:kitName>" + ChatColor.GRAY + " - Use a kit.");

        sender.sendMessage(ChatColor.AQUA + "/kit buy <String:kitName>" + ChatColor.GRAY + " - Buy a kit.");

        sender.sendMessage(ChatColor.AQUA + "/kit" + ChatColor.GRAY + " - Open up the GUI.");


        sender.sendMessage("" + ChatColor.GREEN);
        sender.sendMessage(ChatColor.BLUE + "======================================");
    }

    /**
     * Shared reply for actions that need a Player, such as opening a menu or reading the held
     * item, when the sender is the console or another non-player.
     */
    private void cantUse(CommandSender sender) {
        sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_only_player"));
    }
}
