// Stand-in for the Paper server API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public final class Block {
    /** The text of a sign placed here; null while the block is no sign. */
    public volatile String[] lines;

    public BlockState getState() {
        String[] text = lines;
        return text == null ? new BlockState() { } : new Sign() {
            @Override
            public Side getInteractableSideFor(Location location) {
                return Side.FRONT;
            }

            @Override
            public SignSide getSide(Side side) {
                return index -> text[index];
            }
        };
    }
}
