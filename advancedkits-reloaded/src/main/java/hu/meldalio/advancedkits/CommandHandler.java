/*
 * Handles the kit, kits and kitadmin commands by branching first on the command name and then on
 * the number of arguments and the first argument word. Players can show plugin info, list kit
 * names, buy a kit through the economy, claim a kit subject to a cooldown, or open a chest menu of
 * visible kits; admins reload, delete, create, edit and set flags on kits. Kit data is read
 * through Kits and its Config, and every change to the kits file is followed by saveFiles, then
 * Config.load, then AdvancedKits.kits.load, so later lookups see it. The menu, create and edit
 * paths build a 54-slot inventory, add the player's name to a shared name set in AdvancedKits, and
 * only then open the inventory.
 */
package hu.meldalio.advancedkits;

import hu.meldalio.advancedkits.KitManager.Config;
import hu.meldalio.advancedkits.KitManager.Flag;
import hu.meldalio.advancedkits.KitManager.Kits;
import hu.meldalio.advancedkits.ParticleEffects.ParticleEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 *
 * This is the Main Commandhandler, in this the program decides
 * which command is issued and does the job based on the args[] array.
 *
 */

public class CommandHandler implements CommandExecutor {
    /**
     * The plugin that loaded this class, looked up once per handler instance; it is only used to
     * read the name, authors, version and website for the info banners.
     */
    private final JavaPlugin plugin = JavaPlugin.getProvidingPlugin(CommandHandler.class);

    /**
     * Returns false only when the command name is none of kit, kits or kitadmin, and true on every
     * other path, so the server does not print its own usage text. Argument shapes that no branch
     * matches end in helpMessage.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        String command = cmd.getName();
        // Config is taken once here from a fresh Kits; a few branches instead call new
        // Kits().getConfig() again for the prefix.
        Config pluginConfig = new Kits().getConfig();

        /****************************
         /* KIT COMMAND HANDLER *//*
        ***************************/

