/*
 * Keeps loaded kits in two static maps keyed by kit name: one holds each kit's item stacks and the
 * other its flag values. It also converts items to and from the one-line text form used in the
 * kits configuration. That form is space-separated: material, data value, amount, display name,
 * lore and an optional enchantment list, with underscores for spaces and '&' for color codes.
 * convertToString writes it, and convertToItem and convertToItemStack read it. load needs the
 * instance built with the plugin; it refills both maps from the configuration, writes default
 * flags back and saves. The name constructor sets a static current kit name, which the no-argument
 * lookups then read.
 */
package hu.meldalio.advancedkits.KitManager;

import hu.meldalio.advancedkits.AdvancedKits;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.Configuration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

@SuppressWarnings({"unused"})
public class Kits {

    // Static, so building a Kits with a name changes the current kit for all instances and for the
    // static no-argument lookups; it stays null until that constructor runs.
    private static String sKitName;
    // Kit name to its item stacks, filled by load; a key here is what bValidKit tests.
    private static Map<String, List<ItemStack>> kitItems = new HashMap<String, List<ItemStack>>();
    // Kit name to its flags; load adds an entry here for each kit it adds to kitItems, with all
    // five flags set.
    private static Map<String, Map<Flag, String>> kitFlags = new HashMap<String, Map<Flag, String>>();
    // Set only by the plugin constructor; load does nothing while it is null.
    private JavaPlugin instance;

    public Kits() {
    }

    public Kits(JavaPlugin instance) {
        this.instance = instance;
    }

    // Writes the shared static name, not a per-instance one, so the latest name given applies to
    // every Kits object.
    public Kits(String sKitName) {
        Kits.sKitName = sKitName;
    }

    /**
     * Convert a Material item to a string, which we can store in our configuration.
     *
     * @param id       Item material
     * @param itemname Item name
     * @param lore     Item lore
     * @param amount   Item amount
     * @param data     Block data
     * @param enchants Item enchantments
     */
    public static String convertToString(Material id, String itemname, List<String> lore, Integer amount, short data, Map<Enchantment, Integer> enchants) {
        // For DIAMOND_SWORD, data 0, amount 1, name "Big Sword", lore ["Very sharp"] and
        // DAMAGE_ALL at 5, this gives "DIAMOND_SWORD 0 1 Big_Sword Very_sharp sharpness:5". With
        // no enchantments the line ends in a space, which split(" ") drops when reading, so five
        // fields mean no enchantments.
        return new StringBuilder(id.toString()).append(" ").append(data).append(" ").append(amount).append(" ").append(itemname.replace(" ", "_").replace("\u00a7", "&")).append(" ").append(formatLore(lore)).append(" ").append(formatEnchantments(enchants)).toString();
    }

    public static String sGetFlag(Flag flag) {
        // The kit must have a flag map; every loaded kit has one, with defaults for missing flags.
        return mGetFlags().get(sKitName).get(flag);
    }

    // Throws NullPointerException for a kit name with no flag map, that is, a kit load did not
    // accept.
    public static String sGetFlag(String kitName, Flag flag) {
        return mGetFlags().get(kitName).get(flag);
    }

    public static boolean bPermOnly() {
        return sGetFlag(Flag.PERMONLY).equalsIgnoreCase("true");
    }

    public static boolean bPermOnly(String kitName) {
        return sGetFlag(kitName, Flag.PERMONLY).equalsIgnoreCase("true");
    }

    // The cost flag is stored as text, so a non-numeric value makes Integer.valueOf throw
    // NumberFormatException; iKitDelay reads the delay flag the same way.
    public static Integer iKitCost(String kitName) {
        return Integer.valueOf(sGetFlag(kitName, Flag.COST));
    }

    public static Integer iKitDelay(String kitName) {
        return Integer.valueOf(sGetFlag(kitName, Flag.DELAY));
    }

    // Returns the live map itself, so a caller's changes affect every later lookup; mGetFlags does
    // the same for flags.
    public static Map<String, List<ItemStack>> mGetItems() {
        return kitItems;
    }

