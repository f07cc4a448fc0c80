// Stand-in for the Bukkit BlockState: a snapshot of a block's data, here always one kept in an item.
package org.bukkit.block;

public interface BlockState {

    /**
     * Writes the snapshot back to its block; false when it belongs to no placed block.
     */
    boolean update();
}
