/*
 * Runs the plug-in end to end from console scripts. Each test writes console lines, and run()
 * turns each "; " into a line break, feeds the lines to StandInServer.run inside a temporary
 * folder and returns everything printed as one string to search or count in. The plug-in's files
 * stay under plugins/AWD in that folder across run() calls within one test, so a later run acts as
 * a restart that sees earlier saves. Before a run, config() can change one setting in the addon's
 * config.yml.
 */
package de.galvedor.warps;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.*;
import java.nio.file.*;
import java.util.UUID;
import org.bukkit.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job: console lines, split at "; ", into the stand-in server, which loads the plug-in. */
class WarpsAddonTest {
    /**
     * Gives alice operator rights and saves the warp Shop, stored as shop, at 10 64 10. The
     * trailing "; " lets more lines follow.
     */
    private static final String SHOP = "wait 1; join alice; op alice; move alice 10 64 10; alice /setwarp Shop; ";
    private static final String BOB = "join bob; perm bob awd.warps.use; ";
    /**
     * What follows a player's name in the output when that player lands at 10 64 10 in world, as
     * Location.toString prints it.
     */
    private static final String AT_SHOP = " -> world 10.0 64.0 10.0";

    @TempDir
    File dir;

    private String run(String lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            StandInServer.run(dir, new StringReader(lines.replace("; ", "\n")), new PrintStream(out, true, UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out.toString(UTF_8);
    }

    /** The default config.yml with one top-level setting changed. */
    private void config(String setting) throws IOException {
        Path file = Files.createDirectories(dir.toPath().resolve("plugins/AWD/addons/warps")).resolve("config.yml");
        // Replaces the first line that starts with the setting's key; for example,
        // "cooldown-seconds: 10" overwrites the line "cooldown-seconds: ...". AwdPlugin's
        // saveResource with replace false then leaves this file as written.
        Files.writeString(file, new String(getClass().getResourceAsStream("/addons/warps/config.yml")
                .readAllBytes(), UTF_8).replaceFirst("(?m)^" + setting.split(":")[0] + ":.*", setting));
    }

    private static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), part + " missing in:\n" + out);
        }
    }

    private static int count(String out, String part) {
        // Counts non-overlapping hits by how much the text shrinks, e.g. "xaxa" and "a" give (4 -
        // 2) / 1 = 2.
        return (out.length() - out.replace(part, "").length()) / part.length();
    }

    @Test
    void setwarp() {
        has(run(SHOP + "alice /createwarp shop; alice /setwarp a.b; alice /setwarp"),
                "[alice] §8[§bWarps§8] §7Warp §eshop §7gesetzt.\n[alice] §8[§bWarps§8] §7Warp §eshop §7versetzt.", "Erlaubt",
                "Warp-Namen");
    }

    @Test
    void warp() {
        // The message gives 3 seconds, which is 60 ticks. After 50 ticks bob is still at the first
        // world's spawn, and after 11 more he is at the shop.
        has(run(SHOP + BOB + "bob /warp nope; bob /warp SHOP; wait 50; where bob; "
                + "wait 11; bob /warp"), "§enope §cgibt", "zu §eshop §7in §e3", "bob is in world 0.0", "bob" + AT_SHOP,
                "Warps: §eshop");
    }

    @Test
    void warpsListsSortedOrNone() {
        has(run("wait 1; join alice; op alice; alice /warps; alice /setwarp shop; alice /setwarp home; alice /warps"),
                "noch keine", "Warps: §ehome, shop");
    }

    @Test
    void delwarp() {
        has(run(SHOP + "alice /remwarp shop; alice /deletewarp shop; alice /warps"),
                "§eshop §7entfernt", "§eshop §cgibt", "noch keine");
    }

    @Test
    void spawnGoesToTheStoredSpawnOrTheFirstWorlds() {
        has(run(SHOP + "alice /spawn; move alice 5 64 5; alice /setspawn; move alice 1 64 1; alice /spawn"),
                "alice -> world 0.0", "Spawn gesetzt", "alice -> world 5.0");
    }

    @Test
    void delayEndsOnLeavingTheBlockOrQuitting() {
        // Bob lands at the shop twice: once after moving inside block 0 64 0 (0.9 still floors to
        // 0), and once with bypassdelay. Leaving the block, quitting and asking for /spawn each
        // end the pending warp, and only one of these prints the cancel message.
        String out = run(SHOP + BOB + "bob /warp shop; move bob 0.9 64 0.5; wait 61; "
                + "bob /warp shop; move bob 12 64 10; wait 61; bob /warp shop; quit bob; join bob; wait 61; "
                + "perm bob awd.warps.spawn; bob /warp shop; wait 20; bob /spawn; wait 61; "
                + "perm bob awd.warps.bypassdelay; bob /warp shop");
        has(out, "bob -> world 0.0");
        assertEquals(2, count(out, "bob" + AT_SHOP), out);
        assertEquals(1, count(out, "abgebrochen"), out);
    }

    @Test
    void cooldownGivesTheSecondsRoundedUp() throws IOException {
        config("cooldown-seconds: 10");
        // With bypassdelay bob arrives at once. One tick later 9.95 of the 10 seconds remain, and
        // the message rounds this up to 10.
        String out = run(SHOP + BOB + "perm bob awd.warps.bypassdelay; bob /warp shop; "
                + "wait 1; bob /warp shop; perm bob awd.warps.bypasscooldown; bob /warp shop");
        has(out, "noch §e10 §c");
        assertEquals(2, count(out, "bob" + AT_SHOP), out);
    }

    @Test
    void permissions() throws IOException {
        config("per-warp-permission: true");
        // /setwarp is refused by its command permission. With awd.warps.warp.shop bob lists and
        // completes only shop and is refused sea, and awd.warps.warp.* lists both warps.
        has(run(SHOP + "alice /setwarp sea; " + BOB + "bob /setwarp x; perm bob awd.warps.list; "
                + "perm bob awd.warps.warp.shop; bob /warps; tab bob /warp s; bob /warp sea; perm bob awd.warps.warp.*; "
                + "bob /warps"), "permission awd.warps.set", "Warps: §eshop", "[tab] shop\n", "fehlt", "§esea, shop");
    }

    @Test
    void tabCompletesWarpNames() {
        has(run(SHOP + "alice /setwarp home; tab alice /warp SH; tab alice /delwarp h; tab alice /setwarp x"),
                "[tab] shop\n", "[tab] home\n", "[tab] \n");
    }

    @Test
    void firstJoinSendsNewPlayersToTheSpawnOnce() throws IOException {
        // The spawn is set at the shop, so bob's first join shows as an arrival there. His second
        // join as new does not send him again, and carl, who is not new, stays at 0.
        String out = run(SHOP + "alice /setspawn; join bob new; join carl; wait 10; where carl; quit bob; "
                + "join bob new; wait 10");
        assertEquals(1, count(out, "bob" + AT_SHOP), out);
        has(out, "carl is in world 0.0");
        config("first-join-at-spawn: false");
        assertEquals(0, count(run("join dave new; wait 10"), "dave ->"));
    }

    @Test
    void respawnAtSpawnLeavesBedAndAnchor() throws IOException {
        config("respawn-at-spawn: true");
        // A plain respawn goes to the stored spawn at 10, and a bed respawn keeps the offered
        // first-world spawn at 0.
        has(run(SHOP + "alice /setspawn; respawn alice; where alice; respawn alice bed; where alice"),
                "alice is in world 10.0", "alice is in world 0.0");
    }

    @Test
    void placingWarpSigns() {
        String out = run(SHOP + "join bob; sign bob 1 64 1 [warp] shop; sign alice 1 64 1 [WARP] nope; "
                + "sign alice 1 64 1 [Warp] SHOP");
        // The signs from bob, who has no permissions, and for the unknown warp nope are both
        // cancelled. The accepted sign is rewritten to §1[Warp] and the lower-case name.
        assertEquals(2, count(out, "[sign] cancelled"), out);
        has(out, "§enope", "[sign] §1[Warp] | shop");
    }

    @Test
    void usingWarpSigns() {
        has(run(SHOP + "sign alice 1.5 64 1 [Warp] shop; join bob; click bob 1 64 1; perm bob awd.warps.sign.use; "
                + "perm bob awd.warps.bypassdelay; click bob 1 64 1"), "[bob] §8[§bWarps§8] §7§cDazu", "bob" + AT_SHOP);
    }

    @Test
    void essentialsImportRunsOnceAndSkipsWhatItCannotPlace() throws IOException {
        Path warps = Files.createDirectories(dir.toPath().resolve("plugins/Essentials/warps"));
        Files.writeString(warps.resolve("shop.yml"), "name: Shop\nworld-name: world");
        // This is the UUID that World.getUID derives from the name world, so this warp resolves.
        // gone.yml names no loaded world and "bad name" fails the name rule, so both are skipped.
        Files.writeString(warps.resolve("mine.yml"), "world: " + UUID.nameUUIDFromBytes("world".getBytes()));
        Files.writeString(warps.resolve("gone.yml"), "world: " + UUID.randomUUID());
        Files.writeString(warps.resolve("bad name.yml"), "world-name: world");
        Files.writeString(warps.resolveSibling("spawn.yml"), "spawns:\n  default:\n    world-name: world\n    x: 7");
        has(run("wait 10; join alice; op alice; alice /warps; alice /spawn; alice /delwarp mine"),
                "Warps: §emine, shop\n", "alice -> world 7.0");
        // The warp mine, deleted in the first run, stays gone, so the import did not run again.
        has(run("wait 10; join alice; op alice; alice /warps"), "Warps: §eshop\n");
    }

    @Test
    void warpsAndSpawnSurviveARestart() {
        // The nether exists only in this run, because each run starts with world alone, so the
        // second run finds the world of deep not loaded.
        run(SHOP + "move alice 5 64 5; alice /setspawn; world nether; move alice 1 2 3 nether; alice /setwarp deep");
        has(run("join alice; op alice; alice /warps; alice /spawn; alice /warp deep"),
                "§edeep, shop", "alice -> world 5.0", "nicht geladen");
    }

    @Test
    void consoleGetsOnlyPlayers() {
        assertEquals(6, count(run("console /spawn; console /setspawn; console /warp a; console /warps; "
                + "console /setwarp a; console /delwarp a"), "nur als Spieler"));
    }
}
