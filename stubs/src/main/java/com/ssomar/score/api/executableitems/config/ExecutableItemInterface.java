// Stand-in for SCore's ExecutableItemInterface: one executable item definition.
package com.ssomar.score.api.executableitems.config;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface ExecutableItemInterface {

    String getId();

    /**
     * The item, amount of it, for the player if one is given.
     */
    ItemStack buildItem(int amount, Optional<Player> player);
}
