package com.jz.common.utils.collection;

import java.util.Collection;

/**
 * Stand-in for the maker's common utilities library, which no registry serves: only the member
 * that OAUserRepository calls.
 */
public class ArrayMapTools {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
