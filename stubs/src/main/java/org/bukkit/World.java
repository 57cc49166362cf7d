// Stand-in for the Paper server API.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.block.Block;

public final class World {
    private final String name;
    private final Map<String, Block> blocks = new ConcurrentHashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Taken from the name, so that a world keeps its UID across restarts. */
    public UUID getUID() {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0, 0, 0);
    }

    public Block getBlockAt(Location location) {
        return blocks.computeIfAbsent(location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ(),
                key -> new Block());
    }
}
