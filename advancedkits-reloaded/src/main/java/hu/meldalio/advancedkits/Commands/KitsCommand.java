/*
 * Handles the /kits command, which prints the same header and kit-name list as /kit list.
 * Arguments are checked before permission, so any argument, even from a sender without
 * advancedkits.kit, gets the help text and returns true. With no arguments, the sender must hold
 * advancedkits.kit. The names are then the keys of Kits.mGetItems(), one message each, in map
 * order.
 */
package hu.meldalio.advancedkits.Commands;

import hu.meldalio.advancedkits.KitManager.Config;
import hu.meldalio.advancedkits.KitManager.Kits;
import hu.meldalio.advancedkits.Phrases;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class KitsCommand implements CommandExecutor {

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Returns false only for a different command name, so Bukkit may then show its own usage
        // text.
        if (cmd.getName().equalsIgnoreCase("kits")) {
            if (args.length != 0) {
                helpMessage(sender);
                return true;
            }
            // Uses the same node as /kit, so the two listing commands have the same access.
            if (!(sender.hasPermission("advancedkits.kit"))) {
                sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("error_no_permission"));
                return true;
            }
            sender.sendMessage(Config.getChatPrefix() + " " + Phrases.phrase("kitlist"));

            // Lists every kit key with no check of the VISIBLE flag, unlike the /kit menu. An
            // empty map prints only the header.
            for (String key : Kits.mGetItems().keySet()) {
                sender.sendMessage(ChatColor.AQUA + "- " + ChatColor.GRAY +  key);
            }
            return true;
        }
        return false;
    }
    /**
     * Sends text matching the help in KitCommand, and also hides the /kitadmin lines unless the
     * sender holds one of the four admin nodes.
     */
    private void helpMessage(CommandSender sender){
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
}
