// Stand-in for the Bukkit PlayerProfile: a player's id, name and skin textures.
package org.bukkit.profile;

import java.util.UUID;

public interface PlayerProfile extends Cloneable {

    UUID getUniqueId();

    String getName();

    /**
     * A copy: changes count only once given back through setTextures.
     */
    PlayerTextures getTextures();

    void setTextures(PlayerTextures textures);

    PlayerProfile clone();
}
