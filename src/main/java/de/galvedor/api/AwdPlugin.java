package de.galvedor.api;

import java.io.File;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in that plugin.yml names: it finds the addons through ServiceLoader and enables each. */
public final class AwdPlugin extends JavaPlugin {
    /** One thread for all tables, so that their calls complete in the order asked. */
    private final ExecutorService tables = Executors.newSingleThreadExecutor();

    @Override
    public void onEnable() {
        for (AwdAddon addon : ServiceLoader.load(AwdAddon.class, getClass().getClassLoader())) {
            // de.galvedor.warps: addons/warps
            String pkg = addon.getClass().getPackageName();
            String folder = "addons/" + pkg.substring(pkg.lastIndexOf('.') + 1);
            saveResource(folder + "/config.yml", false);
            addon.context = new AddonContext(this, new File(getDataFolder(), folder), tables);
            addon.onEnable();
        }
    }

    @Override
    public void onDisable() {
        // Lets pending table writes finish.
        tables.shutdown();
        try {
            tables.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
