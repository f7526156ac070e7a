/*
 * Runs the kit panels, a chest-style menu where players look at, buy and claim kits, and the
 * editor where admins save a kit from the contents of an inventory. onInventoryClickEvent chooses
 * its path by whether the clicker's name is in AdvancedKits.sInView (kit panel) or
 * AdvancedKits.sInCreateOrEdit (editor). onInventoryCloseEvent removes the name from both when any
 * inventory closes. Clicked items are matched by display name against translated labels from Lang,
 * and a kit's detail panel is titled with the kit name so that later buy or use clicks can read it
 * back. getCircle supplies the points for the claim animation.
 */
package hu.meldalio.advancedkits;

import hu.meldalio.advancedkits.KitManager.Config;
import hu.meldalio.advancedkits.KitManager.Kits;
import hu.meldalio.advancedkits.ParticleEffects.ParticleEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.Configuration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class InventoryManager implements Listener
{

    /**
     * Returns five points for each of amount angles spaced evenly around center, at heights 0,
     * 0.5, 1, 1.5 and 2 above it, so it gives 5 * amount locations. For radius 1 and amount 20 the
     * step is 18 degrees, and i = 5 gives x = center.x and z = center.z + 1. An amount of 0 or
     * less gives an empty list.
     */
    public static ArrayList<Location> getCircle(Location center, double radius,
            int amount)
    {
        World world = center.getWorld();
        // With amount 0 this double division yields Infinity, not an exception, and the loop then
        // never runs.
        double increment = (2 * Math.PI) / amount;
        ArrayList<Location> locations = new ArrayList<>();
        for (int i = 0; i < amount; i++)
        {
            double angle = i * increment;
            double x = center.getX() + (radius * Math.cos(angle));
            double z = center.getZ() + (radius * Math.sin(angle));
            locations.add(new Location(world, x, center.getY(), z));
            locations.add(new Location(world, x, center.getY() + 0.5, z));
            locations.add(new Location(world, x, center.getY() + 1, z));
            locations.add(new Location(world, x, center.getY() + 1.5, z));
            locations.add(new Location(world, x, center.getY() + 2, z));
        }
        return locations;
    }

    @EventHandler
    public void onInventoryClickEvent(InventoryClickEvent event)
    {
        // Only players are handled, because the code below sends messages and reads permissions,
        // balance and the player's own inventory.
        if (event.getWhoClicked() instanceof Player)
        {
            Player player = (Player) event.getWhoClicked();
            Config config = new Kits().getConfig();
            // kits is used only to reload kit data after the editor saves.
            Kits kits = new Kits().getKits();
            // A name in sInView means the clicker has the kit list or a kit's detail panel open.
            // Every click there is a selection, never a normal item move.
            if (AdvancedKits.sInView.contains(player.getName()))
            {
                Inventory inv = event.getInventory();
                ItemStack item = event.getCurrentItem();
                // Empty slots and air are ignored, so the click goes through without being
                // cancelled.
                if (item != null && item.getType() != Material.AIR)
                {
                    ItemMeta iMeta = item.getItemMeta();
                    String iName = ((iMeta.hasDisplayName()) ? iMeta.getDisplayName() : "Unknown kit");
                    // Labels are matched case-insensitively by substring. Buy is tested first,
                    // then use, then back, and anything else is taken as a kit name.
                    if (iName.toUpperCase().contains(new Lang("panel_buy").tl().toUpperCase()))
                    {
                        if (!config.bUseEconomy())
                        {
                            player.sendMessage(config.sGetPrefix() + " " + new Lang("error_kitbuy_economy_disabled").tl());
                            // Each early return clears the clicked slot and leaves the panel open,
                            // without cancelling the event.
                            event.setCurrentItem(null);
                            return;
                        }
                        // The detail panel built in the fallback branch is titled with the kit
                        // name, so the title identifies the kit being bought.
                        String kitName = inv.getTitle();
                        Kits kit = new Kits(kitName);

                        if (config.lGetUnlocked(player.getName()).contains(kitName))
                        {
                            player.sendMessage(config.sGetPrefix() + " " + new Lang("error_kitbuy_bought_already").tl());
                            event.setCurrentItem(null);
                            return;
                        }

                        // Lacking the permission blocks the purchase only when the kit is flagged
                        // permission-only.
                        if (!player.hasPermission(AdvancedKits.kit_use_permission.replace("[kitname]", kitName)) && kit.bPermOnly())
                        {
                            player.sendMessage(config.sGetPrefix() + " " + new Lang("error_no_permission").tl());
                            event.setCurrentItem(null);
                            return;
                        }

                        // The balance is cast to int, so the fraction is dropped. A balance of
                        // 150.7 against a cost of 100 becomes 150, which passes, and 100 is
                        // withdrawn.
                        Integer iBalance = (int) AdvancedKits.econ.getBalance(Bukkit.getOfflinePlayer(player.getUniqueId()));
                        Integer iCost = kit.iKitCost();

                        // A cost of -1 marks a kit that cannot be bought at all.
                        if (iCost == -1)
                        {
                            player.sendMessage(config.sGetPrefix() + " " + new Lang("panel_unbuyable").tl());
                        }
                        else if (iBalance >= iCost)
                        {
                            // The unlock is recorded before the money is withdrawn.
                            config.addUnlocked(player.getName(), kitName);
                            AdvancedKits.econ.withdrawPlayer(Bukkit.getOfflinePlayer(player.getUniqueId()), iCost);
                            player.sendMessage(config.sGetPrefix() + " " + new Lang("kitbuy_success_message", kitName).tl());
                            player.sendMessage(config.sGetPrefix() + " " + new Lang("kitbuy_success_message2").tl());
                        }
                        else
                        {
                            player.sendMessage(config.sGetPrefix() + " " + new Lang("error_kitbuy_not_enough_money").tl());
                        }
                        // Every purchase attempt that gets this far, whether it succeeds or fails,
                        // cancels the click and closes the panel.
                        event.setCancelled(true);
                        player.closeInventory();
                    }
                    else if (iName.toUpperCase().contains(new Lang("panel_use").tl().toUpperCase()))
                    {
                        String kitName = inv.getTitle();
                        Kits kit = new Kits(kitName);

                        if (!player.hasPermission(AdvancedKits.kit_use_permission.replace("[kitname]", kitName)) && kit.bPermOnly())
                        {
                            player.sendMessage(config.sGetPrefix() + " " + new Lang("error_no_permission").tl());
                            event.setCurrentItem(null);
                            return;
                        }

                        // An invalid kit, or one not unlocked under isKitUnlocked, is refused with
                        // the same no-permission message.
                        if (!kit.bValidKit() || !isKitUnlocked(player, config, kit, kitName))
                        {
                            player.sendMessage(config.sGetPrefix() + " " + new Lang("error_no_permission").tl());
                            event.setCancelled(true);
                            player.closeInventory();
                            return;
                        }

                        // A true result lets the player claim the kit now. Otherwise the remaining
                        // wait from sGetCooldown is shown.
                        if (config.bCheckCooldown(player, kitName))
                        {
                            if (config.bUseAnimation())
                            {
                                Location currLocation = player.getLocation();
                                // Radius 1 with 20 angles gives 100 spark positions: a ring of
                                // columns 2 blocks high around the player.
                                List<Location> blocks = getCircle(currLocation, 1, 20);
                                for (Location location : blocks)
                                {
                                    ParticleEffect.FIREWORKS_SPARK.display(0, 0, 0, 0, 1, location, player);
                                }
                            }
                            kit.addKitItems(player.getInventory());
                            // The cooldown restarts from this claim, using the kit's delay, which
                            // the info lore labels in hours.
                            config.setCooldown(player, kit.iKitDelay(), kitName);
                            player.sendMessage(config.sGetPrefix() + " " + new Lang("kituse_success").tl());
                        }
                        else
                        {
                            player.sendMessage(config.sGetPrefix() + " " + new Lang("kituse_wait", config.sGetCooldown(player, kitName)).tl());
                        }
                        event.setCancelled(true);
                        player.closeInventory();
                    }
                    else if (iName.toUpperCase().contains(new Lang("panel_back").tl().toUpperCase()))
                    {
                        event.setCancelled(true);
                        player.closeInventory();
                        // The back button closes the detail panel and runs the kit command as the
                        // player.
                        Bukkit.dispatchCommand(player, "kit");
                    }
                    else
                    {
                        // The clicked item's display name is taken as a kit name. Items that do
                        // not name a valid kit are only cancelled.
                        Kits kit = new Kits(iName);
                        if (kit.bValidKit())
                        {
                            // Closing fires onInventoryCloseEvent, which removes the name from
                            // sInView. That is why the name is added again after the new panel
                            // opens.
                            player.closeInventory();
                            // The detail panel has 54 slots, six rows, and the control items go in
                            // the bottom row: back at 45, info at 49, buy at 52 and use at 53.
                            Inventory inventory = Bukkit.createInventory(null, 54, iName);
                            kit.addKitItems(inventory);

                            // This repeats the four unlock rules of isKitUnlocked, negated. A
                            // locked kit gets a buy button, but only when economy is on. An
                            // unlocked kit gets a use button instead.
                            if (!config.lGetUnlocked(player.getName()).contains(iName) && !(kit.iKitCost() == -1 && player.hasPermission(AdvancedKits.kit_use_permission.replace("[kitname]", iName))) && !(kit.iKitCost() == 0 && new Kits(iName).bPermOnly() && player.hasPermission(AdvancedKits.kit_use_permission.replace("[kitname]", iName))) && !(kit.iKitCost() == 0 && !kit.bPermOnly()))
                            {
                                if (config.bUseEconomy())
                                {
                                    ItemStack buyBlock = new ItemStack(Material.REDSTONE_BLOCK, 1);
                                    ItemMeta imBuyBlock = buyBlock.getItemMeta();
                                    imBuyBlock.setDisplayName("§A" + new Lang("panel_buy").tl());
                                    buyBlock.setItemMeta(imBuyBlock);
                                    inventory.setItem(inventory.getSize() - 2, buyBlock);
                                }
                            }
                            else
                            {
                                ItemStack useBlock = new ItemStack(Material.EMERALD_BLOCK, 1);
                                ItemMeta imUseBlock = useBlock.getItemMeta();
                                imUseBlock.setDisplayName("§6" + new Lang("panel_use").tl());
                                useBlock.setItemMeta(imUseBlock);
                                inventory.setItem(inventory.getSize() - 1, useBlock);
                            }
                            ItemStack backButton = new ItemStack(Material.PAPER, 1);
                            ItemMeta imBackButton = backButton.getItemMeta();
                            imBackButton.setDisplayName("§A" + new Lang("panel_back").tl());
                            backButton.setItemMeta(imBackButton);
                            inventory.setItem(inventory.getSize() - 9, backButton);

                            ItemStack infoBlock = new ItemStack(Material.ENCHANTED_BOOK, 1);
                            ItemMeta imInfoBlock = infoBlock.getItemMeta();
                            imInfoBlock.setDisplayName("§A" + new Lang("panel_info").tl());
                            List<String> lore = new ArrayList<>();
                            // A cost of 0 shows as free and -1 as unbuyable. Any other value is
                            // shown as the number.
                            lore.add("§7- " + new Lang("panel_cost").tl() + ": §6" + ((kit.iKitCost() == 0) ? new Lang("panel_free").tl() : ((kit.iKitCost() == -1) ? new Lang("panel_unbuyable").tl() : kit.iKitCost())));
                            lore.add("§7- " + new Lang("panel_delay").tl() + ":§6 " + kit.iKitDelay() + " " + new Lang("panel_hours").tl());
                            lore.add("§7- " + new Lang("panel_permneed").tl() + ":§6 " + kit.bPermOnly());
                            // A line in the black color code acts as a spacer before the locked or
                            // unlocked status line.
                            lore.add("§0");
                            if (!config.lGetUnlocked(player.getName()).contains(iName) && !(kit.iKitCost() == -1 && player.hasPermission(AdvancedKits.kit_use_permission.replace("[kitname]", iName))) && !(kit.iKitCost() == 0 && kit.bPermOnly() && player.hasPermission(AdvancedKits.kit_use_permission.replace("[kitname]", iName))) && !(kit.iKitCost() == 0 && !kit.bPermOnly()))
                            {
                                lore.add("§4§L" + new Lang("panel_locked").tl());
                            }
                            else
                            {
                                lore.add("§A§L" + new Lang("panel_unlocked").tl());
                            }
                            imInfoBlock.setLore(lore);
                            infoBlock.setItemMeta(imInfoBlock);
                            inventory.setItem(inventory.getSize() - 5, infoBlock);

                            player.openInventory(inventory);
                            // The name is registered after openInventory so that clicks in the new
                            // panel take the sInView path.
                            AdvancedKits.sInView.add(player.getName());
                        }
                        event.setCancelled(true);
                    }
                }
            }
            else if (AdvancedKits.sInCreateOrEdit.contains(event.getWhoClicked().getName()))
            {
                Inventory inv = event.getInventory();
                ItemStack item = event.getCurrentItem();
                if (item != null && item.getType() != Material.AIR)
                {
                    ItemMeta iMeta = item.getItemMeta();
                    String iName = ((iMeta.hasDisplayName()) ? iMeta.getDisplayName() : "Unknown itemname");
                    // This matches any display name containing CREATE, but the loop below takes
                    // cost and delay only from an item named exactly §ACreate.
                    if (iName.toUpperCase().contains("CREATE"))
                    {
                        // The text after the first ": " in the title is the kit name. A title
                        // without ": " throws ArrayIndexOutOfBoundsException here.
                        String name = event.getInventory().getTitle().split(": ")[1];
                        List<String> list = new ArrayList<>();
                        // Cost and delay stay 0 if no control item is found.
                        Integer cost = 0;
                        Integer delay = 0;
                        String itemname = "none";
                        for (ItemStack i : inv.getContents())
                        {
                            if (i != null)
                            {
                                if (i.getItemMeta().hasDisplayName() && "§ACreate".equals(i.getItemMeta().getDisplayName()))
                                {
                                    // The control item's second and third lore lines hold the cost
                                    // and delay after ": ". Color codes are stripped before
                                    // parsing, so a line reading Cost: 100 gives 100. A value that
                                    // is not a number throws NumberFormatException.
                                    cost = Integer.valueOf(ChatColor.stripColor(i.getItemMeta().getLore().get(1).split(": ")[1]));
                                    delay = Integer.valueOf(ChatColor.stripColor(i.getItemMeta().getLore().get(2).split(": ")[1]));
                                }
                                else
                                {
                                    ItemMeta itemMeta = i.getItemMeta();
                                    if (itemMeta.hasDisplayName())
                                    {
                                        // The display name is serialized with the item, and "none"
                                        // stands for an item without one.
                                        itemname = itemMeta.getDisplayName();
                                    }
                                    Material id = i.getType();
                                    Integer amount = i.getAmount();
                                    short data = i.getDurability();
                                    List<String> lore = itemMeta.getLore();
                                    Map<Enchantment, Integer> enchantment = itemMeta.getEnchants();
                                    list.add(Kits.convertToString(id, itemname, lore, amount, data, enchantment));
                                    // The name is reset so that it cannot carry over to the next
                                    // unnamed item.
                                    itemname = "none";
                                }
                            }
                        }

                        Configuration configuration = config.fGetKits();
                        // The kit's items and flags are written to the kits configuration under
                        // Kits.<name>, replacing any earlier values at those keys.
                        configuration.set("Kits." + name + ".Items", list);
                        configuration.set("Kits." + name + ".Flags.cost", cost);
                        configuration.set("Kits." + name + ".Flags.delay", delay);
                        player.sendMessage(config.sGetPrefix() + " " + new Lang("kitadmin_create").tl());

                        // The files are saved first and then reloaded, so the config and kit data
                        // in memory pick up the new kit.
                        config.saveFiles();
                        config.load();
                        kits.load();

                        // Cancelling keeps the create button in the editor, and closing ends the
                        // edit, which also clears sInCreateOrEdit.
                        event.setCancelled(true);
                        player.closeInventory();
                    }
                    else if (iName.toUpperCase().contains("EDIT"))
                    {
                        String name = event.getInventory().getTitle().split(": ")[1];
                        List<String> list = new ArrayList<>();
                        Integer cost = 0;
                        Integer delay = 0;
                        String itemname = "none";
                        for (ItemStack i : inv.getContents())
                        {
                            if (i != null)
                            {
                                if (i.getItemMeta().hasDisplayName() && "§AEdit".equals(i.getItemMeta().getDisplayName()))
                                {
                                    cost = Integer.valueOf(ChatColor.stripColor(i.getItemMeta().getLore().get(1).split(": ")[1]));
                                    delay = Integer.valueOf(ChatColor.stripColor(i.getItemMeta().getLore().get(2).split(": ")[1]));
                                }
                                else
                                {
                                    ItemMeta itemMeta = i.getItemMeta();
                                    if (itemMeta.hasDisplayName())
                                    {
                                        itemname = itemMeta.getDisplayName();
                                    }
                                    list.add(Kits.convertToString(i.getType(), itemname, itemMeta.getLore(), i.getAmount(), i.getDurability(), i.getEnchantments()));
                                    itemname = "none";
                                }
                            }
                        }

                        Configuration configuration = config.fGetKits();
                        configuration.set("Kits." + name + ".Items", list);
                        configuration.set("Kits." + name + ".Flags.cost", cost);
                        configuration.set("Kits." + name + ".Flags.delay", delay);
                        player.sendMessage(config.sGetPrefix() + " " + new Lang("kitadmin_edit").tl());

                        config.saveFiles();
                        config.load();
                        kits.load();

                        event.setCancelled(true);
                        player.closeInventory();
                    }
                }
            }
        }
    }

    /**
     * A kit counts as unlocked if any one of four rules holds: the player has bought it; it is
     * unbuyable (cost -1) and the player holds its permission; it is free and permission-only and
     * the player holds the permission; or it is free and not permission-only, which opens it to
     * everyone. A kit costing 50 that has not been bought stays locked even with the permission.
     */
    private static boolean isKitUnlocked(Player player, Config config, Kits kit, String kitName)
    {
        boolean hasPerm = player.hasPermission(AdvancedKits.kit_use_permission.replace("[kitname]", kitName));
        return config.lGetUnlocked(player.getName()).contains(kitName)
                || (kit.iKitCost() == -1 && hasPerm)
                || (kit.iKitCost() == 0 && kit.bPermOnly() && hasPerm)
                || (kit.iKitCost() == 0 && !kit.bPermOnly());
    }

    @EventHandler
    public void onInventoryCloseEvent(InventoryCloseEvent event)
    {
        // Any inventory close clears both flags, so later clicks in other inventories are not
        // handled as panel or editor clicks.
        if (AdvancedKits.sInView.contains(event.getPlayer().getName()))
        {
            AdvancedKits.sInView.remove(event.getPlayer().getName());
        }
        if (AdvancedKits.sInCreateOrEdit.contains(event.getPlayer().getName()))
        {
            AdvancedKits.sInCreateOrEdit.remove(event.getPlayer().getName());
        }
    }

}
