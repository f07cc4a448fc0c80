// Stand-in for a MythicMobs mob type: its name, the entity it is built on and its shown name.
package io.lumine.mythic.api.mobs;

import org.bukkit.entity.EntityType;

public class MythicMob {
    private final String internalName;
    private final EntityType entityType;
    private final String displayName;

    public MythicMob(String internalName, EntityType entityType, String displayName) {
        this.internalName = internalName;
        this.entityType = entityType;
        this.displayName = displayName;
    }

    public String getInternalName() {
        return internalName;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    /**
     * The "name" of the mob's entry, or null when it has none.
     */
    public String getDisplayName() {
        return displayName;
    }
}
