// Stand-in for the Bukkit PersistentDataType: how a value is kept in a PersistentDataContainer.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {

    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    /**
     * A value kept as it is.
     */
    final class PrimitivePersistentDataType<T> implements PersistentDataType<T, T> {

        private final Class<T> type;

        private PrimitivePersistentDataType(Class<T> type) {
            this.type = type;
        }

        @Override
        public Class<T> getPrimitiveType() {
            return type;
        }

        @Override
        public Class<T> getComplexType() {
            return type;
        }
    }
}
