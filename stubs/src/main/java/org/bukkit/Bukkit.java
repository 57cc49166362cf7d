// Stand-in for the Paper server API.
package org.bukkit;

import java.io.PrintStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.command.CommandMap;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static final List<World> worlds = new CopyOnWriteArrayList<>();
    static PluginManager pluginManager;
    static BukkitScheduler scheduler;
    static CommandMap commandMap;
    /** Where the stand-in prints what players and the console see. */
    public static PrintStream out = System.out;

    private Bukkit() {
    }

    public static World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    public static World getWorld(UUID uid) {
        return worlds.stream().filter(world -> world.getUID().equals(uid)).findFirst().orElse(null);
    }

    /**
     * Returns the live list that run() clears and fills, whereas Paper's getWorlds gives a new
     * list on each call.
     */
    public static List<World> getWorlds() {
        return worlds;
    }

    public static CommandMap getCommandMap() {
        return commandMap;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }
}
