// Stand-in for the Bukkit server API: the base class of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private PluginClassLoader loader;
    private Logger logger;
    private boolean enabled;

    /** Called by the server once it has created the plugin. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, PluginClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
        final String prefix = "[" + description.getName() + "] ";
        this.logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage(prefix + record.getMessage());
                super.log(record);
            }
        };
        logger.setParent(Logger.getLogger(""));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /** A file bundled in this plugin's own jar, or null. */
    public InputStream getResource(String filename) {
        URL url = loader.findResource(filename);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public PluginCommand getCommand(String name) {
        // The name is looked up as given; Bukkit lowercases it and also tries the
        // plugin-name-prefixed form.
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Enabling runs onEnable (a failure disables the plugin again); disabling runs onDisable and drops its listeners. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        String name = description.getName() + " v" + description.getVersion();
        try {
            if (enabled) {
                logger.info("Enabling " + name);
                onEnable();
            } else {
                logger.info("Disabling " + name);
                onDisable();
            }
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while " + (enabled ? "enabling " : "disabling ") + name, t);
            if (enabled) setEnabled(false);
        }
        // Only listeners are dropped on disable; Bukkit's loader also unregisters the plugin's
        // services and fires a plugin disable event.
        if (!enabled) server.getPluginManager().unregisterEvents(this);
    }

    /** The plugin whose class loader loaded the class. */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        // Searches the manager's plugins, where Bukkit asks the class's PluginClassLoader for its
        // plugin directly.
        for (Plugin plugin : Bukkit.getServer().getPluginManager().getPlugins()) {
            if (plugin.getClass().getClassLoader() == clazz.getClassLoader()) return (JavaPlugin) plugin;
        }
        throw new IllegalArgumentException(clazz + " is not provided by a plugin");
    }
}
