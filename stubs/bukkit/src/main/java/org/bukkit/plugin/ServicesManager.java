// Stand-in for the Bukkit server API: services that one plugin provides and others look up.
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new LinkedHashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin) {
        services.put(service, new RegisteredServiceProvider<>(provider));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    public Set<Class<?>> getKnownServices() {
        return services.keySet();
    }
}
