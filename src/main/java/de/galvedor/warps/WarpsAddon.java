/*
 * Gives players named warps and one spawn point, kept in three tables and mirrored in memory so
 * that commands, signs and tab completion never wait on storage. Every teleport goes through one
 * method that first checks the cooldown and then either moves the player at once or schedules the
 * move after a delay. A pending delayed move is stored per player and is cancelled when the player
 * moves to another block or quits. Join and respawn handlers send new players, and world respawns,
 * to the stored spawn, falling back to the first world's spawn. On enable the tables, permissions
 * and commands are set up, the cache loads asynchronously, and a one-time import reads Essentials
 * YAML files into the tables and then reloads the cache.
 */
package de.galvedor.warps;

import de.galvedor.api.AddonContext;
import de.galvedor.api.AwdAddon;
import de.galvedor.api.Row;
import de.galvedor.api.Table;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.block.sign.Side;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Warps- und Spawn-Addon:
 * /warp /warps /setwarp /delwarp, /spawn /setspawn, Verzögerung (bei Bewegung abgebrochen)
 * und Cooldown, First-Join- und Respawn-am-Spawn, Warp-Schilder –
 * und der Essentials-Import (Warps + Spawn, Essentials selbst wird nur gelesen).
 */
public final class WarpsAddon extends AwdAddon implements Listener, CommandExecutor, TabCompleter {

    /** Eine Position als reines Wertobjekt. */
    private record Spot(String world, double x, double y, double z, float yaw, float pitch) {
        /**
         * Looks up the world by name each time it is called, so it returns null while that world
         * is not loaded; warp() reports this as a missing world and spawnLocation() falls back
         * instead.
         */
        Location toLocation() {
            World bukkitWorld = Bukkit.getWorld(world);
            return bukkitWorld == null ? null : new Location(bukkitWorld, x, y, z, yaw, pitch);
        }
    }

    /**
     * Key layout: warps are keyed by warp name, spawn uses the single key "main", and seen uses
     * the player's UUID string.
     */
    private Table warps, spawnTable, seen;
    /**
     * Every lookup reads this map. setWarp and delWarp change it before writing to the table, so a
     * change is visible at once, while reload() replaces its whole content from the table.
     */
    private final Map<String, Spot> warpCache = new ConcurrentHashMap<>();
    /**
     * Null until a spawn is loaded or set; volatile so the value written by the load callback or
     * by /setspawn is seen by later readers.
     */
    private volatile Spot spawn;
    /**
     * onMove and onQuit check or remove the key; the delayed task moves the player only while
     * its own start location is still the stored one, so a newer request replaces an older one.
     */
    private final Map<UUID, Location> waiting = new ConcurrentHashMap<>();
    /**
     * Epoch millis of each player's last completed teleport, used for the cooldown; onQuit drops
     * the entry, so rejoining clears the cooldown.
     */
    private final Map<UUID, Long> lastTeleport = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        // The tables must be assigned before reload() and importEssentials() use them.
        AddonContext ctx = ctx();
        warps = ctx.table("warps");
        spawnTable = ctx.table("spawn");
        seen = ctx.table("seen");

        ctx.registerPermission("awd.warps.use", false);
        ctx.registerPermission("awd.warps.spawn", false);
        ctx.registerPermission("awd.warps.list", false);
        ctx.registerPermission("awd.warps.set", false);
        ctx.registerPermission("awd.warps.delete", false);
        ctx.registerPermission("awd.warps.setspawn", false);
        ctx.registerPermission("awd.warps.bypassdelay", false);
        ctx.registerPermission("awd.warps.bypasscooldown", false);
        ctx.registerPermission("awd.warps.sign.use", false);
        ctx.registerPermission("awd.warps.sign.create", false);

        ctx.registerCommand("spawn", "awd.warps.spawn", this);
        ctx.registerCommand("setspawn", "awd.warps.setspawn", this);
        ctx.registerCommand("warp", "awd.warps.use", this);
        ctx.registerCommand("warps", "awd.warps.list", this);
        // Trailing arguments are aliases; onCommand switches on command.getName(), so an alias
        // reaches the same case as the main name.
        ctx.registerCommand("setwarp", "awd.warps.set", this, "createwarp");
        ctx.registerCommand("delwarp", "awd.warps.delete", this, "remwarp", "deletewarp");
        ctx.registerListener(this);

