// Stand-in for SCore's ExecutableBlockInterface: one executable block definition.
package com.ssomar.score.api.executableblocks.config;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface ExecutableBlockInterface {

    String getId();

    /**
     * The block's item, amount of it, for the player if one is given.
     */
    ItemStack buildItem(int amount, Optional<Player> player);
}
