/*
 * Emptiness checks for collections; isNotEmpty is the negation of isEmpty, so it is false for
 * null.
 */
package net.galrevan.shopgui.util;

import java.util.Collection;

public class CollectionUtils {

    /**
     * A null collection counts as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
