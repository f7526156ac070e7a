// Stand-in for the Bukkit game server: loads plugins by their plugin.yml, enables and disables them,
// keeps the players, the permission defaults and the commands, and runs typed commands.
package org.bukkit;

import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

public class Server {
    private final File pluginsFolder;
    private final PrintStream out;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final List<PluginClassLoader> loaders = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final World world = new World();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            print(ChatColor.stripColor(message));
        }

        public boolean hasPermission(String name) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    /** Each plugin keeps its data folder under pluginsFolder; all output, the log included, goes to out. */
    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) root.removeHandler(h);
        root.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + ChatColor.stripColor(formatter.formatMessage(record)));
                if (record.getThrown() != null) record.getThrown().printStackTrace(out);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // A second Server replaces the one set before, whereas Bukkit throws when its server is
        // set a second time.
        Bukkit.server = this;
    }

    public void print(String line) {
        out.println(line);
        out.flush();
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public World getWorld() {
        return world;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** Loads a plugin from a jar or a classes folder: its plugin.yml names the main class, commands and permissions. */
    public JavaPlugin loadPlugin(File file) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(file.toURI().toURL(), getClass().getClassLoader(), loaders);
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException(file + " holds no plugin.yml");
        YamlConfiguration config = new YamlConfiguration();
        config.load(new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8));
        PluginDescriptionFile description = new PluginDescriptionFile(config);
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()), loader);
        pluginManager.addPlugin(plugin);
        ConfigurationSection section = config.getConfigurationSection("commands");
        for (String name : section == null ? new ArrayList<String>() : section.getKeys(false)) {
            String usage = config.getString("commands." + name + ".usage");
            // Only the usage is read from plugin.yml, not the aliases or the command's permission,
            // so unlike Bukkit a command answers only to its own name and runs for any sender.
            commands.put(name.toLowerCase(), new PluginCommand(name, usage == null ? "" : usage, plugin));
        }
        section = config.getConfigurationSection("permissions");
        for (String key : section == null ? new ArrayList<String>() : section.getKeys(true)) {
            // Nodes hold dots, so each one stands as a path ending in ".default".
            if (key.endsWith(".default")) permissionDefaults.put(key.substring(0, key.length() - 8), section.getString(key));
        }
        logger.info("Loaded " + description.getName() + " v" + description.getVersion());
        return plugin;
    }

    /** Enables each plugin after those it depends on. */
    public void enablePlugins() {
        List<Plugin> waiting = pluginManager.getPlugins();
        while (!waiting.isEmpty()) {
            Plugin next = waiting.get(0);
            for (Plugin p : waiting) {
                // A depend that no loaded plugin provides is ignored, so that plugin is still
                // enabled, whereas Bukkit does not load a plugin whose depend is missing;
                // softdepend is not looked at here.
                if (waiting.stream().noneMatch(q -> p.getDescription().getDepends().contains(q.getDescription().getName()))) {
                    next = p;
                    break;
                }
            }
            waiting.remove(next);
            ((JavaPlugin) next).setEnabled(true);
        }
    }

    public void disablePlugins() {
        List<Plugin> plugins = pluginManager.getPlugins();
        for (int i = plugins.size() - 1; i >= 0; i--) ((JavaPlugin) plugins.get(i)).setEnabled(false);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public boolean isDefaultPermission(String node) {
        // Only the plugin.yml default true counts: the values op and not op, which Bukkit also
        // takes, give false here.
        return "true".equalsIgnoreCase(permissionDefaults.get(node));
    }

    /** The player of that name; one not seen before joins. */
    public Player getPlayer(String name) {
        // Bukkit gives null for a name that no online player matches, and also matches by name
        // prefix; here only the exact name matches, and an unknown name makes a new player join.
        Player player = players.get(name);
        if (player == null) {
            player = new Player(this, name);
            players.put(name, player);
            logger.info(name + " joined the game");
        }
        return player;
    }

    public Player getPlayer(UUID id) {
        for (Player p : players.values()) {
            if (p.getUniqueId().equals(id)) return p;
        }
        return null;
    }

    public void removePlayer(Player player) {
        players.remove(player.getName());
        logger.info(player.getName() + " left the game");
    }

    /** Runs a command line (without its slash) through the executor its plugin set; false answers the usage. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (!command.getPlugin().isEnabled() || command.getExecutor() == null) {
            sender.sendMessage("Cannot execute command '" + words[0] + "' in plugin " + command.getPlugin().getDescription().getName() + " - plugin is disabled.");
            return false;
        }
        try {
            if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
                for (String line : command.getUsage().replace("<command>", words[0]).split("\n")) {
                    if (!line.isEmpty()) sender.sendMessage(line);
                }
                return false;
            }
            return true;
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin " + command.getPlugin().getDescription().getName(), e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }
}
