// Stand-in for the Paper server API.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    private ChatColor() {
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // Keeps the code letter's case; Bukkit lower-cases it.
        return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar))
                + "([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("\u00a7[0-9a-fk-orA-FK-OR]", "");
    }
}