    public static Map<String, Map<Flag, String>> mGetFlags() {
        return kitFlags;
    }

    // Parses one configuration line into a stack, with the same steps as convertToItemStack; the
    // line needs at least five space-separated fields.
    public static ItemStack convertToItem(String list) {
        String[] lineData = list.split(" ");
        short metaData = 0;
        // A data field of "none" keeps data 0; the cast to short wraps numbers above 32767, so
        // 32768 becomes -32768.
        if (!lineData[1].equalsIgnoreCase("none"))
            metaData = (short) Integer.parseInt(lineData[1]);
        Material mItem = Material.matchMaterial(lineData[0].toUpperCase());
        Integer iAmount = Integer.parseInt(lineData[2]);
        ItemStack isStack = new ItemStack(mItem, iAmount, metaData);
        ItemMeta imMeta = isStack.getItemMeta();
        // Color codes are translated before underscores turn back into spaces; a name of just
        // "none", in any case, means no display name.
        if (!lineData[3].equalsIgnoreCase("none"))
            imMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', lineData[3]).replace("_", " "));
        if (!lineData[4].equalsIgnoreCase("none")) {
            List<String> lLore = new ArrayList<String>();

            // Semicolons separate lore lines, so "A_b;C" gives the two lines "A b" and "C"; a lore
            // field of just "none" means no lore.
            for (String lore : lineData[4].split(";")) {
                lore = lore.replaceAll(";", "");
                lLore.add(ChatColor.translateAlternateColorCodes('&', lore).replace("_", " "));
            }
            imMeta.setLore(lLore);
        }
        // A sixth field holds enchantments as name:level, comma-separated when there are several,
        // for example "sharpness:5,unbreaking:3".
        if (lineData.length >= 6) {

            if (lineData[5].contains(",")) {
                String[] splitted = lineData[5].split(",");
                for (int i = 0; i != splitted.length; i++) {
                    String[] e = splitted[i].split(":");
                    // Passing true lets levels above the normal maximum through. getEnchant
                    // returns null for a name that is neither listed nor a Bukkit name.
                    imMeta.addEnchant(getEnchant(e[0]), Integer.valueOf(e[1]), true);
                }
            } else {
                String[] splitted = lineData[5].split(":");
                imMeta.addEnchant(getEnchant(splitted[0]), Integer.valueOf(splitted[1]), true);

            }
        }
        isStack.setItemMeta(imMeta);
        return isStack;
    }

    // Maps the Bukkit enchantment name to the lower-case word form stored in the configuration.
    // formatEnchantments then swaps spaces for underscores so the result matches a case in
    // getEnchant; for example, "LOOT_BONUS_MOBS" becomes "looting".
    private static String enchNameToFriendlyName(String enchName) {
        switch (enchName) {
            case "ARROW_FIRE":
                return "fire";
            case "ARROW_DAMAGE":
                return "power";
            case "KNOCKBACK":
                return "knockback";
            case "FIRE_ASPECT":
                return "fire aspect";
            case "LOOT_BONUS_MOBS":
                return "looting";
            case "SILK_TOUCH":
                return "silk touch";
            case "DURABILITY":
                return "unbreaking";
            case "LOOT_BONUS_BLOCKS":
                return "fortune";
            case "PROTECTION_ENVIRONMENTAL":
                return "protection";
            case "PROTECTION_FIRE":
                return "fire protection";
            case "PROTECTION_FALL":
                return "fall protection";
            case "PROTECTION_EXPLOSIONS":
                return "blast protection";
            case "PROTECTION_PROJECTILE":
                return "projectile protection";
            case "OXYGEN":
                return "respiration";
            case "WATER_WORKER":
                return "aqua affinity";
            case "THORNS":
                return "thorns";
            case "LUCK":
                return "luck of the sea";
            case "DAMAGE_ALL":
                return "sharpness";
            case "DAMAGE_UNDEAD":
                return "smite";
            case "DAMAGE_ARTHROPODS":
                return "bane of arthropods";
            case "ARROW_KNOCKBACK":
                return "punch";
            case "ARROW_INFINITE":
                return "infinity";
            case "LURE":
                return "lure";
            case "DIG_SPEED":
                return "efficiency";
            default:
                break;
        }
        // Any other name is kept as it is, and getEnchant reads it back.
        return enchName;
    }

