// Stand-in for the server's block state meta: keeps a detached block state (a spawner or a shield's banner).
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.block.BlockState;
import org.bukkit.block.StandInBanner;
import org.bukkit.block.StandInCreatureSpawner;

class StandInBlockStateMeta extends StandInItemMeta implements BlockStateMeta {

    private BlockState blockState;

    StandInBlockStateMeta(BlockState blockState) {
        this.blockState = blockState;
    }

    @Override
    public BlockState getBlockState() {
        return copy(blockState);
    }

    @Override
    public void setBlockState(BlockState blockState) {
        this.blockState = copy(blockState);
    }

    /**
     * Handles only banners and spawners; other states fail the cast, though the server's meta also
     * holds chests and more.
     */
    private static BlockState copy(BlockState state) {
        return state instanceof StandInBanner banner ? banner.copy() : ((StandInCreatureSpawner) state).copy();
    }

    @Override
    protected Map<String, Object> state() {
        Map<String, Object> state = super.state();
        state.put("blockState", blockState);
        return state;
    }

    @Override
    public StandInBlockStateMeta clone() {
        StandInBlockStateMeta copy = (StandInBlockStateMeta) super.clone();
        copy.blockState = copy(blockState);
        return copy;
    }
}
