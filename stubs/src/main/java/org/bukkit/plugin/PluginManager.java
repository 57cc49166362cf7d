// Stand-in for the Paper server API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.permissions.Permission;

public final class PluginManager {
    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();
    private final Map<Method, Listener> handlers = new ConcurrentHashMap<>();

    public void addPermission(Permission perm) {
        // Replaces a permission of the same name, where Bukkit throws instead.
        permissions.put(perm.getName(), perm);
    }

    public Permission getPermission(String name) {
        return permissions.get(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.put(method, listener);
            }
        }
    }

    /** Hands the event to each handler that takes it; a failing one is reported, as on the server. */
    public void callEvent(PlayerEvent event) {
        // Handlers run in no set order, where Bukkit orders them by priority.
        handlers.forEach((method, listener) -> {
            try {
                if (method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        });
    }
}
