/*
 * Owns the plugin's three YAML files, config.yml, kits.yml and messages.yml, held as static
 * FileConfiguration objects that the rest of the plugin reads and writes. load must run first: it
 * fixes the file paths, copies bundled defaults for missing files, reads each file and sets
 * use_economy. kits.yml also holds runtime data: cooldown expiry times under Delays and purchased
 * kits under UnlockedKits. Each change to that data is written straight back with saveFiles.
 */
package hu.MeldaLio.AdvancedKits;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Config {
	public static Boolean use_economy = false;
	
	public static FileConfiguration config;
	public static FileConfiguration kits;
	public static FileConfiguration lang;
	
	public static File configFile;
	public static File kitsFile;
	public static File langFile;
	
	public static void load(AdvancedKits plugin) {
		configFile = new File(plugin.getDataFolder(), "config.yml");
		kitsFile = new File(plugin.getDataFolder(), "kits.yml");
		langFile = new File(plugin.getDataFolder(), "messages.yml");
		
		try {
			createConfigs(plugin);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		config = new YamlConfiguration();
		kits = new YamlConfiguration();
		lang = new YamlConfiguration();
		
		loadFiles();
		
		// The flag changes only when the key exists, so a config without it keeps the earlier
		// value, off at first.
		if (config.contains("use-economy")) {
			use_economy = config.getBoolean("use-economy");
		}
	}
	
	public static void setCooldown(Player player, Integer delay, String id) {
		if (kits == null) return;
		// The delay is in hours, and the stored value is the expiry time in epoch milliseconds
		// under Delays.<player>.<kit>.
		kits.set("Delays." + player.getName() + "." + id, getTime(delay));
		saveFiles();
	}
	public static String getCooldown(Player player, String id) {
	    if (kits == null) return null;
	    Long delay = kits.getLong("Delays." + player.getName() + "." + id);
	    Date date = new Date(delay);
	    // Formatted to the minute in the server's default time zone.
	    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat ( "yyyy-MM-dd HH:mm" );
	    return DATE_FORMAT.format(date);
	}
	public static Boolean checkCooldown(Player player, String id) {	
		if (kits == null) return false;
		// A player who never used the kit has no entry, which reads as 0, so the check passes.
		Long delay = kits.getLong("Delays." + player.getName() + "." + id);
	    return (System.currentTimeMillis() >= delay);
	}
	
	public static List<String> getUnlocked(String player) {
		return kits.getStringList("UnlockedKits." + player);
	}
	public static void addUnlocked(String player, String kitName) {
		// Appends without checking for an existing entry; KitCommandBuy checks membership before
		// it calls this.
		List<String> kit_unlocked = getUnlocked(player);
		kit_unlocked.add(kitName);
		kits.set("UnlockedKits." + player, kit_unlocked);
		saveFiles();
	}
	
	/**
	 * All three files are written from memory, overwriting any disk edits that have not been
	 * reloaded. A file that could not be read has no path until the next load and is not written.
	 */
	public static void saveFiles() {
		try {
			if (configFile != null) config.save(configFile);
			if (kitsFile != null) kits.save(kitsFile);
			if (langFile != null) lang.save(langFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void loadFiles() {
		// Each file is read on its own, so one that fails leaves the others loaded.
		try {
			config.load(configFile);
		} catch (Exception e) {
			// Nulling the path keeps saveFiles from replacing a file that failed to parse with the
			// empty in-memory copy.
			configFile = null;
			e.printStackTrace();
		}
		try {
			kits.load(kitsFile);
		} catch (Exception e) {
			kitsFile = null;
			e.printStackTrace();
		}
		try {
			lang.load(langFile);
		} catch (Exception e) {
			langFile = null;
			e.printStackTrace();
		}
		Bukkit.getLogger().info(AdvancedKits.PREFIX + "Configuration loaded.");
	}
	public static void createConfigs(AdvancedKits plugin) throws Exception {
		// config.yml
		if (!configFile.exists()) {
			// Creates the plugin data folder on first run before copying the default out of the
			// plugin jar.
			configFile.getParentFile().mkdirs();
			copy(plugin.getResource("config.yml"), configFile);
		}
		// kits.yml
		if (!kitsFile.exists()) {
			kitsFile.getParentFile().mkdirs();
			copy(plugin.getResource("kits.yml"), kitsFile);
		}
		// messages.yml
		if (!langFile.exists()) {
			langFile.getParentFile().mkdirs();
			copy(plugin.getResource("messages.yml"), langFile);
		}
	}
	public static void copy(InputStream in, File file) {
	    try {
	        OutputStream out = new FileOutputStream(file);
	        byte[] buf = new byte[1024];
	        int len;
	        // Copies in 1024-byte chunks until read reports no more bytes.
	        while((len=in.read(buf))>0){
	            out.write(buf,0,len);
	        }
	        out.close();
	        in.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	public static Long getTime(int hours) {
		Date date = new Date(System.currentTimeMillis());
		// Date normalises overflowing hours, so 22:00 plus 5 hours becomes 03:00 on the next day.
		date.setHours(date.getHours() + hours);
	    return date.getTime();
	}
}
