// Stand-in for the Paper server API.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class Player implements CommandSender {
    private final String name;
    /** Set by the stand-in server. */
    public final Set<String> permissions = ConcurrentHashMap.newKeySet();
    public volatile boolean op, online, playedBefore;
    public volatile Location location;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    /** Taken from the name, as on an offline-mode server. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public boolean isOnline() {
        return online;
    }

    /** A new copy each call, as on the server. */
    public Location getLocation() {
        Location l = location;
        return new Location(l.getWorld(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.out.println("[" + name + "] " + message);
    }

    /** A granted node, else its default; an unregistered node is for operators. */
    @Override
    public boolean hasPermission(String node) {
        Permission registered = Bukkit.getPluginManager().getPermission(node);
        PermissionDefault def = registered == null ? PermissionDefault.OP : registered.getDefault();
        return permissions.contains(node) || def == PermissionDefault.TRUE || def == PermissionDefault.OP && op;
    }

    public CompletableFuture<Boolean> teleportAsync(Location location) {
        this.location = location;
        Bukkit.out.println(name + " -> " + location);
        return CompletableFuture.completedFuture(true);
    }
}
