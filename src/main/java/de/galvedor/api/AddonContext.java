/*
 * Gives one addon its tools: YAML tables and config.yml inside its own data folder, registration
 * of permissions, commands and listeners with the server, and the scheduler. AwdPlugin builds one
 * context per addon and hands every context the same table executor, so the reads and writes of
 * all tables run one after another on that single thread, in the order they were asked. The config
 * is read on first use and cached, and saveConfig writes that cached object back.
 */
package de.galvedor.api;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

/** An addon's tables, settings and folder, and the server's services. */
public final class AddonContext {
    private final JavaPlugin plugin;
    private final File dataFolder;
    private final Executor tables;
    private FileConfiguration config;

    AddonContext(JavaPlugin plugin, File dataFolder, Executor tables) {
        this.plugin = plugin;
        this.dataFolder = dataFolder;
        this.tables = tables;
    }

    public Table table(String name) {
        // Each call builds a new Table that reads name.yml at once, on the calling thread. Two
        // Tables for one name keep separate rows, and each save rewrites the file from its own
        // rows only.
        return new Table(new File(dataFolder, name + ".yml"), tables);
    }

    /** byDefault true: every player holds the node; false: operators only. */
    public void registerPermission(String node, boolean byDefault) {
        // A second call for the same node throws IllegalArgumentException from Bukkit's
        // addPermission.
        Bukkit.getPluginManager().addPermission(
                new Permission(node, byDefault ? PermissionDefault.TRUE : PermissionDefault.OP));
    }

    /** Registered under its name and aliases; getName() stays the name when an alias was typed. */
    public void registerCommand(String name, String permission, CommandExecutor executor, String... aliases) {
        Command command = new Command(name, "", "/" + name, List.of(aliases)) {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                // testPermission already sends the refusal and returns false, and the && then
                // keeps the executor from running. For example, a sender who lacks awd.warps.set
                // sees only the permission message.
                return testPermission(sender) && executor.onCommand(sender, this, commandLabel, args);
            }

            @Override
            public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
                // Only an executor that also implements TabCompleter offers completions; any other
                // executor gives none.
                return executor instanceof TabCompleter completer
                        ? completer.onTabComplete(sender, this, alias, args) : List.of();
            }
        };
        command.setPermission(permission);
        Bukkit.getCommandMap().register("awd", command);
    }

    public void registerListener(Listener listener) {
        Bukkit.getPluginManager().registerEvents(listener, plugin);
    }

    /** config.yml in the data folder, written from the addon's default on first start. */
    public FileConfiguration config() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public void saveConfig() {
        try {
            config().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            // A failed save is only logged, and the caller is not told.
            logger().log(Level.SEVERE, "config.yml nicht gespeichert", e);
        }
    }

    public void runLater(long ticks, Runnable task) {
        Bukkit.getScheduler().runTaskLater(plugin, task, ticks);
    }

    public void runAsync(Runnable task) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }

    /**
     * Table futures complete on the table thread, so work that touches players or worlds after one
     * of them can be handed back to the main thread here, where it runs at the next tick.
     */
    public void runSync(Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }

    public Logger logger() {
        return plugin.getLogger();
    }

    public File dataFolder() {
        return dataFolder;
    }
}
