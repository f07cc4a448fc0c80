// Stand-in for the Bukkit PersistentDataContainer: values plug-ins store on an item under their own keys.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /**
     * Null when the key is not set; IllegalArgumentException when it holds another type.
     */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);
}
