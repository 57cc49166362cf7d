/*
 * The constructor reads every row of one YAML file, which maps each row key to its columns, into
 * an ordered map, and later calls answer from memory. Each later call runs as a task on the given
 * executor, so with a single-thread executor the calls finish in submit order and one thread alone
 * touches the map. Each put and each delete rewrites the whole file from all rows.
 */
package de.galvedor.api;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import org.yaml.snakeyaml.Yaml;

/** Rows in memory and in one YAML file, keyed by row key; calls complete in order on the table thread. */
public final class Table {
    private final File file;
    private final Executor thread;
    private final Map<String, Row> rows = new LinkedHashMap<>();

    Table(File file, Executor thread) {
        this.file = file;
        this.thread = thread;
        if (!file.isFile()) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            // An empty file loads as null, which leaves the table empty.
            Map<String, Map<String, Object>> data = new Yaml().load(reader);
            if (data != null) {
                data.forEach((key, columns) -> {
                    Row row = Row.of(key);
                    columns.forEach(row::with);
                    rows.put(key, row);
                });
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public CompletableFuture<List<Row>> all() {
        // Copies the row list, but the Row objects in it are the ones the table holds.
        return CompletableFuture.supplyAsync(() -> List.copyOf(rows.values()), thread);
    }

    public CompletableFuture<Optional<Row>> get(String key) {
        return CompletableFuture.supplyAsync(() -> Optional.ofNullable(rows.get(key)), thread);
    }

    /** Replaces a row with the same key. */
    public CompletableFuture<Void> put(Row row) {
        return CompletableFuture.runAsync(() -> {
            rows.put(row.key(), row);
            // A failed write completes this future exceptionally with UncheckedIOException, while
            // the map already holds the new row.
            save();
        }, thread);
    }

    public CompletableFuture<Void> delete(String key) {
        return CompletableFuture.runAsync(() -> {
            rows.remove(key);
            save();
        }, thread);
    }

    private void save() {
        Map<String, Map<String, Object>> data = new LinkedHashMap<>();
        rows.forEach((key, row) -> data.put(key, row.columns()));
        try {
            Files.writeString(file.toPath(), new Yaml().dump(data));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
