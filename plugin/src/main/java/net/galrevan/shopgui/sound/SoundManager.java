/*
 * Caches, for each SoundAction, the config section under sounds that names a sound, and plays it
 * to a player on request. load must run before playSound has anything to play. Running load again
 * rebuilds the cache, so a reload picks up changes.
 */
package net.galrevan.shopgui.sound;

import java.util.EnumMap;
import java.util.Map;

import net.galrevan.shopgui.ShopGuiPlugin;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Plays the sound set in config.yml under sounds.<ACTION> (sound, volume, pitch) for each
 * SoundAction. An action with no sound set stays silent.
 */
public class SoundManager {

    private final ShopGuiPlugin main;
    private final Map<SoundAction, ConfigurationSection> sounds = new EnumMap<>(SoundAction.class);

    public SoundManager(ShopGuiPlugin main) {
        this.main = main;
    }

    public void load() {
        // Clearing first makes an action whose sound was removed from the config go silent after a
        // reload.
        sounds.clear();

        ConfigurationSection section = main.getConfigMain().getConfig().getConfigurationSection("sounds");
        if (section == null) return;

        for (SoundAction action : SoundAction.values()) {
            ConfigurationSection soundSection = section.getConfigurationSection(action.name());
            // A section without a sound key is skipped, so playSound never passes a null sound
            // name.
            if (soundSection != null && soundSection.getString("sound") != null) {
                sounds.put(action, soundSection);
            }
        }
    }

    public void playSound(Player player, SoundAction action) {
        ConfigurationSection soundSection = sounds.get(action);
        if (soundSection == null) return;

        player.playSound(player.getLocation(), soundSection.getString("sound"),
                (float) soundSection.getDouble("volume", 1), (float) soundSection.getDouble("pitch", 1));
    }
}
