// Stand-in for the Bukkit SkullMeta: the owner (and skin) of a head.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {

    String getOwner();

    boolean setOwner(String owner);

    PlayerProfile getOwnerProfile();

    void setOwnerProfile(PlayerProfile profile);
}
