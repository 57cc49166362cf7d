/*
 * Checks on a temporary file that put replaces a key, that delete removes one, and that a fresh
 * Table reading the file sees the remaining rows in first-insert order.
 */
package de.galvedor.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableTest {
    @Test
    void putReplacesDeleteRemovesAndRowsAreReadBackInOrder(@TempDir File dir) {
        File file = new File(dir, "t.yml");
        Table table = new Table(file, Executors.newSingleThreadExecutor());
        table.put(Row.of("b").with("x", 1.0));
        table.put(Row.of("a").with("x", 2.0));
        table.put(Row.of("c"));
        table.put(Row.of("b").with("x", 3.0));
        // The puts are not joined, but the single-thread executor runs them before this delete, so
        // joining the delete waits for all of them.
        table.delete("c").join();
        assertTrue(table.get("c").join().isEmpty());
        List<Row> rows = new Table(file, Runnable::run).all().join();
        // Row b stays first although it was put again, because replacing a key in a LinkedHashMap
        // keeps its place.
        assertEquals(List.of("b", "a"), rows.stream().map(Row::key).toList());
        assertEquals(3.0, rows.get(0).get("x"));
    }
}
