// Stand-in for the Minecraft server, a host program that is not rebuilt: it loads the plug-in that
// plugin.yml on the class path names, holds worlds and players, and reads console lines.
package org.bukkit;

import java.io.*;
import java.util.Map;
import java.util.concurrent.*;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            Bukkit.out.println("[console] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            // Grants every node. A real console is an operator, so it is still refused nodes whose
            // default is FALSE or NOT_OP.
            return true;
        }
    };
    private long tick, waitUntil;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s [%3$s] %5$s%n");
        run(new File(args.length > 0 ? args[0] : "run"), new InputStreamReader(System.in), System.out);
    }

    /** Serves the console lines of input in folder until "stop" or the end of input. */
    public static void run(File folder, Reader input, PrintStream out) throws Exception {
        Bukkit.out = out;
        Bukkit.worlds.clear();
        Bukkit.worlds.add(new World("world"));
        Bukkit.pluginManager = new PluginManager();
        Bukkit.scheduler = new BukkitScheduler();
        Bukkit.commandMap = new CommandMap();
        Map<String, String> yml = new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(yml.get("main")).getConstructor().newInstance();
        plugin.init(yml.get("name"), new File(folder, "plugins/" + yml.get("name")));
        plugin.onEnable();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(input).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        new StandInServer().serve(lines);
        plugin.onDisable();
    }

    /** 20 ticks a second; a line waits while a "wait" runs. */
    private void serve(BlockingQueue<String> lines) throws InterruptedException {
        for (boolean running = true; running; ) {
            Thread.sleep(50);
            tick = Bukkit.scheduler.tick();
            for (String line; running && tick >= waitUntil && (line = lines.poll()) != null; ) {
                running = handle(line.trim().split("\\s+"), line.substring(line.indexOf('/') + 1));
            }
        }
    }

    /** One console line: w its words, command the text after its first slash. */
    private boolean handle(String[] w, String command) {
        try {
            Player p = w.length > 1 ? online(w[1]) : null;
            switch (w[0]) {
                case "stop" -> {
                    return false;
                }
                case "world" -> Bukkit.worlds.add(new World(w[1]));
                case "join" -> {
                    p = players.computeIfAbsent(w[1], name -> new Player(name, Bukkit.worlds.get(0).getSpawnLocation()));
                    p.online = true;
                    // hasPlayedBefore comes from the word "new", not from saved player data as on
                    // a server.
                    p.playedBefore = !flag(w, "new");
                    call(new PlayerJoinEvent(p));
                }
                case "quit" -> {
                    call(new PlayerQuitEvent(p));
                    p.online = false;
                }
                case "op" -> p.op = true;
                case "perm" -> p.permissions.add(w[2]);
                case "tab" -> Bukkit.out.println("[tab] "
                        + String.join(" ", Bukkit.commandMap.tabComplete(sender(w[1]), command)));
                case "move" -> {
                    Location to = at(w, w.length > 5 ? Bukkit.getWorld(w[5]) : p.location.getWorld(), p);
                    if (!call(new PlayerMoveEvent(p, p.location, to)).isCancelled()) {
                        p.location = to;
                    }
                }
                // bed and anchor only set the event flags, and the offered location is still the
                // first world's spawn, whereas a server offers the bed or anchor position.
                case "respawn" -> p.location = call(new PlayerRespawnEvent(p, Bukkit.worlds.get(0).getSpawnLocation(),
                        flag(w, "bed"), flag(w, "anchor"))).getRespawnLocation();
                case "sign" -> {
                    SignChangeEvent event = call(new SignChangeEvent(p, new String[] {w[5], w.length > 6 ? w[6] : "", "", ""}));
                    if (!event.isCancelled()) {
                        p.location.getWorld().getBlockAt(at(w, p.location.getWorld(), p)).lines = event.getLines();
                    }
                    Bukkit.out.println("[sign] " + (event.isCancelled() ? "cancelled" : event.getLine(0) + " | " + event.getLine(1)));
                }
                case "click" -> call(new PlayerInteractEvent(p, p.location.getWorld().getBlockAt(at(w, p.location.getWorld(), p))));
                case "wait" -> waitUntil = tick + Long.parseLong(w[1]);
                case "where" -> Bukkit.out.println(w[1] + " is in " + p.location);
                default -> {
                    CommandSender sender = sender(w[0]);
                    if (!w[1].startsWith("/") || !Bukkit.commandMap.dispatch(sender, command)) {
                        sender.sendMessage("Unknown command.");
                    }
                }
            }
        } catch (RuntimeException e) {
            Bukkit.out.println("Error: " + e);
        }
        return true;
    }

    private static boolean flag(String[] w, String word) {
        return w.length > 2 && w[2].equals(word);
    }

    private static Location at(String[] w, World world, Player p) {
        return new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                p.location.getYaw(), p.location.getPitch());
    }

    private static <E extends PlayerEvent> E call(E event) {
        Bukkit.pluginManager.callEvent(event);
        return event;
    }

    private Player online(String name) {
        Player player = players.get(name);
        return player != null && player.online ? player : null;
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : online(name);
    }
}
