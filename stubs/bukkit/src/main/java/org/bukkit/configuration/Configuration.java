// Stand-in for the Bukkit server API: the root section of a configuration.
package org.bukkit.configuration;

public class Configuration extends ConfigurationSection {
}
