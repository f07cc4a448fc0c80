// Stand-in for the Bukkit Keyed interface: a thing known by a namespaced key.
package org.bukkit;

public interface Keyed {

    NamespacedKey getKey();
}
