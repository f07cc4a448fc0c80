// Stand-in for MythicMobs' mob manager: the mob types read from items.yml.
package io.lumine.mythic.core.mobs;

import java.util.Map;
import java.util.Optional;

import io.lumine.mythic.api.mobs.MythicMob;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;

public class MobManager {
    private final Map<String, ConfigurationSection> definitions;
    private final EggManager eggManager = new EggManager();

    public MobManager(Map<String, ConfigurationSection> definitions) {
        this.definitions = definitions;
    }

    /**
     * The named mob, or empty when there is none or its "type" is not an entity type.
     */
    public Optional<MythicMob> getMythicMob(String name) {
        ConfigurationSection definition = definitions.get(name);
        if (definition == null) {
            return Optional.empty();
        }
        for (EntityType entityType : EntityType.values()) {
            if (entityType.name().equalsIgnoreCase(definition.getString("type"))) {
                return Optional.of(new MythicMob(name, entityType, definition.getString("name")));
            }
        }
        return Optional.empty();
    }

    public EggManager getEggManager() {
        return eggManager;
    }
}