        if(command.equalsIgnoreCase("kit")) {
            // Checked before anything else, so info, list, buy, use and the menu all need the base
            // kit permission.
            if(!sender.hasPermission(AdvancedKits.kit_permission)) {
                sender.sendMessage( new Kits().getConfig().sGetPrefix() + " " + new Lang("error_no_permission").tl() );
                return true;
            }

            // One argument selects info or list; two arguments select buy or use with a kit name;
            // any other count, or an unknown word, drops to the help message below.
            if (args.length != 0) {
                if(args.length == 1){
                    if(args[0].equalsIgnoreCase("info")){
                        sender.sendMessage( ChatColor.BLUE + "======================================");
                        // A line holding only a colour code shows as a blank spacer line in chat.
                        sender.sendMessage( "§4");
                        sender.sendMessage( ChatColor.DARK_AQUA + "AdvancedKits Reloaded.");
                        sender.sendMessage( "§4");
                        sender.sendMessage( ChatColor.AQUA + "Plugin: " + ChatColor.GRAY + plugin.getDescription().getName() );
                        // getAuthors returns a list, so the authors print in list form, for
                        // example [A, B].
                        sender.sendMessage( ChatColor.AQUA + "Author(s): " + ChatColor.GRAY + plugin.getDescription().getAuthors() );
                        sender.sendMessage( ChatColor.AQUA + "Verion: " + ChatColor.GRAY + plugin.getDescription().getVersion() );
                        sender.sendMessage( ChatColor.AQUA + "Website: " + ChatColor.GRAY + plugin.getDescription().getWebsite() );
                        sender.sendMessage( "§4");
                        sender.sendMessage( ChatColor.BLUE + "======================================");
                        return true;
                    } else if(args[0].equalsIgnoreCase("list")){
                        sender.sendMessage( new Kits().getConfig().sGetPrefix() + " " + new Lang("kitlist").tl() );
                        // Kit names are the keys of the item map, listed in that map's iteration
                        // order.
                        for( String key : new Kits().getConfig().mGetItems().keySet() ) {
                            sender.sendMessage( ChatColor.AQUA + "- " + ChatColor.GRAY + key );
                        }

                        return true;
                    }
                } else if(args.length == 2){
                    // The kit is looked up before args[0] is checked, so "/kit foo bar" with no
                    // kit named bar answers with error_kit_not_found rather than the help text.
                    Kits kits = new Kits(args[1]);
                    String kitName = args[1];

                    if(!kits.bValidKit()) {
                        sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_kit_not_found").tl() );
                        return true;
                    }

                    /*
                     ******************
                     /* BUY KIT HANDLER */
                    /****************/

                    if(args[0].equalsIgnoreCase("buy")) {
                        // The console has no inventory or balance, so buying needs a player
                        // sender.
                        if(!(sender instanceof Player)){
                            cantUse(sender);
                            return true;
                        }

                        Player player = (Player) sender;

                        // With economy turned off in the config, no balance is read and nothing is
                        // charged.
                        if(!pluginConfig.bUseEconomy()){
                            player.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_kitbuy_economy_disabled").tl() );
                            return true;
                        }

                        // Unlocks are stored by player name; a kit already bought is refused
                        // before the balance is looked at.
                        if(pluginConfig.lGetUnlocked(player.getName()).contains(kitName)){
                            player.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_kitbuy_bought_already").tl() );
                            return true;
                        }

                        // The node is kit_use_permission with its [kitname] placeholder replaced
                        // by the name as typed; it is only required when the kit has the permOnly
                        // flag.
                        if( !player.hasPermission(( AdvancedKits.kit_use_permission.replace("[kitname]", kitName)) ) && kits.bPermOnly() ) {
                            player.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_no_permission").tl() );
                            return true;
                        }

                        // The balance is cast to int, which drops the fraction: a balance of 9.99
                        // becomes 9, so a kit costing 10 is refused.
                        Integer iBalance =(int) AdvancedKits.econ.getBalance(Bukkit.getOfflinePlayer(player.getUniqueId()));
                        Integer iCost = kits.iKitCost();

                        // A cost of -1 marks a kit that cannot be bought. An equal balance is
                        // enough. With a balance of 10 and a cost of 10 the purchase goes through
                        // and leaves 0.
                        if( iCost == -1 ) {
                            player.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("panel_unbuyable").tl() );
                        } else if( iBalance >= iCost ) {
                            // The unlock is recorded before the money is taken; both happen only
                            // in this branch.
                            pluginConfig.addUnlocked(player.getName(), kitName);
                            // The full integer cost is withdrawn from the same offline-player
                            // handle used for the balance.
                            AdvancedKits.econ.withdrawPlayer(Bukkit.getOfflinePlayer(player.getUniqueId()), iCost);
                            player.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("kitbuy_success_message", kitName).tl() );
                            player.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("kitbuy_success_message2").tl() );
                        } else {
                            player.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_kitbuy_not_enough_money").tl() );
                        }

                        return true;

                    } else if(args[0].equalsIgnoreCase("use")) {
                        // Claiming gives items to an inventory, so the console is turned away here
                        // too.
                        if(!(sender instanceof Player)){
                            cantUse(sender);
                            return true;
                        }

                        Player player = (Player) sender;

                        /*
                         *****************
                         /* USE KIT HANDLER */
                        /***************/

                        if(!kits.bValidKit()) {
                            player.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_kit_not_found").tl() );
                            return true;
                        }

                        // Same rule as buying: the per-kit node matters only when permOnly is set.
                        if( !player.hasPermission(( AdvancedKits.kit_use_permission.replace("[kitname]", kitName)) ) && kits.bPermOnly() ) {
                            player.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_no_permission").tl() );
                            return true;
                        }

                        // A true result means the player may claim now; otherwise the wait message
                        // carries the text from sGetCooldown for this kit.
                        if(pluginConfig.bCheckCooldown(player, kitName)) {
                            /* If Animation enabled apply animation */
                            if (pluginConfig.bUseAnimation()) {
                                Location currLocation = player.getLocation();
                                // Twenty points on a circle of radius 1.0 around the player's
                                // location; one spark effect is displayed at each point.
                                List<Location> blocks = InventoryManager.getCircle(currLocation, 1.0, 20);

                                for (Location location : blocks)
                                    ParticleEffect.FIREWORKS_SPARK.display(0, 0, 0, 0, 1, location, player);
                            }

                            // Items go in first and the cooldown is set afterwards using the kit's
                            // own delay.
                            kits.addKitItems(player.getInventory());
                            pluginConfig.setCooldown(player, kits.iKitDelay(), kitName);
                            player.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("kituse_success").tl() );
                        } else {
                            // No items are given and the cooldown is left as it was.
                            player.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("kituse_wait", pluginConfig.sGetCooldown(player, kitName)).tl() );
                        }

                        return true;
                    }
                }

                // Reached for one argument that is not info or list, for two arguments whose first
                // word is not buy or use, and for three or more arguments.
                helpMessage(sender);
                return true;
            }

            /**
             ******************
             /* GUI KIT HANDLER */
            /****************/

            if(!(sender instanceof Player)){
                // With no arguments /kit opens a menu, which only a player can see.
                cantUse(sender);
                return true;
            }

            Player player = (Player) sender;
            // 54 slots is six chest rows; the title comes from the list_of_kits language key.
            Inventory inv = Bukkit.createInventory(null, 54, new Lang("list_of_kits").tl());

            // Each kit name builds several Kits objects in turn to read its flags.
            for (String s: new Kits().getConfig().mGetItems().keySet()){
                ItemStack itemStack;

                // An icon flag of "default" gives an emerald block; any other value is turned into
                // an item by convertToItem. Either way the item's display name is set to the kit
                // name.
                if(!Objects.equals(new Kits(s).sGetFlag(Flag.ICON), "default")){
                    itemStack = Kits.convertToItem(new Kits(s).sGetFlag(Flag.ICON));
                    ItemMeta itemMeta = itemStack.getItemMeta();
                    itemMeta.setDisplayName(s);
                    itemStack.setItemMeta(itemMeta);
                } else {
                    itemStack = new ItemStack(Material.EMERALD_BLOCK, 1);
                    ItemMeta itemMeta = itemStack.getItemMeta();
                    itemMeta.setDisplayName(s);
                    itemStack.setItemMeta(itemMeta);
                }

                // Only kits whose visible flag is "true", ignoring case, are shown. addItem puts
                // each one in the first free slot, so the menu order follows the map and at most
                // 54 kits fit.
                if(new Kits(s).sGetFlag(Flag.VISIBLE).equalsIgnoreCase("true")){
                    inv.addItem(itemStack);
                }
            }

            // The name is added before the inventory opens.
            AdvancedKits.sInView.add(player.getName());
            player.openInventory(inv);

            return true;

        } else if(command.equalsIgnoreCase("kits")){

            /**************************
             /* KITS COMMAND HANDLER */
             /***********************/

            if(args.length != 0) {
                // Any argument to /kits shows the help text, and this check comes before the
                // permission check.
                helpMessage(sender);
                return true;
            }

            // Same base permission as /kit.
            if(!sender.hasPermission(AdvancedKits.kit_permission)) {
                sender.sendMessage( new Kits().getConfig().sGetPrefix() + " " + new Lang("error_no_permission").tl() );
                return true;
            }

            sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("kitlist").tl() );

            // Same list as /kit list, read through the Config fetched at the start.
            for( String key : pluginConfig.mGetItems().keySet() ) {
                sender.sendMessage( ChatColor.AQUA + "- " + ChatColor.GRAY + key );
            }

            return true;

        } else if(command.equalsIgnoreCase("kitadmin")){

            /*****************************
             /* KITADMIN COMMAND HANDLER */
             /***************************/

            if(args.length == 1){
                // Reload is the only one-argument subcommand; anything else falls to the help text
                // at the end.
                if(args[0].equalsIgnoreCase("reload")) {

                    /*
                     * RELOAD SUB-COMMAND HANDLING
                     */

                    if( !sender.hasPermission(AdvancedKits.admin_permission) && !sender.hasPermission(AdvancedKits.admin_permission_reload) ) {
                        // Either the general admin node or the reload node is enough.
                        sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_no_permission").tl() );
                        return true;
                    }

                    // The config is loaded before the kit set so the kits are rebuilt from the
                    // fresh files.
                    pluginConfig.load();
                    AdvancedKits.kits.load();

                    sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("kitadmin_reload").tl() );
                    // A spacer line made of a colour code alone, separating the reload message
                    // from the info banner.
                    sender.sendMessage( "§8");

                    sender.sendMessage( ChatColor.BLUE + "======================================");
                    sender.sendMessage( "§4");
                    sender.sendMessage( ChatColor.DARK_AQUA + "AdvancedKits Reloaded.");
                    sender.sendMessage( "§4");
                    sender.sendMessage( ChatColor.AQUA + "Plugin: " + ChatColor.GRAY + plugin.getDescription().getName() );
                    sender.sendMessage( ChatColor.AQUA + "Author(s): " + ChatColor.GRAY + plugin.getDescription().getAuthors() );
                    sender.sendMessage( ChatColor.AQUA + "Verion: " + ChatColor.GRAY + plugin.getDescription().getVersion() );
                    sender.sendMessage( ChatColor.AQUA + "Website: " + ChatColor.GRAY + plugin.getDescription().getWebsite() );
                    sender.sendMessage( "§4");
                    sender.sendMessage( ChatColor.BLUE + "======================================");

                    return true;
                }
            } else if(args.length == 2) {
                // Delete is the only two-argument subcommand.
                if(args[0].equalsIgnoreCase("delete")) {

                    /*
                     * DELETE SUB-COMMAND HANDLING
                     */

                    if(!sender.hasPermission(AdvancedKits.admin_permission) && !sender.hasPermission(AdvancedKits.admin_permission_delete)) {
                        // Either the general admin node or the delete node is enough.
                        sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_no_permission").tl() );
                        return true;
                    }

                    if(new Kits(args[1]).bValidKit()) {
                        // Setting the kit's path to null removes its whole section; the file is
                        // then saved and both config and kits reloaded, so the kit disappears from
                        // later lookups.
                        pluginConfig.fGetKits().set("Kits." + args[1], null);
                        pluginConfig.saveFiles();
                        pluginConfig.load();
                        AdvancedKits.kits.load();
                        sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("kitadmin_delete").tl() );
                    } else {
                        sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_kit_not_found").tl() );
                    }

                    return true;
                }
            } else if(args.length == 4){
                // Create and the next two subcommands all take a kit name and two more values.
                if(args[0].equalsIgnoreCase("create")) {

                    /*
                     * CREATE SUB-COMMAND HANDLING
                     */

                    if (!sender.hasPermission(AdvancedKits.admin_permission) && !sender.hasPermission(AdvancedKits.admin_permission_create)) {
                        // The permission check comes before the player check, so a console with
                        // permission gets the only-player message.
                        sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_no_permission").tl() );
                        return true;
                    }

                    if(!(sender instanceof Player)){
                        cantUse(sender);
                        return true;
                    }

                    String kitName = args[1];

                    // A name that already resolves to a kit is refused, so create does not
                    // overwrite an existing kit.
                    if( new Kits(kitName).bValidKit() ) {
                        sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_kit_create_exists").tl() );
                        return true;
                    }

                    Player player = (Player) sender;
                    Integer cost, delay;

                    try {
                        // Both numbers must parse as integers or nothing opens. Example:
                        // "/kitadmin create vip 500 24" gives cost 500 and delay 24; negative
                        // numbers parse as well, and a cost of -1 is what the buy path treats as
                        // unbuyable.
                        cost = Integer.valueOf(args[2]);
                        delay = Integer.valueOf(args[3]);
                    } catch (NumberFormatException e) {
                        player.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_kit_create_number").tl() );
                        return true;
                    }

                    // The kit name travels only in this title, after the language header and ": ".
                    Inventory inv = Bukkit.createInventory(null, 54, new Lang("panel_header_create").tl() + ": " + kitName); // Create chest window for the kit.
                    ItemStack createBlock = new ItemStack(Material.DIAMOND_BLOCK, 1);
                    ItemMeta imCreateBlock = createBlock.getItemMeta();
                    // The leading colour code tints the button name; the cost and delay reach the
                    // menu only as the lore lines below.
                    imCreateBlock.setDisplayName("§ACreate");
                    List<String> lore = new ArrayList<>();
                    lore.add( ChatColor.LIGHT_PURPLE + new Lang("panel_predefvalues").tl() );
                    lore.add( ChatColor.GRAY + "- Kit " + new Lang("panel_cost").tl() + ": " + ChatColor.GOLD + cost.toString() );
                    lore.add( ChatColor.GRAY + "- Kit " + new Lang("panel_delay").tl() + ": " + ChatColor.GOLD + delay.toString() );
                    imCreateBlock.setLore(lore);
                    createBlock.setItemMeta(imCreateBlock);

                    // getSize()-1 is slot 53, the bottom-right corner of the six-row chest.
                    inv.setItem( (inv.getSize()-1), createBlock);

                    // The name is added to the create-or-edit set before the menu opens.
                    AdvancedKits.sInCreateOrEdit.add(player.getName());
                    player.openInventory(inv);

                    return true;

                } else if(args[0].equalsIgnoreCase("setflag")) {

                    /*
                     * SETFLAG SUB-COMMAND HANDLING
                     */

                    if(!sender.hasPermission(AdvancedKits.admin_permission) && !sender.hasPermission(AdvancedKits.admin_permission_create)) {
                        // Setting flags uses the create permission node, not a separate one.
                        sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_no_permission").tl() );
                        return true;
                    }

                    // Unlike create, setflag works on an existing kit and accepts console senders
                    // except for the icon flag.
                    String kitName = args[1];

                    if(!new Kits(kitName).bValidKit()) {
                        sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_kit_not_found").tl() );
                        return true;
                    }

                    String flag_name = args[2];
                    String value = args[3];

                    // When getFlag returns null for the given name, the five flag names handled
                    // below are listed instead and nothing is changed.
                    if( pluginConfig.getFlag(flag_name) == null ) {
                        sender.sendMessage( pluginConfig.sGetPrefix() + " " + ChatColor.translateAlternateColorCodes('&', "&AHere are the available flags:") );
                        sender.sendMessage( ChatColor.GRAY + "- " + ChatColor.BLUE + "PermOnly" );
                        sender.sendMessage( ChatColor.GRAY + "- " + ChatColor.BLUE + "Visible" );
                        sender.sendMessage( ChatColor.GRAY + "- " + ChatColor.BLUE + "Icon" );
                        sender.sendMessage( ChatColor.GRAY + "- " + ChatColor.BLUE + "Delay" );
                        sender.sendMessage( ChatColor.GRAY + "- " + ChatColor.BLUE + "Cost" );
                        return true;
                    }

                    if( value == null) {
                        sender.sendMessage( pluginConfig.sGetPrefix() + " " + "&cWrong value!" );
                        return true;
                    }

                    // The kits file configuration is edited in place and written out by saveFiles
                    // below.
                    FileConfiguration pluginConfiguration = pluginConfig.fGetKits();

                    if(flag_name.equalsIgnoreCase("permonly")){
                        // Boolean.valueOf gives true only for "true" in any case, so "yes" is
                        // stored as "false"; the value is stored as a string, matching the string
                        // test in the kit menu.
                        pluginConfiguration.set("Kits." + kitName + ".Flags.permOnly", Boolean.valueOf(value).toString());
                    } else if(flag_name.equalsIgnoreCase("visible")){
                        // Same conversion as permOnly.
                        pluginConfiguration.set("Kits." + kitName + ".Flags.visible", Boolean.valueOf(value).toString());
                    } else if(flag_name.equalsIgnoreCase("icon")){
                        // The icon is copied from the item in hand, so it needs a player.
                        if(!(sender instanceof Player)){
                            cantUse(sender);
                            return true;
                        }

                        Player player = (Player) sender;
                        ItemStack isStack = player.getItemInHand();
                        ItemMeta imMeta;
                        String itemname = "none";

                        // With an empty hand the icon flag is left unchanged; otherwise the name
                        // defaults to "none" when the item has no display name.
                        if(isStack.getType() != Material.AIR){
                            imMeta = isStack.getItemMeta();

                            if(imMeta.hasDisplayName())
                                itemname = imMeta.getDisplayName();

                        // The item's type, name, lore, amount, durability and enchantments are
                        // packed into one string by convertToString.
                        pluginConfiguration.set("Kits." + kitName + ".Flags.icon", Kits.convertToString(isStack.getType(), itemname, imMeta.getLore(), isStack.getAmount(), isStack.getDurability(), isStack.getEnchantments()));
                        }
                    }  else if(flag_name.equalsIgnoreCase("delay")){
                        try {
                            // Stored as an Integer; a value that fails to parse returns before
                            // anything is saved.
                            pluginConfiguration.set("Kits." + kitName + ".Flags.delay", Integer.valueOf(value));
                        } catch (NumberFormatException e) {
                            sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_kit_create_number").tl() );
                            return true;
                        }
                    } else if(flag_name.equalsIgnoreCase("cost")){
                        try {
                            // Same parsing and early return as delay.
                            pluginConfiguration.set("Kits." + kitName + ".Flags.cost", Integer.valueOf(value));
                        } catch (NumberFormatException e) {
                            sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_kit_create_number").tl() );
                            return true;
                        }
                    }

                    // The success message echoes the flag name and value as typed.
                    sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("kitadmin_setflag_success", flag_name, value).tl() );

                    // Save first, then reload config and kits so later lookups read the new flag.
                    pluginConfig.saveFiles();
                    pluginConfig.load();
                    AdvancedKits.kits.load();
                    return true;

                } else if(args[0].equalsIgnoreCase("edit")) {

                    /*
                     * EDIT SUB-COMMAND HANDLING
                     */

                    if(!sender.hasPermission(AdvancedKits.admin_permission) && !sender.hasPermission(AdvancedKits.admin_permission_edit)) {
                        // Either the general admin node or the edit node is enough.
                        sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_no_permission").tl() );
                        return true;
                    }

                    if(!(sender instanceof Player)){
                        cantUse(sender);
                        return true;
                    }

                    String kitName = args[1];
                    // Unlike create, editing needs the kit to exist already.
                    Kits kits = new Kits(kitName);

                    if(!kits.bValidKit()) {
                        sender.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_kit_not_found").tl() );
                        return true;
                    }

                    Player player = (Player) sender;
                    Integer cost, delay;

                    try {
                        // Cost and delay come from the command, not from the kit's stored flags,
                        // and are parsed as in create.
                        cost = Integer.valueOf(args[2]);
                        delay = Integer.valueOf(args[3]);
                    } catch (NumberFormatException e) {
                        player.sendMessage( pluginConfig.sGetPrefix() + " " + new Lang("error_kit_create_number").tl() );
                        return true;
                    }

                    Inventory inv = Bukkit.createInventory(null, 54, new Lang("panel_header_edit").tl() + ": " + kitName); // Create chest window for the kit.
                    // An iron block named Edit takes the last slot, in the same place as the
                    // create button.
                    ItemStack createBlock = new ItemStack(Material.IRON_BLOCK, 1);
                    ItemMeta imCreateBlock = createBlock.getItemMeta();
                    imCreateBlock.setDisplayName("§AEdit");
                    List<String> lore = new ArrayList<>();
                    lore.add( ChatColor.LIGHT_PURPLE + new Lang("panel_predefvalues").tl() );
                    lore.add( ChatColor.GRAY + "- Kit " + new Lang("panel_cost").tl() + ": " + ChatColor.GOLD + cost.toString() );
                    lore.add( ChatColor.GRAY + "- Kit " + new Lang("panel_delay").tl() + ": " + ChatColor.GOLD + delay.toString() );
                    imCreateBlock.setLore(lore);
                    createBlock.setItemMeta(imCreateBlock);
                    inv.setItem( (inv.getSize()-1), createBlock);

                    // The kit's current items are added after the button is placed.
                    kits.addKitItems(inv);

                    // Same create-or-edit set as create, added before the menu opens.
                    AdvancedKits.sInCreateOrEdit.add(player.getName());
                    player.openInventory(inv);

                    return true;
                }
            }
        } else {
            // Unknown command names return false.
            return false;
        }

        // Reached by every kitadmin argument shape that no subcommand matched.
        helpMessage(sender);
        return true;
    }

    /**
     * Prints usage lines framed by banner lines; the admin lines are shown only to senders with
     * some admin node.
     */
    private void helpMessage(CommandSender sender) {
        sender.sendMessage( ChatColor.BLUE + "======================================");
        sender.sendMessage( "§4");

        // Any of these four nodes shows the admin lines; the reload node alone does not.
        if(sender.hasPermission(AdvancedKits.admin_permission) || sender.hasPermission(AdvancedKits.admin_permission_create) ||
           sender.hasPermission(AdvancedKits.admin_permission_edit) || sender.hasPermission(AdvancedKits.admin_permission_delete)) {
            sender.sendMessage(ChatColor.AQUA + "/kitadmin create <String:kitName> <Integer:Cost> <Integer:Delay(in hours)> " + ChatColor.GRAY + " - Creates a kit with the given datas.");
            sender.sendMessage(ChatColor.AQUA + "/kitadmin edit <String:kitName> <Integer:Cost> <Integer:Delay(in hours)> " + ChatColor.GRAY + " - Edit a kit.");
            sender.sendMessage(ChatColor.AQUA + "/kitadmin delete <String:kitName> " + ChatColor.GRAY + " - Delete a kit.");
            sender.sendMessage(ChatColor.AQUA + "/kitadmin setflag <String:kitName> <Flag:flag> <value>" + ChatColor.GRAY + " - Set a flag for a kit.");
        }

        // The player lines are shown to every sender.
        sender.sendMessage( ChatColor.AQUA + "/kit info" + ChatColor.GRAY + " - List plugin information.");
        sender.sendMessage( ChatColor.AQUA + "/kits" + ChatColor.GRAY + " - List of the kits.");
        sender.sendMessage( ChatColor.AQUA + "/kit list" + ChatColor.GRAY + " - List of the kits.");
        sender.sendMessage( ChatColor.AQUA + "/kit use <String:kitName>" + ChatColor.GRAY + " - Use a kit.");
        sender.sendMessage( ChatColor.AQUA + "/kit buy <String:kitName>" + ChatColor.GRAY + " - Buy a kit.");
        sender.sendMessage( ChatColor.AQUA + "/kit" + ChatColor.GRAY + " - Open up the GUI.");
        sender.sendMessage( "§4");
        sender.sendMessage( ChatColor.BLUE + "======================================");
    }

    /**
     * Sends the only-player error with the prefix, used wherever a command needs a player
     * inventory.
     */
    private void cantUse(CommandSender sender) {
        sender.sendMessage( new Kits().getConfig().sGetPrefix() + " " + new Lang("error_only_player").tl() );
    }
}