    // Reverses enchNameToFriendlyName. The cases are case-sensitive underscore forms, and any
    // other text falls through to Enchantment.getByName, so a Bukkit name such as "DAMAGE_ALL" is
    // accepted too.
    private static Enchantment getEnchant(String enchName) {
        switch (enchName) {
            case "aqua_affinity":
                return Enchantment.WATER_WORKER;
            case "bane_of_arthropods":
                return Enchantment.DAMAGE_ARTHROPODS;
            case "blast_protection":
                return Enchantment.PROTECTION_EXPLOSIONS;
            case "fall_protection":
                return Enchantment.PROTECTION_FALL;
            case "fire_protection":
                return Enchantment.PROTECTION_FIRE;
            case "efficiency":
                return Enchantment.DIG_SPEED;
            case "fire":
                return Enchantment.ARROW_FIRE;
            case "fire_aspect":
                return Enchantment.FIRE_ASPECT;
            case "fortune":
                return Enchantment.LOOT_BONUS_BLOCKS;
            case "infinity":
                return Enchantment.ARROW_INFINITE;
            case "knockback":
                return Enchantment.KNOCKBACK;
            case "looting":
                return Enchantment.LOOT_BONUS_MOBS;
            case "luck_of_the_sea":
                return Enchantment.LUCK;
            case "lure":
                return Enchantment.LURE;
            case "power":
                return Enchantment.ARROW_DAMAGE;
            case "projectile_protection":
                return Enchantment.PROTECTION_PROJECTILE;
            case "protection":
                return Enchantment.PROTECTION_ENVIRONMENTAL;
            case "punch":
                return Enchantment.ARROW_KNOCKBACK;
            case "respiration":
                return Enchantment.OXYGEN;
            case "sharpness":
                return Enchantment.DAMAGE_ALL;
            case "silk_touch":
                return Enchantment.SILK_TOUCH;
            case "thorns":
                return Enchantment.THORNS;
            case "unbreaking":
                return Enchantment.DURABILITY;
            case "smite":
                return Enchantment.DAMAGE_UNDEAD;
            default:
                break;
        }
        return Enchantment.getByName(enchName);
    }

    // Joins entries as name:level with commas. mSize counts down so the last entry gets no
    // trailing comma: with two entries the first gives "sharpness:5," and the second
    // "unbreaking:3", then the loop breaks. Entry order follows the map's iteration order, and an
    // empty map gives an empty string.
    private static String formatEnchantments(Map<Enchantment, Integer> mEnchants) {
        StringBuilder enchs = new StringBuilder();
        int mSize = mEnchants.size();
        for (Enchantment e : mEnchants.keySet()) {
            if (mSize == 1) {
                // enchNameToFriendlyName keeps the Bukkit name of one it does not list.
                enchs.append(enchNameToFriendlyName(e.getName()).replace(" ", "_")).append(":").append(mEnchants.get(e));
                break;
            } else {
                enchs.append(enchNameToFriendlyName(e.getName()).replace(" ", "_")).append(":").append(mEnchants.get(e)).append(",");
                mSize--;
            }
        }
        return enchs.toString();
    }

    // Joins lore lines with semicolons, turning spaces into underscores and section signs into
    // '&'. The counter i leaves the separator off the last line, so ["A b","C"] gives "A_b;C".
    private static String formatLore(List<String> lLore) {
        StringBuilder sbLore = new StringBuilder();

        // A null or empty lore list is stored as "none", which convertToItem reads as no lore.
        if (lLore != null && !lLore.isEmpty()) {
            int i = 1, lSize = lLore.size();
            for (String lore : lLore) {
                if (i == lSize) {
                    sbLore.append(lore.replace(" ", "_").replace("\u00a7", "&"));
                } else {
                    sbLore.append(lore.replace(" ", "_").replace("\u00a7", "&")).append(";");
                }
                i++;
            }
        } else
            sbLore.append("none");
        return sbLore.toString();
    }

