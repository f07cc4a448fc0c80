// Stand-in for the server's head meta: keeps the owner as a profile (name, id, skin).
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.StandInPlayerProfile;

class StandInSkullMeta extends StandInItemMeta implements SkullMeta {

    /** Never handed out; callers get copies, so clones may share it. */
    private PlayerProfile profile;

    @Override
    public String getOwner() {
        return profile == null ? null : profile.getName();
    }

    /**
     * Replaces the whole profile, skin included, with one of that name.
     */
    @Override
    public boolean setOwner(String owner) {
        profile = owner == null ? null : new StandInPlayerProfile(null, owner);
        return true;
    }

    @Override
    public PlayerProfile getOwnerProfile() {
        return profile == null ? null : profile.clone();
    }

    @Override
    public void setOwnerProfile(PlayerProfile profile) {
        this.profile = profile == null ? null : profile.clone();
    }

    @Override
    protected Map<String, Object> state() {
        Map<String, Object> state = super.state();
        state.put("owner", profile);
        return state;
    }
}
