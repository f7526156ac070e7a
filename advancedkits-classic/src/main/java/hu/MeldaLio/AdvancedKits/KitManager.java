/*
 * Converts kits between a space-separated text line and Bukkit ItemStacks, loads kit definitions
 * from the kits configuration into the shared item, cost and delay maps held statically in
 * AdvancedKits, and serves lookups and inventory filling for the kit named in kitName.
 * convertToString writes the line format that convertToItemStack reads back, with enchantment
 * names going out through enchNameToFriendlyName and coming back through getEnchant. loadKits must
 * have filled the maps before any getter returns data, because each one first asks validKit
 * whether kitItems holds the name. The maps are shared, so a reload changes what every instance
 * sees.
 */
package hu.MeldaLio.AdvancedKits;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.configuration.Configuration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class KitManager {

    /**
     * Resolved once from the class loader that loaded this class; loadKits uses it as a guard and
     * for its log lines.
     */
    private static final Plugin plugin = JavaPlugin.getProvidingPlugin(KitManager.class);
    private Player player;
    /**
     * Key into the three AdvancedKits maps for every getter; the empty constructor leaves it
     * unset, which suits only loadKits, convertToItemStack and the static helpers.
     */
    private String kitName;

    /**
     * Create an empty object.
     */
    public KitManager() {
    }

    /**
     * Creates an object.
     *
     * @param kitName   Name of the kit.
     */
    public KitManager(String kitName) {
        this.kitName = kitName;
    }

    /**
     * Creates an object.
     *
     * @param player    The player instance.
     * @param kitName   Name of the kit.
     */
    @SuppressWarnings("unused")
    public KitManager(Player player, String kitName) {
        this.player = player;
        this.kitName = kitName;
    }

    /**
     * Builds the fields id, data, amount, name, lore and an optional sixth enchantment field,
     * separated by single spaces, so that convertToItemStack can split them again. For example, id
     * 276, data 0, amount 1, name "§bIron Blade", lore ["Sharp edge"] and DAMAGE_ALL at level 5
     * give "276 0 1 &bIron_Blade Sharp_edge sharpness:5".
     */
    public static String convertToString(Integer id, String itemname, List<String> lore, Integer amount, short data, Map<Enchantment, Integer> enchants) {
        StringBuilder strl = new StringBuilder();
        strl.append(id).append(" ");
        strl.append(data).append(" ");
        strl.append(amount).append(" ");
        // Spaces inside the name must become underscores, or the split on " " would shift every
        // later field; § becomes & so the reader can translate colour codes back.
        strl.append(itemname.replace(" ", "_").replace("§", "&")).append(" ");
        int i = 1;
        if (lore != null && !lore.isEmpty()) {
            // Lore entries are joined with ';' and there is no trailing separator after the last
            // one. A null or empty lore is written as "none".
            if (lore.size() != 1) {
                for (String s : lore) {
                    if (i != lore.size())
                        strl.append(s.replace(" ", "_").replace("§", "&")).append(";");
                    else
                        strl.append(s.replace(" ", "_").replace("§", "&"));
                    i++;
                }
            } else {
                for (String s : lore) {
                    strl.append(s.replace(" ", "_").replace("§", "&"));
                }
            }
        } else
            strl.append("none");
        // An empty map appends nothing, leaving a five-field line, which convertToItemStack reads
        // as an item without enchantments.
        Set<Map.Entry<Enchantment, Integer>> entries = enchants.entrySet();
        Integer entrysize = 1;
        for (Map.Entry<Enchantment, Integer> e : entries) {
            Enchantment ench = e.getKey();
            String lvl = e.getValue().toString();
            String enchName = enchNameToFriendlyName(ench.getName());
            // Underscored forms such as "fire_protection" are exactly the strings getEnchant
            // compares against, so the name survives the round trip.
            enchName = enchName.replaceAll(" ", "_");
            // Only the first entry gets the leading space and each entry but the last gets a
            // trailing comma. One entry gives " sharpness:5", two give "
            // sharpness:5,unbreaking:3", and three give " a:1,b:2,c:3"; the order follows the
            // map's own iteration.
            if (entries.size() == 1)
                strl.append(" ").append(enchName).append(":").append(lvl);
            else if (entrysize == 1)
                strl.append(" ").append(enchName).append(":").append(lvl).append(",");
            else if (entrysize.equals(entries.size()))
                strl.append(enchName).append(":").append(lvl);
            else {
                strl.append(enchName).append(":").append(lvl).append(",");
            }
            entrysize++;
        }
        return strl.toString();
    }

    /**
     * Maps a Bukkit enchantment name to a lower-case display name. Any name not listed is returned
     * as it is, which getEnchant reads back.
     */
    public static String enchNameToFriendlyName(String enchName) {
        if (enchName.equals("PROTECTION_ENVIRONMENTAL")) {
            return "protection";
        } else if (enchName.equals("PROTECTION_FIRE")) {
            return "fire protection";
        } else if (enchName.equals("PROTECTION_FALL")) {
            return "fall protection";
        } else if (enchName.equals("PROTECTION_EXPLOSIONS")) {
            return "blast protection";
        } else if (enchName.equals("PROTECTION_PROJECTILE")) {
            return "projectile protection";
        } else if (enchName.equals("OXYGEN")) {
            return "respiration";
        } else if (enchName.equals("WATER_WORKER")) {
            return "aqua affinity";
        } else if (enchName.equals("THORNS")) {
            return "thorns";
        } else if (enchName.equals("DAMAGE_ALL")) {
            return "sharpness";
        } else if (enchName.equals("DAMAGE_UNDEAD")) {
            return "smite";
        } else if (enchName.equals("DAMAGE_ARTHROPODS")) {
            return "bane of arthropods";
        } else if (enchName.equals("KNOCKBACK")) {
            return "knockback";
        } else if (enchName.equals("FIRE_ASPECT")) {
            return "fire aspect";
        } else if (enchName.equals("LOOT_BONUS_MOBS")) {
            return "looting";
        } else if (enchName.equals("DIG_SPEED")) {
            return "efficiency";
        } else if (enchName.equals("SILK_TOUCH")) {
            return "silk touch";
        } else if (enchName.equals("DURABILITY")) {
            return "unbreaking";
        } else if (enchName.equals("ARROW_DAMAGE")) {
            return "power";
        } else if (enchName.equals("ARROW_KNOCKBACK")) {
            return "punch";
        } else if (enchName.equals("ARROW_FIRE")) {
            return "fire";
        } else if (enchName.equals("ARROW_INFINITE")) {
            return "infinity";
        } else if (enchName.equals("LUCK")) {
            return "luck of the sea";
        } else if (enchName.equals("LURE")) {
            return "lure";
        } else
            return enchName;
    }

    /**
     * Load the kits from the kits configuration into the maps.
     */
    public void loadKits() {

        // START - Open the kits file and loop through the kits generating new kit ItemStacks.
        if (plugin != null) {
            Configuration config = Config.kits;
            if (config == null)
                return;
            // Without a "Kits" section the maps are not cleared, so kits from an earlier load stay
            // available.
            if (config.contains("Kits")) {
                // The three maps are emptied together before the rebuild, so kits removed from the
                // file disappear and cost and delay stay keyed by the same names as the items.
                AdvancedKits.kitItems.clear();
                AdvancedKits.kitCost.clear();
                AdvancedKits.kitDelay.clear();
                for (String s : config.getConfigurationSection("Kits").getKeys(false)) {
                    final String p = "Kits." + s + ".";
                    if (!AdvancedKits.kitItems.containsKey(s)) {
                        if (config.getList(p + "Items") != null) {
                            AdvancedKits.kitItems.put(s, convertToItemStack(config.getList(p + "Items")));
                            // A price is stored only when economy is on and Cost is set; otherwise
                            // -1 is stored, which addKitItems shows with the unbuyable text.
                            if (config.getString(p + "Cost") != null && Config.use_economy) {
                                AdvancedKits.kitCost.put(s, config.getInt(p + "Cost"));
                            } else {
                                AdvancedKits.kitCost.put(s, -1); // -1 means that this kit is not buyable.
                            }
                            if (config.getString(p + "Delay") != null) {
                                AdvancedKits.kitDelay.put(s, config.getInt(p + "Delay"));
                            } else {
                                // A delay of 0 is what addKitItems shows with the "none" text.
                                AdvancedKits.kitDelay.put(s, 0);
                            }
                        } else {
                            // A kit without an Items list gets no entry in any map, so validKit is
                            // false for it and the getters return null.
                            plugin.getLogger().warning("Error when trying to load '" + s + "'.");
                            plugin.getLogger().warning("- No items found.");
                        }
                    }
                }
                plugin.getLogger().info(AdvancedKits.kitItems.size() + " kit(s) loaded.");
            }
        }
        // END - Open the kits file and loop through the kits generating new kit ItemStacks.
    }

    /**
     * Converts the <kit> string to a list of ItemStacks.
     *
     * @param list List to convert to ItemStack.
     * @return Kit list in ItemStack form.
     */
    public List<ItemStack> convertToItemStack(List<?> list) {

        List<ItemStack> itemStacks = new ArrayList<ItemStack>();
        ListIterator<?> it = list.listIterator();
        if (it.hasNext()) {

            while (it.hasNext()) {
                // Needs at least five fields; a shorter line or a non-numeric id, data or amount
                // throws, and neither this method nor loadKits catches it.
                String[] item = it.next().toString().split(" ");

                short meta = 0;
                if (!item[1].equalsIgnoreCase("none")) {
                    // The cast keeps only the low 16 bits, so 70000 becomes 4464.
                    meta = (short) Integer.parseInt(item[1]);
                }

                int id = Integer.parseInt(item[0]);
                int amount = Integer.parseInt(item[2]);
                ItemStack stack = new ItemStack(id, amount, meta);
                ItemMeta itemMeta = stack.getItemMeta();

                if (!item[3].equalsIgnoreCase("none")) {
                    // Colour codes are translated first and underscores turned into spaces second,
                    // so "&bIron_Blade" becomes "§bIron Blade". A stored underscore can never
                    // survive as an underscore.
                    itemMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', item[3]).replace("_", " "));
                }
                if (!item[4].equalsIgnoreCase("none")) {
                    ArrayList<String> lores = new ArrayList<String>();
                    // Each ';'-separated part becomes one lore line, and "none" leaves the lore
                    // untouched.
                    for (String lore : item[4].split(";")) {
                        lore = lore.replaceAll(";", "");
                        lores.add(ChatColor.translateAlternateColorCodes('&', lore).replace("_", " "));
                    }
                    itemMeta.setLore(lores);
                }
                // Fields after the sixth are ignored, and a missing sixth field means no
                // enchantments.
                if (item.length >= 6) {
                    if (item[5].contains(",")) {
                        String[] splitted = item[5].split(",");
                        for (int i = 0; i != splitted.length; i++) {
                            String[] e = splitted[i].split(":");
                            // Each part is read as "name:level". Passing true lets Bukkit ignore
                            // level limits, so a line such as sharpness:10 applies level 10.
                            itemMeta.addEnchant(getEnchant(e[0]), Integer.valueOf(e[1]), true);
                        }
                    } else {
                        String[] splitted = item[5].split(":");
                        itemMeta.addEnchant(getEnchant(splitted[0]), Integer.valueOf(splitted[1]), true);
                    }
                }
                stack.setItemMeta(itemMeta);
                itemStacks.add(stack);
            }
        }
        return itemStacks;
    }

    /**
     * Add the kit items to the player's inventory.
     *
     * @param inv Player's inventory.
     */
    @SuppressWarnings("unused")
    public void addKitItems(Inventory inv) {

        if (validKit()) {
            for (ItemStack i : getKitItems()) {
                // Bukkit's addItem returns whatever did not fit, and that return value is not used
                // here, so a full inventory receives only part of the kit.
                inv.addItem(i);
            }
        }
    }

    /**
     * Adds the kit items to the shop inventory and, if requested, puts the kit shop item into the last slot.
     *
     * @param inv  Player's inventory.
     * @param view Create shop item true or false.
     */
    public void addKitItems(Inventory inv, Boolean view) {
        if (validKit()) {
            Configuration config = Config.config;
            // Nothing is added at all when the main configuration is not loaded.
            if (config == null)
                return;
            for (ItemStack i : getKitItems()) {
                inv.addItem(i);
            }
            if (view) {
                ItemStack itemStack = new ItemStack(175, 1);
                List<String> lore = new ArrayList<>();

                ItemMeta itemMeta = itemStack.getItemMeta();

                if (!Config.use_economy) {
                    // The permission node is use_perm with the kit name appended directly, with no
                    // separator.
                    lore.add(new Lang("permission_need").tl() + " " + AdvancedKits.use_perm + getKitName());
                } else {

                    String cost;
                    // getKitCost cannot be null here because validKit already passed. A cost of 0
                    // shows the free text, -1 shows the unbuyable text, and any other value shows
                    // the number, for example "250".
                    if (this.getKitCost() == 0) {
                        cost = new Lang("cost_free").tl();
                    } else if (this.getKitCost() == -1) {
                        cost = new Lang("kit_unbuyable").tl();
                    } else {
                        cost = String.valueOf(this.getKitCost());
                    }
                    lore.add(new Lang("cost_need").tl() + " " + cost);
                }
                // A delay of 30 shows "30" followed by the delay_time text; 0 shows the kit_none
                // text.
                lore.add(new Lang("delay_need").tl() + " " + (this.getKitDelay() == 0 ? new Lang("kit_none").tl() : this.getKitDelay() + " " + new Lang("delay_time").tl()));

                itemMeta.setDisplayName("§7Kit: §6" + this.getKitName());
                itemMeta.setLore(lore);

                itemStack.setItemMeta(itemMeta);
                // The last slot is overwritten whatever addItem placed there, including a kit item
                // when the kit fills the inventory.
                inv.setItem(inv.getSize() - 1, itemStack);
            }
        }
    }

    /**
     * Check if a kit is valid or not.
     *
     * @return If kit is valid true or false.
     */
    public Boolean validKit() {
        // True only for kits that loadKits loaded with an Items list.
        return AdvancedKits.kitItems.containsKey(getKitName());
    }

    /**
     * Get the current instantiated kit.
     *
     * @return Kit name.
     */
    public String getKitName() {
        return kitName;
    }

    /**
     * Get the items in a kit.
     *
     * @return Kit items ArrayList
     */
    public List<ItemStack> getKitItems() {
        return validKit() ? AdvancedKits.kitItems.get(getKitName()) : null;
    }

    /**
     * Get the item cost of a kit.
     *
     * @return Kit cost.
     */
    public Integer getKitCost() {
        // The result is null when the kit is not loaded, -1 when it is loaded but has no cost
        // entry, and otherwise the stored cost. Callers that unbox it must check validKit first.
        return validKit() ? AdvancedKits.kitCost.get(getKitName()) == null ? -1 : AdvancedKits.kitCost.get(getKitName()) : null;
    }

    /**
     * Get the delay of a kit.
     *
     * @return Kit delay.
     */
    public Integer getKitDelay() {
        // The result is null when the kit is not loaded, 0 when it has no delay entry, and
        // otherwise the stored delay.
        return validKit() ? AdvancedKits.kitDelay.get(getKitName()) == null ? 0 : AdvancedKits.kitDelay.get(getKitName()) : null;
    }

    /**
     * Get the enchantment related to a string.
     *
     * @param enchName Name of enchantment.
     * @return Current enchantment.
     */
    private Enchantment getEnchant(String enchName) {
        // Accepts the underscore names used in kit lines; matching is case-sensitive. Any other
        // name is taken as a Bukkit enchantment name, and one that is not returns null.
        if (enchName.equals("protection")) {
            return Enchantment.PROTECTION_ENVIRONMENTAL;
        } else if (enchName.equals("fire_protection")) {
            return Enchantment.PROTECTION_FIRE;
        } else if (enchName.equals("fall_protection")) {
            return Enchantment.PROTECTION_FALL;
        } else if (enchName.equals("blast_protection")) {
            return Enchantment.PROTECTION_EXPLOSIONS;
        } else if (enchName.equals("projectile_protection")) {
            return Enchantment.PROTECTION_PROJECTILE;
        } else if (enchName.equals("respiration")) {
            return Enchantment.OXYGEN;
        } else if (enchName.equals("aqua_affinity")) {
            return Enchantment.WATER_WORKER;
        } else if (enchName.equals("thorns")) {
            return Enchantment.THORNS;
        } else if (enchName.equals("sharpness")) {
            return Enchantment.DAMAGE_ALL;
        } else if (enchName.equals("smite")) {
            return Enchantment.DAMAGE_UNDEAD;
        } else if (enchName.equals("bane_of_arthropods")) {
            return Enchantment.DAMAGE_ARTHROPODS;
        } else if (enchName.equals("knockback")) {
            return Enchantment.KNOCKBACK;
        } else if (enchName.equals("fire_aspect")) {
            return Enchantment.FIRE_ASPECT;
        } else if (enchName.equals("looting")) {
            return Enchantment.LOOT_BONUS_MOBS;
        } else if (enchName.equals("efficiency")) {
            return Enchantment.DIG_SPEED;
        } else if (enchName.equals("silk_touch")) {
            return Enchantment.SILK_TOUCH;
        } else if (enchName.equals("unbreaking")) {
            return Enchantment.DURABILITY;
        } else if (enchName.equals("power")) {
            return Enchantment.ARROW_DAMAGE;
        } else if (enchName.equals("punch")) {
            return Enchantment.ARROW_KNOCKBACK;
        } else if (enchName.equals("fire")) {
            return Enchantment.ARROW_FIRE;
        } else if (enchName.equals("infinity")) {
            return Enchantment.ARROW_INFINITE;
        } else if (enchName.equals("luck_of_the_sea")) {
            return Enchantment.LUCK;
        } else if (enchName.equals("lure")) {
            return Enchantment.LURE;
        }
        // A Bukkit constant name that enchNameToFriendlyName passes through unchanged is resolved
        // here, which completes the round trip for enchantments not listed above.
        return Enchantment.getByName(enchName);

    }
}
