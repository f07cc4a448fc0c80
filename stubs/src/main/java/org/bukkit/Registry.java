// Stand-in for the Bukkit Registry: looks up the server's keyed values (armour trims) by key.
package org.bukkit;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

public interface Registry<T extends Keyed> {

    Registry<TrimMaterial> TRIM_MATERIAL = of(TrimMaterial.class);
    Registry<TrimPattern> TRIM_PATTERN = of(TrimPattern.class);

    /**
     * Returns null when no value has the key.
     */
    T get(NamespacedKey key);

    /**
     * A registry of the public constants a class declares of its own type.
     */
    private static <T extends Keyed> Registry<T> of(Class<T> type) {
        Map<NamespacedKey, T> byKey = new HashMap<>();
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                try {
                    T value = type.cast(field.get(null));
                    byKey.put(value.getKey(), value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return byKey::get;
    }
}
