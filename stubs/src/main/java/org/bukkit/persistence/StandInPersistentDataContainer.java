// Stand-in for the server's data container on an item: a view of the "PublicBukkitValues" compound in the item's custom data.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class StandInPersistentDataContainer implements PersistentDataContainer {

    private static final String CUSTOM_DATA = "minecraft:custom_data";
    private static final String VALUES = "PublicBukkitValues";

    private final Map<String, Object> components;

    /**
     * Works on the given live component map of an item meta.
     */
    public StandInPersistentDataContainer(Map<String, Object> components) {
        this.components = components;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> values(boolean create) {
        Object customData = create ? components.computeIfAbsent(CUSTOM_DATA, k -> new LinkedHashMap<>()) : components.get(CUSTOM_DATA);
        if (!(customData instanceof Map)) return null;
        Map<String, Object> data = (Map<String, Object>) customData;
        Object values = create ? data.computeIfAbsent(VALUES, k -> new LinkedHashMap<>()) : data.get(VALUES);
        return values instanceof Map ? (Map<String, Object>) values : null;
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // A null value is stored as a null entry, where the server rejects it with
        // IllegalArgumentException; the value is cast to the primitive class rather than converted
        // through the type.
        values(true).put(key.toString(), type.getPrimitiveType().cast(value));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Map<String, Object> values = values(false);
        Object value = values == null ? null : values.get(key.toString());
        if (value == null) return null;
        if (!type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException("The value under " + key + " is not a " + type.getComplexType().getSimpleName());
        }
        return type.getComplexType().cast(value);
    }
}
