/*
 * Reports whether a collection is null or has no elements, treating both alike.
 */
package com.milanix.promptword.util;

import java.util.Collection;

public final class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
