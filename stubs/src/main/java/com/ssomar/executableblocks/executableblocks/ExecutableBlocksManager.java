// Stand-in for ExecutableBlocks' manager: the loaded blocks, found by id or by the mark on a block item.
package com.ssomar.executableblocks.executableblocks;

import java.util.Map;
import java.util.Optional;

import com.ssomar.score.api.executableblocks.config.ExecutableBlockInterface;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import standin.OutsidePlugins;

public class ExecutableBlocksManager {
    private static final NamespacedKey BLOCK_ID = new NamespacedKey("executableblocks", "id");

    private final Map<String, ConfigurationSection> definitions;

    public ExecutableBlocksManager(Map<String, ConfigurationSection> definitions) {
        this.definitions = definitions;
    }

    /**
     * The executable block the item was built from, if any.
     */
    public Optional<ExecutableBlockInterface> getExecutableBlock(ItemStack itemStack) {
        return getExecutableBlock(OutsidePlugins.markOf(itemStack, BLOCK_ID));
    }

    public Optional<ExecutableBlockInterface> getExecutableBlock(String id) {
        ConfigurationSection definition = id == null ? null : definitions.get(id);
        return definition == null ? Optional.empty() : Optional.of(new Block(id, definition));
    }

    private record Block(String id, ConfigurationSection definition) implements ExecutableBlockInterface {

        @Override
        public String getId() {
            return id;
        }

        /**
         * The stand-in's blocks are the same for every player.
         */
        @Override
        public ItemStack buildItem(int amount, Optional<Player> player) {
            return OutsidePlugins.buildItem(definition, amount, BLOCK_ID, id);
        }
    }
}
