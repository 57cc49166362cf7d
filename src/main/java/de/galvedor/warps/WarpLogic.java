package de.galvedor.warps;

import java.util.Locale;

/** The rules for warp names that commands, signs, tab completion and the import share. */
final class WarpLogic {
    private WarpLogic() {
    }

    /** Lower case in Locale.ROOT, as the cache, tab completion and permission nodes hold names. */
    static String normalize(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    /** Keeps a name a safe YAML key and part of a permission node. */
    static boolean validName(String name) {
        return name.matches("[a-z0-9_-]{1,32}");
    }
}
