// Stand-in for ExecutableItems' manager: the loaded items, found by id or by the mark on an item.
package com.ssomar.executableitems.executableitems;

import java.util.Map;
import java.util.Optional;

import com.ssomar.score.api.executableitems.config.ExecutableItemInterface;
import com.ssomar.score.api.executableitems.config.ExecutableItemsManagerInterface;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import standin.OutsidePlugins;

/**
 * Items come from the map read out of items.yml, and an item stack is matched by the id stored in
 * its mark. Each lookup builds a new Item record around that entry.
 */
public class ExecutableItemsManager implements ExecutableItemsManagerInterface {
    private static final NamespacedKey ITEM_ID = new NamespacedKey("executableitems", "id");

    private final Map<String, ConfigurationSection> definitions;

    public ExecutableItemsManager(Map<String, ConfigurationSection> definitions) {
        this.definitions = definitions;
    }

    @Override
    public Optional<ExecutableItemInterface> getExecutableItem(ItemStack itemStack) {
        return getExecutableItem(OutsidePlugins.markOf(itemStack, ITEM_ID));
    }

    @Override
    public Optional<ExecutableItemInterface> getExecutableItem(String id) {
        ConfigurationSection definition = id == null ? null : definitions.get(id);
        return definition == null ? Optional.empty() : Optional.of(new Item(id, definition));
    }

    private record Item(String id, ConfigurationSection definition) implements ExecutableItemInterface {

        @Override
        public String getId() {
            return id;
        }

        /**
         * The stand-in's items are the same for every player.
         */
        @Override
        public ItemStack buildItem(int amount, Optional<Player> player) {
            return OutsidePlugins.buildItem(definition, amount, ITEM_ID, id);
        }
    }
}
