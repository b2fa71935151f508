/*
 * Treats a null collection the same as an empty one.
 */
package com.ralvalor.statics.util;

import java.util.Collection;

/**
 * 集合工具类
 */
public class ListUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
