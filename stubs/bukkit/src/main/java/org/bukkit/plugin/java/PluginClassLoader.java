// Stand-in for the Bukkit server: loads one plugin's classes from its jar or classes folder first,
// then those of the other plugins, then the server's.
package org.bukkit.plugin.java;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

public class PluginClassLoader extends URLClassLoader {
    private final List<PluginClassLoader> loaders;

    public PluginClassLoader(URL url, ClassLoader parent, List<PluginClassLoader> loaders) {
        super(new URL[] {url}, parent);
        this.loaders = loaders;
        loaders.add(this);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findOwn(name);
            for (int i = 0; c == null && i < loaders.size(); i++) {
                if (loaders.get(i) != this) c = loaders.get(i).findOwn(name);
            }
            return c != null ? c : super.loadClass(name, resolve);
        }
    }

    private Class<?> findOwn(String name) {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            try {
                return c != null ? c : findClass(name);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }
}
