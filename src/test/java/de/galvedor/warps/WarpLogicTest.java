/*
 * Checks that normalize trims and lower-cases, and that validName accepts exactly 32 characters of
 * a-z, 0-9, _ and -, while it rejects an empty name, 33 characters, a dot and upper case.
 */
package de.galvedor.warps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WarpLogicTest {
    @Test
    void normalizeAndValidNameAtTheEdges() {
        assertEquals("shop", WarpLogic.normalize(" SHOP "));
        assertTrue(WarpLogic.validName("a-z_09" + "x".repeat(26)));
        for (String bad : new String[] {"", "x".repeat(33), "a.b", "Shop"}) {
            assertFalse(WarpLogic.validName(bad), bad);
        }
    }
}