    /**
     * Loads the kits from the kits configuration.
     */
    @SuppressWarnings("deprecation")
    public void load() {
        // Without the plugin there is no logger to report to, and the maps keep their old
        // contents.
        if (instance == null)
            return;
        Configuration kitConfig = Config.fGetKits();
        // A missing configuration or Kits section also returns before the maps are cleared, so
        // previously loaded kits stay.
        if (kitConfig == null || !kitConfig.contains("Kits")) {
            return;
        }
        // Both maps are cleared together so that a kit removed from the configuration does not
        // survive a reload.
        mGetItems().clear();
        mGetFlags().clear();
        for (String s : kitConfig.getConfigurationSection("Kits").getKeys(false)) {
            String sPath = "Kits." + s + ".";
            if (mGetItems().containsKey(s)) //Duplicate kit names are skipped.
                continue;
            // A kit without an Items list gets no entry in either map and is not counted as
            // loaded.
            if (kitConfig.getList(sPath + "Items") == null) {
                instance.getLogger().log(Level.WARNING, "Error when trying to load ''{0}''.", s);
                instance.getLogger().warning("- No items found.");
                continue;
            }
            // Lines whose material matches nothing are dropped here, so a kit can still load with
            // an empty item list.
            mGetItems().put(s, convertToItemStack(kitConfig.getStringList(sPath + "Items")));
            Map<Flag, String> mFlags = new HashMap<Flag, String>();
            // Each missing flag gets a default in the map and is also written into the
            // configuration, so the saved file then lists all five flags for the kit.
            if (kitConfig.getString(sPath + "Flags.permOnly") != null) {
                mFlags.put(Flag.PERMONLY, kitConfig.getString(sPath + "Flags.permOnly"));
            } else {
                mFlags.put(Flag.PERMONLY, "false");
                kitConfig.set(sPath + "Flags.permOnly", "false");
            }
            if (kitConfig.getString(sPath + "Flags.visible") != null) {
                mFlags.put(Flag.VISIBLE, kitConfig.getString(sPath + "Flags.visible"));
            } else {
                mFlags.put(Flag.VISIBLE, "true");
                kitConfig.set(sPath + "Flags.visible", "true");
            }
            if (kitConfig.getString(sPath + "Flags.icon") != null) {
                mFlags.put(Flag.ICON, kitConfig.getString(sPath + "Flags.icon"));
            } else {
                mFlags.put(Flag.ICON, "default");
                kitConfig.set(sPath + "Flags.icon", "default");
            }
            if (kitConfig.getString(sPath + "Flags.delay") != null) {
                mFlags.put(Flag.DELAY, kitConfig.getString(sPath + "Flags.delay"));
            } else {
                mFlags.put(Flag.DELAY, "0");
                kitConfig.set(sPath + "Flags.delay", "0");
            }
            if (kitConfig.getString(sPath + "Flags.cost") != null) {
                mFlags.put(Flag.COST, kitConfig.getString(sPath + "Flags.cost"));
            } else {
                mFlags.put(Flag.COST, "0");
                kitConfig.set(sPath + "Flags.cost", "0");
            }
            mGetFlags().put(s, mFlags);
        }
        try {
            // Saved after the loop even when no default was added; an IOException is printed, and
            // loading still finishes and logs the count.
            Config.saveKits();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The count covers every kit with items.
        instance.getLogger().log(Level.INFO, "{0} kit(s) loaded.", mGetItems().size());
    }

    /**
     * @param inv Player's inventory
     */
    public void addKitItems(Inventory inv) {
        // Only a current kit that load accepted is handed out.
        if (!bValidKit())
            return;
        Configuration kitConfig = Config.fGetKits();
        if (kitConfig == null)
            return;
        // Inventory.addItem returns the stacks that did not fit; that result is not read here, so
        // those stacks are not given.
        for (ItemStack i : lKitItems()) {
            inv.addItem(i);
        }
    }

    /**
     * Returns the current kit's name.
     */
    public String sKitName() {
        return sKitName;
    }

    /**
     * Returns the current kit's icon.
     */
    public String sGetIcon() {
        return sGetFlag(Flag.ICON);
    }

    /**
     * Checks if the kit is valid or not.
     */
    public boolean bValidKit() {
        return mGetItems().containsKey(sKitName);
    }

    public boolean bValidKit(String kitName) {
        return mGetItems().containsKey(kitName);
    }

    public boolean bVisible() {
        return sGetFlag(Flag.VISIBLE).equalsIgnoreCase("true");
    }

    public boolean bVisible(String kitName) {
        return sGetFlag(kitName, Flag.VISIBLE).equalsIgnoreCase("true");
    }

    /**
     * Returns the current kit's cost.
     */
    public Integer iKitCost() {
        // Checks validity first, so an unknown current kit gives 0 instead of failing in sGetFlag;
        // iKitDelay does the same for the delay.
        return (bValidKit()) ? Integer.valueOf(sGetFlag(Flag.COST)) : 0;
    }

    /**
     * Returns the current kit's cooldown.
     */
    public Integer iKitDelay() {
        return (bValidKit()) ? Integer.valueOf(sGetFlag(Flag.DELAY)) : 0;
    }

    /**
     * Returns the number of loaded kits.
     */
    public Integer iGetKits() {
        return mGetItems().size();
    }

    /**
     * Returns a list of kit items
     */
    public List<ItemStack> lKitItems() {
        // Returns null for a current kit that load did not accept; otherwise it returns the list
        // stored in kitItems.
        return (bValidKit()) ? mGetItems().get(sKitName) : null;
    }

    public List<ItemStack> lKitItems(String kitName) {
        return mGetItems().get(kitName);
    }

    /**
     * Returns an instance of Config.class.
     */
    public Config getConfig() {
        // Both getters return static fields of AdvancedKits rather than this object or a new one.
        return AdvancedKits.config;
    }

    /**
     * Returns an instance of Kits.class
     */
    public Kits getKits() {
        return AdvancedKits.kits;
    }

    // Applies the same parsing as convertToItem to each configuration line, but skips lines whose
    // material matches nothing. A non-numeric data or amount field throws NumberFormatException,
    // which neither this method nor load catches.
    private List<ItemStack> convertToItemStack(List<String> list) {
        List<ItemStack> itemStacks = new ArrayList<ItemStack>();
        for (String line : list) {
            String[] lineData = line.split(" ");
            short metaData = 0;
            if (!lineData[1].equalsIgnoreCase("none"))
                metaData = (short) Integer.parseInt(lineData[1]);
            Material mItem = Material.matchMaterial(lineData[0].toUpperCase());
            // A line whose material matches nothing is left out of the kit.
            if (mItem == null)
                continue;
            Integer iAmount = Integer.parseInt(lineData[2]);
            ItemStack isStack = new ItemStack(mItem, iAmount, metaData);
            ItemMeta imMeta = isStack.getItemMeta();
            if (!lineData[3].equalsIgnoreCase("none"))
                imMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', lineData[3]).replace("_", " "));
            if (!lineData[4].equalsIgnoreCase("none")) {

                List<String> lLore = new ArrayList<String>();
                for (String lore : lineData[4].split(";")) {
                    lore = lore.replaceAll(";", "");
                    lLore.add(ChatColor.translateAlternateColorCodes('&', lore).replace("_", " "));
                }
                imMeta.setLore(lLore);
            }
            if (lineData.length >= 6) {
                if (lineData[5].contains(",")) {
                    String[] splitted = lineData[5].split(",");
                    for (int i = 0; i != splitted.length; i++) {
                        String[] e = splitted[i].split(":");
                        imMeta.addEnchant(getEnchant(e[0]), Integer.valueOf(e[1]), true);
                    }
                } else {
                    String[] splitted = lineData[5].split(":");
                    imMeta.addEnchant(getEnchant(splitted[0]), Integer.valueOf(splitted[1]), true);
                }
            }
            isStack.setItemMeta(imMeta);
            itemStacks.add(isStack);
        }
        return itemStacks;
    }

}