        // reload() returns before loading finishes; importEssentials() calls reload() again once
        // its writes are done, so imported entries reach the cache.
        reload();
        importEssentials();
    }

    private FileConfiguration cfg() {
        return ctx().config();
    }

    /**
     * vars are name/value pairs, e.g. ("name", "shop") turns {name} into shop, and an odd trailing
     * value is skipped by the i + 1 check. A missing or empty message sends nothing. {prefix} is
     * replaced first, so placeholders inside the prefix are filled too, and & colour codes are
     * translated last.
     */
    private void say(CommandSender sender, String key, String... vars) {
        String message = cfg().getString("messages." + key, "");
        if (message.isEmpty()) {
            return;
        }
        message = message.replace("{prefix}", cfg().getString("messages.prefix", ""));
        for (int i = 0; i + 1 < vars.length; i += 2) {
            message = message.replace("{" + vars[i] + "}", vars[i + 1]);
        }
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }

    private static double dbl(Row row, String column) {
        // A missing or non-numeric column reads as 0 instead of throwing, so a damaged row becomes
        // coordinate 0.
        return row.get(column) instanceof Number n ? n.doubleValue() : 0;
    }

    private static Spot spot(Row row) {
        return new Spot(row.getString("world", ""),
                dbl(row, "x"), dbl(row, "y"), dbl(row, "z"),
                (float) dbl(row, "yaw"), (float) dbl(row, "pitch"));
    }

    private static Row row(String key, Spot spot) {
        // Yaw and pitch are widened to double so every numeric column holds a double; spot()
        // narrows them back to float.
        return Row.of(key).with("world", spot.world()).with("x", spot.x()).with("y", spot.y())
                .with("z", spot.z()).with("yaw", (double) spot.yaw()).with("pitch", (double) spot.pitch());
    }

    private static Spot here(Location location) {
        // Only the world's name is kept, so toLocation() has to resolve it again later.
        return new Spot(location.getWorld().getName(), location.getX(), location.getY(),
                location.getZ(), location.getYaw(), location.getPitch());
    }

    private void reload() {
        // The cache is cleared inside the callback, right before the refill, so warps deleted from
        // the table disappear from the cache as well.
        warps.all().thenAccept(rows -> {
            warpCache.clear();
            for (Row row : rows) {
                warpCache.put(row.key(), spot(row));
            }
        });
        // A missing "main" row sets spawn to null, which makes spawnLocation() use its fallback.
        spawnTable.get("main").thenAccept(row -> spawn = row.map(WarpsAddon::spot).orElse(null));
    }

    // ----- Bewegung: Verzögerung abbrechen -----

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Removing the waiting entry makes any scheduled delayed teleport return without moving
        // the player.
        waiting.remove(event.getPlayer().getUniqueId());
        lastTeleport.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Only players with a pending teleport are checked, and a null destination is skipped.
        if (waiting.get(event.getPlayer().getUniqueId()) == null || event.getTo() == null) {
            return;
        }
        // Block coordinates are compared, so turning the head or moving inside one block does not
        // cancel; x going from 10.2 to 10.8 stays in block 10, while 10.8 to 11.1 cancels.
        if (event.getFrom().getBlockX() != event.getTo().getBlockX()
                || event.getFrom().getBlockY() != event.getTo().getBlockY()
                || event.getFrom().getBlockZ() != event.getTo().getBlockZ()) {
            waiting.remove(event.getPlayer().getUniqueId());
            say(event.getPlayer(), "cancelled");
        }
    }

    // ----- First-Join- und Respawn-am-Spawn -----

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (!cfg().getBoolean("first-join-at-spawn", true)) {
            return;
        }
        Player player = event.getPlayer();
        String uuid = player.getUniqueId().toString();
        // The seen table decides whether this is a first login, and a player missing from it is
        // recorded once. The teleport also needs hasPlayedBefore() to be false, so players the
        // server already knew are recorded but not moved.
        seen.get(uuid).thenAccept(row -> {
            if (row.isPresent()) {
                return; // nicht der erste Login
            }
            seen.put(Row.of(uuid).with("time", System.currentTimeMillis()));
            // brandneu (noch nie auf diesem Server): kurz verzögert an den Spawn
            if (!player.hasPlayedBefore()) {
                // Runs 5 ticks later, resolves the spawn at that moment, and checks isOnline
                // because the player may have left in between.
                ctx().runLater(5L, () -> {
                    Location loc = spawnLocation();
                    if (loc != null && player.isOnline()) {
                        player.teleportAsync(loc);
                    }
                });
            }
        });
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        // Off by default; bed and respawn-anchor respawns keep their own location.
        if (!cfg().getBoolean("respawn-at-spawn", false) || event.isBedSpawn()
                || event.isAnchorSpawn()) {
            return; // Bett/Anker-Spawns bleiben unangetastet – nur der Welt-Respawn
        }
        Location loc = spawnLocation();
        if (loc != null) {
            event.setRespawnLocation(loc);
        }
    }

    private Location spawnLocation() {
        // The volatile field is read once into a local so the null check and the use see the same
        // value.
        Spot local = spawn;
        Location loc = local == null ? null : local.toLocation();
        // Used when no spawn is stored or its world is not loaded: the spawn of the first world in
        // Bukkit's list.
        return loc != null ? loc : Bukkit.getWorlds().get(0).getSpawnLocation();
    }

    // ----- Warp-Schilder (Rechtsklick) -----

    private String header() {
        return cfg().getString("signs.header", "[Warp]");
    }

    private String plain(String line) {
        // Colour codes are stripped and whitespace trimmed, so the coloured header written in
        // onSignChange still matches a plain, case-insensitive comparison.
        return line == null ? "" : ChatColor.stripColor(line).trim();
    }

    @EventHandler
    public void onSignChange(SignChangeEvent event) {
        if (!cfg().getBoolean("signs.enabled", true)
                || !plain(event.getLine(0)).equalsIgnoreCase(header())) {
            return;
        }
        Player player = event.getPlayer();
        if (!player.hasPermission("awd.warps.sign.create")) {
            event.setCancelled(true); // gar nicht erst ein Schild entstehen lassen
            return;
        }
        // The second line must name a warp that already exists when the sign is placed; otherwise
        // the sign change is cancelled.
        String name = WarpLogic.normalize(plain(event.getLine(1)));
        if (!warpCache.containsKey(name)) {
            say(player, "no-warp", "name", name);
            event.setCancelled(true);
            return;
        }
        // The first line becomes the configured colour prefix plus the header, e.g. "&1" +
        // "[Warp]" translated to a coloured header, and the second line becomes the normalized
        // name.
        event.setLine(0, ChatColor.translateAlternateColorCodes('&',
                cfg().getString("signs.color", "&1") + header()));
        event.setLine(1, name);
    }

    @EventHandler
    public void onSignUse(PlayerInteractEvent event) {
        // Only the main hand passes, so one right click is handled once even though Bukkit fires
        // an interact event per hand.
        if (!cfg().getBoolean("signs.enabled", true)
                || event.getAction() != Action.RIGHT_CLICK_BLOCK
                || event.getHand() != EquipmentSlot.HAND || event.getClickedBlock() == null
                || !(event.getClickedBlock().getState() instanceof Sign)) {
            return;
        }
        Sign sign = (Sign) event.getClickedBlock().getState();
        // Reads the side the player is facing, because the front and back of a sign can hold
        // different text.
        Side side = sign.getInteractableSideFor(event.getPlayer().getLocation());
        if (!plain(sign.getSide(side).getLine(0)).equalsIgnoreCase(header())) {
            return; // nicht unser Schild
        }
        Player player = event.getPlayer();
        // Cancelled before the permission check, so every matching sign skips the normal block
        // interaction whether or not the player may use it.
        event.setCancelled(true);
        if (!player.hasPermission("awd.warps.sign.use")) {
            say(player, "no-permission");
            return;
        }
        // Goes through the same path as /warp, so normalizing, the existence and permission
        // checks, the delay and the cooldown all apply to signs too.
        warp(player, new String[]{plain(sign.getSide(side).getLine(1))});
    }

    // ----- Befehle -----

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            say(sender, "only-players");
            return true;
        }
        switch (command.getName()) {
            // spawnLocation() always yields a location through its fallback; "Spawn" fills the
            // {name} placeholder.
            case "spawn" -> teleport(player, spawnLocation(), "Spawn");
            case "setspawn" -> {
                Spot place = here(player.getLocation());
                // The cache is updated before the table write, and the write is not awaited.
                spawn = place;
                spawnTable.put(row("main", place));
                say(player, "spawn-set");
            }
            case "warp" -> warp(player, args);
            case "setwarp" -> setWarp(player, args);
            case "delwarp" -> delWarp(player, args);
            // /warps is the only other registered command, so it takes the default branch.
            default -> list(player); // /warps
        }
        return true;
    }

    /** Ohne per-warp-permission darf jeder; sonst braucht es awd.warps.warp.<name> oder awd.warps.warp.*. */
    private boolean allowed(Player player, String warp) {
        return !cfg().getBoolean("per-warp-permission", false)
                || player.hasPermission("awd.warps.warp." + warp)
                || player.hasPermission("awd.warps.warp.*");
    }

    private void list(Player player) {
        List<String> names = new ArrayList<>();
        // The TreeMap copy gives an alphabetically sorted snapshot of the names.
        for (String name : new TreeMap<>(warpCache).keySet()) {
            if (allowed(player, name)) {
                names.add(name);
            }
        }
        if (names.isEmpty()) {
            say(player, "no-warps");
        } else {
            say(player, "list", "list", String.join(", ", names));
        }
    }

    private void warp(Player player, String[] args) {
        if (args.length == 0) {
            list(player); // /warp ohne Namen = die Liste
            return;
        }
        String name = WarpLogic.normalize(args[0]);
        // Only args[0] is used; the unknown-warp message shows the normalized name.
        Spot spot = warpCache.get(name);
        if (spot == null) {
            say(player, "no-warp", "name", name);
            return;
        }
        if (!allowed(player, name)) {
            say(player, "no-permission");
            return;
        }
        Location location = spot.toLocation();
        if (location == null) {
            say(player, "world-missing");
            return;
        }
        teleport(player, location, name);
    }

    private void setWarp(Player player, String[] args) {
        if (args.length == 0) {
            say(player, "usage-warp");
            return;
        }
        String name = WarpLogic.normalize(args[0]);
        if (!WarpLogic.validName(name)) {
            say(player, "bad-name");
            return;
        }
        // Decides between the "moved" and "set" messages; the new position replaces any old one.
        boolean existed = warpCache.containsKey(name);
        Spot place = here(player.getLocation());
        warpCache.put(name, place);
        warps.put(row(name, place));
        say(player, existed ? "moved" : "set", "name", name);
    }

    private void delWarp(Player player, String[] args) {
        if (args.length == 0) {
            say(player, "usage-warp");
            return;
        }
        String name = WarpLogic.normalize(args[0]);
        // The return value of remove tells whether the warp existed, so the table delete only runs
        // for known names.
        if (warpCache.remove(name) == null) {
            say(player, "no-warp", "name", name);
            return;
        }
        warps.delete(name);
        say(player, "deleted", "name", name);
    }

    // ----- Teleport mit Verzögerung und Cooldown -----

    private void teleport(Player player, Location target, String what) {
        UUID uuid = player.getUniqueId();
        int cooldown = cfg().getInt("cooldown-seconds", 0);
        if (cooldown > 0 && !player.hasPermission("awd.warps.bypasscooldown")) {
            // Remaining ms = last + cooldown·1000 − now, and a player with no record uses 0, so
            // the result is negative. Example: cooldown 10 with the last teleport 4,200 ms ago
            // leaves 5,800 ms, shown as (5800 + 999) / 1000 = 6 seconds, rounded up.
            long remaining = lastTeleport.getOrDefault(uuid, 0L) + cooldown * 1000L
                    - System.currentTimeMillis();
            if (remaining > 0) {
                say(player, "cooldown", "seconds", String.valueOf((remaining + 999) / 1000));
                return;
            }
        }
        int delay = cfg().getInt("delay-seconds", 3);
        if (delay <= 0 || player.hasPermission("awd.warps.bypassdelay")) {
            // The cooldown timestamp is written when the teleport happens, not when it is
            // requested.
            lastTeleport.put(uuid, System.currentTimeMillis());
            player.teleportAsync(target);
            return;
        }
        Location start = player.getLocation();
        waiting.put(uuid, start);
        say(player, "teleporting", "name", what, "seconds", String.valueOf(delay));
        // Seconds become ticks at 20 per second, so the default 3 gives 60 ticks.
        ctx().runLater(delay * 20L, () -> {
            // The entry is gone when onMove or onQuit has cleared it, and is another object when a
            // newer request has replaced it; either ends the task without a teleport.
            if (waiting.get(uuid) != start || !player.isOnline()) {
                return; // schon beim Bewegen abgebrochen, ausgeloggt oder ersetzt
            }
            waiting.remove(uuid);
            lastTeleport.put(uuid, System.currentTimeMillis());
            player.teleportAsync(target);
        });
    }

    // ----- Tab-Complete der Warp-Namen -----

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label,
                                      String[] args) {
        // Completes only the first argument of warp, delwarp and setwarp, for players only.
        if (!(sender instanceof Player player) || args.length != 1) {
            return List.of();
        }
        if (!List.of("warp", "delwarp", "setwarp").contains(command.getName())) {
            return List.of();
        }
        // The typed text is lowercased and matched as a prefix of each cached name, and only names
        // the player may use are offered.
        String typed = args[0].toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String name : new TreeMap<>(warpCache).keySet()) {
            if (name.startsWith(typed) && allowed(player, name)) {
                result.add(name);
            }
        }
        return result;
    }

    // ----- Essentials-Import (liest nur; Essentials bleibt vollständig erhalten) -----

    private void importEssentials() {
        FileConfiguration config = cfg();
        // The imported flag makes the import run at most once, and it can be switched off with
        // import-essentials.
        if (config.getBoolean("imported", false) || !config.getBoolean("import-essentials", true)) {
            return;
        }
        // The Essentials folder is looked up under the third ancestor of this addon's data folder.
        File essentialsDir = new File(ctx().dataFolder().getParentFile().getParentFile()
                .getParentFile(), "Essentials");
        // File reading and table writes run in the background; join() waits for each write, so the
        // reload() queued afterwards sees every imported row.
        ctx().runAsync(() -> {
            int count = 0;
            File[] warpFiles = new File(essentialsDir, "warps")
                    .listFiles((dir, name) -> name.endsWith(".yml") && !name.startsWith("._"));
            if (warpFiles != null) {
                for (File file : warpFiles) {
                    FileConfiguration data = YamlConfiguration.loadConfiguration(file);
                    // Uses the file's own name key, or else the file name without its 4-character
                    // ".yml" suffix, e.g. "shop.yml" gives "shop".
                    String name = WarpLogic.normalize(data.getString("name",
                            file.getName().substring(0, file.getName().length() - 4)));
                    String world = worldName(data);
                    // Entries whose world cannot be resolved or whose name fails validName are
                    // skipped and not counted.
                    if (world.isEmpty() || !WarpLogic.validName(name)) {
                        continue;
                    }
                    Spot place = new Spot(world, data.getDouble("x"), data.getDouble("y"),
                            data.getDouble("z"), (float) data.getDouble("yaw"),
                            (float) data.getDouble("pitch"));
                    warps.put(row(name, place)).join();
                    count++;
                }
            }
            File spawnFile = new File(essentialsDir, "spawn.yml");
            if (spawnFile.isFile()) {
                FileConfiguration data = YamlConfiguration.loadConfiguration(spawnFile);
                // Only the spawns.default section becomes the addon's "main" spawn.
                ConfigurationSection def = data.getConfigurationSection("spawns.default");
                if (def != null) {
                    String world = worldName(def);
                    if (!world.isEmpty()) {
                        spawnTable.put(row("main", new Spot(world, def.getDouble("x"),
                                def.getDouble("y"), def.getDouble("z"),
                                (float) def.getDouble("yaw"), (float) def.getDouble("pitch")))).join();
                    }
                }
            }
            // Copied into an effectively final local so the lambda can capture the count.
            int warpCount = count;
            // Setting the flag, saving the config and reloading the cache run on the main thread
            // via runSync.
            ctx().runSync(() -> {
                config.set("imported", true);
                ctx().saveConfig();
                ctx().logger().info("Essentials-Import: " + warpCount
                        + " Warps (und Spawn, falls vorhanden) uebernommen"
                        + " (Essentials wurde nur gelesen).");
                reload();
            });
        });
    }

    /** Essentials schreibt den Welt-Namen oder nur die UUID. */
    private static String worldName(ConfigurationSection data) {
        // Prefers world-name; otherwise reads world as a UUID and returns the name of that loaded
        // world, or "" when the world is not loaded.
        String name = data.getString("world-name", "");
        if (!name.isEmpty()) {
            return name;
        }
        String uuid = data.getString("world", "");
        try {
            World world = Bukkit.getWorld(UUID.fromString(uuid));
            return world == null ? "" : world.getName();
        } catch (IllegalArgumentException notAUuid) {
            return uuid; // vielleicht doch schon ein Name
        }
    }
}
