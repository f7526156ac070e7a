/*
 * Loads the plugin's settings, kit data and message file from the plugin's data folder as YAML,
 * copying bundled defaults for any file that is missing, and keeps them in static fields shared by
 * every Config object. The constructor must run first, because setup reads the plugin it stores.
 * load or initConfig then sets the file paths, reads config.yml and kits.yml, and picks the
 * language file from the config just read. Cooldowns and unlocked kits live in the kits data and
 * are written back to disk after each change.
 */
package hu.meldalio.advancedkits.KitManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Config {
    private static JavaPlugin instance=null;
    /**
     * Default prefix, replaced in initConfig when config.yml sets chat-prefix.
     */
    private static String chat_prefix = ChatColor.GRAY + "["+ChatColor.GOLD+"AdvancedKits"+ChatColor.GRAY+"]";
    private static Boolean use_economy=true;
    private static Boolean use_animations=true;
    /**
     * Item lists and flag values per kit name; the getters below hand out these same maps, so
     * changes made through one Config are seen by all.
     */
    private static Map<String, List<ItemStack>> kitItems = new HashMap<>();
    private static Map<String, Map<Flag, String>> kitFlags = new HashMap<>();
    private static String lang_prefix;

    private static FileConfiguration config;
    private static FileConfiguration kits;
    private static FileConfiguration lang;

    /**
     * loadFiles sets these paths to null when their file could not be read, and the save methods
     * then skip that file.
     */
    private static File configFile;
    private static File kitsFile;
    private static File langFile;

    /**
     * Stores the plugin statically; this must happen before load, initConfig or any language
     * lookup, all of which read the plugin's data folder or resources.
     */
    public Config(JavaPlugin instance){
        Config.instance=instance;
    }
    /**
     * Any load error is dropped here, leaving the defaults in place.
     */
    public void load(){
        try {
            initConfig(instance.getDataFolder());
        } catch (IOException | InvalidConfigurationException ignored) {
        }
    }

    /**
     * Reads config.yml, kits.yml and the language file from the folder, as load() does; loadFiles
     * keeps going past a file it can't read.
     */
    public static void initConfig(File folder) throws IOException, InvalidConfigurationException {
        configFile = new File(folder, "config.yml");
        kitsFile = new File(folder, "kits.yml");
        // Copies the bundled config.yml and kits.yml only where they don't exist yet; failures are
        // ignored so reading still runs.
        try {
            createConfigs(instance);
        } catch (Exception ignored) {
        }
        config = new YamlConfiguration();
        kits = new YamlConfiguration();

        // Both configurations must exist before loadFiles, which also chooses the language from
        // the config it has just read.
        loadFiles();
        if (config.contains("use-economy")) use_economy=config.getBoolean("use-economy");
        if (config.contains("use-animations")) use_animations=config.getBoolean("use-animations");
        // '&' colour codes become colours and a space is appended, so '&6Kits' becomes a gold
        // 'Kits ' ready to precede a message.
        if (config.contains("chat-prefix")) chat_prefix=ChatColor.translateAlternateColorCodes('&',config.getString("chat-prefix"))+" ";

    }

    public Boolean bUseEconomy() { return use_economy; }

    public static Boolean getUseEconomy() { return use_economy; }

    public static Boolean getUseAnimation() { return use_animations; }

    public static String getChatPrefix() { return chat_prefix; }

    public Boolean bUseAnimation() { return use_animations; }

    public String sGetPrefix(){ return chat_prefix; }

    public static void setCooldown(Player player, Integer hours, String kitname) {
        if (kits==null) return;

        // Stores the expiry as epoch milliseconds under Delays.<player name>.<kit>, then writes
        // every file.
        kits.set("Delays." + player.getName() + "." + kitname, getTime(hours));
        saveFiles();
    }

    public static Boolean bCheckCooldown(Player player, String name) {
        if (kits==null) return false;

        // A player with no entry reads as 0, so the check passes and the kit is available.
        Long expiry = kits.getLong("Delays." + player.getName() + "." + name);
        return System.currentTimeMillis()>=expiry;
    }

    public static String sGetCooldown(Player player, String name) {
        if (kits==null) return null;
        // Shows the stored expiry in local time as year-month-day hour:minute.
        Long expiry = kits.getLong("Delays." + player.getName() + "." + name);
        Date date = new Date(expiry);
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return DATE_FORMAT.format(date);
    }

    public static void addUnlocked(String player, String kit) {
        // The kit is appended to the stored list without checking for duplicates, and the whole
        // list is written back and saved.
        List<String> stringList = lGetUnlocked(player);
        stringList.add(kit);
        kits.set("UnlockedKits." + player, stringList);
        saveFiles();
    }

    public static List<String> lGetUnlocked(String player) {
        return kits.getStringList("UnlockedKits." + player);
    }

    public Map<String, List<ItemStack>> mGetItems() {
        return kitItems;
    }


    public static FileConfiguration fGetKits(){ return kits; }

    public FileConfiguration fGetConfig(){ return config; }

    public FileConfiguration fGetLang(){ return lang; }

    /**
     * Matching ignores case, so 'Cost' gives COST; any other text gives null.
     */
    public Flag getFlag(String s){
        if(s.equalsIgnoreCase("permonly"))
            return Flag.PERMONLY;
        else if(s.equalsIgnoreCase("visible"))
            return Flag.VISIBLE;
        else if(s.equalsIgnoreCase("icon"))
            return Flag.ICON;
        else if(s.equalsIgnoreCase("delay"))
            return Flag.DELAY;
        else if(s.equalsIgnoreCase("cost"))
            return Flag.COST;
        return null;
    }

    public static void saveKits() throws IOException {
        // Unlike in saveFiles, the IOException reaches the caller.
        if (kitsFile != null) kits.save(kitsFile);
    }

    public static void saveFiles(){
        try {
            // Saving stops at the first IOException, so a failed config save also skips kits and
            // lang. A file that could not be read has no path until the next load and is not
            // written.
            if (configFile != null) config.save(configFile);
            if (kitsFile != null) kits.save(kitsFile);
            // The language file is written through an explicit UTF-8 writer, matching how it is
            // read.
            if (langFile != null) try (Writer fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(langFile), Charset.forName("UTF-8")))) {
                fileWriter.write(lang.saveToString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadFiles(){
        // A missing or malformed file leaves that configuration empty, so the defaults apply, and
        // the other file is still read.
        try {
            config.load(new InputStreamReader(new FileInputStream(configFile), Charset.forName("UTF-8")));
        } catch (IOException | InvalidConfigurationException ignored) {
            configFile = null;
        }
        try {
            kits.load(new InputStreamReader(new FileInputStream(kitsFile), Charset.forName("UTF-8")));
        } catch (IOException | InvalidConfigurationException ignored) {
            kitsFile = null;
        }
        loadLanguage();
    }

    private static void loadLanguage(){
        // The file name comes from the config's language key, so config must already be loaded;
        // 'de' gives messages-de.yml.
        langFile = new File(instance.getDataFolder(), sGetLanguage());
        try {
            createLanguage(instance);
        } catch (Exception ex) {
            Logger.getLogger(Config.class.getName()).log(Level.SEVERE, null, ex);
        }
        lang = new YamlConfiguration();
        try {
            lang.load(new InputStreamReader(new FileInputStream(langFile), Charset.forName("UTF-8")));
            Logger.getLogger(Config.class.getName()).log(Level.INFO, "{0} Configuration loaded.", ChatColor.stripColor(chat_prefix));
        } catch (IOException | InvalidConfigurationException ex) {
            // Clearing the path keeps saveFiles from writing the empty configuration over this
            // file.
            langFile = null;
            Logger.getLogger(Config.class.getName()).log(Level.SEVERE, "Error when loading language configuration ({0})!", lang_prefix);
            Logger.getLogger(Config.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static void createConfigs(JavaPlugin plugin) throws Exception {
        if (!configFile.exists()) {
            configFile.getParentFile().mkdirs();
            copy(plugin.getResource("config.yml"), configFile);
        }
        if (!kitsFile.exists()) {
            kitsFile.getParentFile().mkdirs();
            copy(plugin.getResource("kits.yml"), kitsFile);
        }
    }

    private static void createLanguage(JavaPlugin plugin) throws Exception {
        // Looks for a bundled file for the configured language at the jar's root.
        URL langUrl=plugin.getClass().getResource("/"+sGetLanguage());
        // An existing file is never replaced; a missing one gets the bundled language, or the
        // English messages saved under the configured name when that language isn't bundled.
        if ((!langFile.exists()) && (langUrl!=null)) {
            langFile.getParentFile().mkdirs();
            copy(plugin.getResource(sGetLanguage()), langFile);
        } else if ((langUrl==null) && (!langFile.exists())){
            Logger.getLogger(Config.class.getName()).log(Level.SEVERE, "Cant find language file {0} Creating a copy of the original!", lang_prefix);
            langFile.getParentFile().mkdirs();
            copy(plugin.getResource("messages-en.yml"), langFile);
        }
    }

    /**
     * Streams the data in 1024-byte chunks; any error is swallowed so setup goes on.
     */
    private static void copy(InputStream in, File file) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
            in.close();
        } catch (Exception ignored) {
        }
    }

    // Current time plus the given number of hours, in milliseconds
    private static Long getTime(int hours){
        Date date = new Date(System.currentTimeMillis());
        // Date rolls hours past 23 into the next day, so adding 3 hours at 22:00 gives 01:00 the
        // following day.
        date.setHours(date.getHours()+hours);
        return date.getTime();
    }

    public static String sGetLanguage(){
        // Also records the language code in lang_prefix for the log messages.
        if (config.contains("language")) {
            lang_prefix=config.getString("language");
            return "messages-"+lang_prefix+".yml";
        }
        return "messages-en.yml";
    }

    public Map<String, Map<Flag, String>> mGetFlags() {
        return kitFlags;
    }
}
