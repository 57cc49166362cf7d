// Stand-in for the Paper server API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Nested maps as SnakeYAML reads them; a path's parts are split at dots. */
public abstract class FileConfiguration implements ConfigurationSection {
    private final Map<String, Object> map;

    FileConfiguration(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public Object get(String path) {
        Object node = map;
        for (String part : path.split("\\.")) {
            node = node instanceof Map<?, ?> section ? section.get(part) : null;
        }
        return node;
    }

    /** Sets a value in an existing section. */
    @Override
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        // Bukkit creates missing parent sections and removes the key for a null value; here a
        // missing parent throws NullPointerException and null is stored.
        int dot = path.lastIndexOf('.');
        ((Map<String, Object>) (dot < 0 ? map : get(path.substring(0, dot)))).put(path.substring(dot + 1), value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section
                ? new YamlConfiguration((Map<String, Object>) section) : null;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(map));
    }
}
