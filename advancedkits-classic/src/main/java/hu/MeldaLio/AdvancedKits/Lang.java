package hu.MeldaLio.AdvancedKits;

import org.bukkit.ChatColor;

/**
 * Reads a message from messages.yml (Config.lang), or the key where the file lacks it, fills in
 * its {0}, {1}... arguments and translates '&' colour codes.
 */
public class Lang {
	private String key;
	private Object[] args;
	
	public Lang(String key, Object... args) {
		this.key = key;
		this.args = args;
	}
	
	public String tl() {
		String text = Config.lang.getString(key, key);
		for (int i = 0; i < args.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return ChatColor.translateAlternateColorCodes('&', text);
	}
}
