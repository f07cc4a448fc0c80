// Stand-in for the server's player profile; Bukkit.createPlayerProfile(UUID, String) builds one with new StandInPlayerProfile(id, name).
package org.bukkit.profile;

import java.net.URL;
import java.util.Objects;
import java.util.UUID;

public class StandInPlayerProfile implements PlayerProfile {

    private final UUID uniqueId;
    private final String name;
    private URL skin;

    /**
     * Either the id or the name may be null, not both.
     */
    public StandInPlayerProfile(UUID uniqueId, String name) {
        // A name longer than 16 characters is accepted here; the server's profile refuses it.
        if (uniqueId == null && name == null) {
            throw new IllegalArgumentException("Name and UUID cannot both be null");
        }
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerTextures getTextures() {
        // Hands out a copy, so edits reach the profile only through setTextures; the server's
        // profile hands out its live textures.
        Textures textures = new Textures();
        textures.skin = skin;
        return textures;
    }

    @Override
    public void setTextures(PlayerTextures textures) {
        skin = textures == null ? null : textures.getSkin();
    }

    @Override
    public StandInPlayerProfile clone() {
        StandInPlayerProfile copy = new StandInPlayerProfile(uniqueId, name);
        copy.skin = skin;
        return copy;
    }

    /**
     * Skins are compared by their text; URL.equals would look the host up.
     */
    private String skinText() {
        return skin == null ? null : skin.toExternalForm();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInPlayerProfile other && Objects.equals(uniqueId, other.uniqueId)
                && Objects.equals(name, other.name) && Objects.equals(skinText(), other.skinText());
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, name, skinText());
    }

    @Override
    public String toString() {
        return "PlayerProfile{" + (name != null ? name : uniqueId) + (skin != null ? ", skin=" + skin : "") + "}";
    }

    private static class Textures implements PlayerTextures {

        private URL skin;

        @Override
        public URL getSkin() {
            return skin;
        }

        @Override
        public void setSkin(URL skinUrl) {
            skin = skinUrl;
        }
    }
}
