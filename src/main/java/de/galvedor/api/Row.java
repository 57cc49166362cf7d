/*
 * Holds one row as a key plus columns kept in insertion order, and with() changes this same Row
 * and returns it. Table stores the Row object itself and saves its columns map, so changing a Row
 * after put changes what the table's next save writes.
 */
package de.galvedor.api;

import java.util.LinkedHashMap;
import java.util.Map;

/** A table row: its key and named columns, built by chaining with(). */
public final class Row {
    private final String key;
    private final Map<String, Object> columns = new LinkedHashMap<>();

    private Row(String key) {
        this.key = key;
    }

    public static Row of(String key) {
        return new Row(key);
    }

    public Row with(String column, Object value) {
        columns.put(column, value);
        return this;
    }

    public Object get(String column) {
        return columns.get(column);
    }

    public String getString(String column, String fallback) {
        Object value = columns.get(column);
        return value == null ? fallback : value.toString();
    }

    public String key() {
        return key;
    }

    Map<String, Object> columns() {
        return columns;
    }
}
