// Stand-in for the Paper server API.
package org.bukkit.configuration;

public interface ConfigurationSection {
    Object get(String path);

    void set(String path, Object value);

    ConfigurationSection getConfigurationSection(String path);

    default String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    default boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    default int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    /**
     * Ignores configuration defaults, unlike Bukkit, which falls back to them.
     */
    default double getDouble(String path) {
        return get(path) instanceof Number value ? value.doubleValue() : 0;
    }
}
