// Stand-in for the Bukkit server API: what a plugin's plugin.yml says of it.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final String website;
    private final List<String> authors = new ArrayList<>();
    private final List<String> depends = new ArrayList<>();

    public PluginDescriptionFile(ConfigurationSection yml) {
        // A missing name, main or version is kept as null here, while Bukkit rejects such a
        // plugin.yml.
        name = yml.getString("name");
        main = yml.getString("main");
        version = yml.getString("version");
        website = yml.getString("website");
        if (yml.contains("author")) authors.add(yml.getString("author"));
        authors.addAll(yml.getStringList("authors"));
        depends.addAll(yml.getStringList("depend"));
        depends.addAll(yml.getStringList("softdepend"));
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public String getWebsite() {
        return website;
    }

    public List<String> getAuthors() {
        return authors;
    }

    /** depend and softdepend together: the plugins to enable first. */
    public List<String> getDepends() {
        return depends;
    }
}
