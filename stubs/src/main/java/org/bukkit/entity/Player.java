// Stand-in for the Bukkit Player: an online player with experience, sounds and commands of its own.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer {
    /**
     * Sends the client the inventory contents again.
     */
    void updateInventory();

    void playSound(Location location, String sound, float volume, float pitch);

    int getTotalExperience();

    void setTotalExperience(int exp);

    /**
     * Adds experience points, raising the level as the bar fills.
     */
    void giveExp(int amount);

    void setLevel(int level);

    void setExp(float exp);
}
