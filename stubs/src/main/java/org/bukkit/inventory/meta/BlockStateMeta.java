// Stand-in for the Bukkit BlockStateMeta: the block state an item places (a spawner's mob, a shield's banner).
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public interface BlockStateMeta extends ItemMeta {

    /**
     * A copy: changes count only once given back through setBlockState.
     */
    BlockState getBlockState();

    void setBlockState(BlockState blockState);
}
