/*
 * Emptiness checks for collections in which null counts as empty.
 */
package cn.pelrino.sme.base.utils;

import java.util.Collection;

public class CollectionUtil {

    /**
     * True for null or empty.
     */
    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isCollectionNotEmpty(Collection<?> collection) {
        // False for null, so callers can skip their own null check.
        return !isCollectionEmpty(collection);
    }
}
