// Stand-in for CraftEngine's Key: a namespaced id such as "mypack:ruby".
package net.momirealms.craftengine.core.util;

import java.util.Objects;

public final class Key {
    private final String namespace;
    private final String value;

    private Key(String namespace, String value) {
        this.namespace = namespace;
        this.value = value;
    }

    public static Key of(String namespace, String value) {
        return new Key(namespace, value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Key key && namespace.equals(key.namespace) && value.equals(key.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, value);
    }

    /**
     * "namespace:value".
     */
    @Override
    public String toString() {
        return namespace + ":" + value;
    }
}
