// Stand-in for the Paper server API.
package org.bukkit.block.sign;

public interface SignSide {
    String getLine(int index);
}
