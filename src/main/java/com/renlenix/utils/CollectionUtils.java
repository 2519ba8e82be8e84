/*
 * Order-preserving list intersection and difference. Each has array overloads that wrap the arrays
 * with Arrays.asList and delegate to the List form.
 */
package com.renlenix.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionUtils {


    public static <T> List<T> getCommonItems(T[] a, T[] b) {
        return getCommonItems(Arrays.asList(a), Arrays.asList(b));
    }

    public static <T> List<T> getCommonItems(List<T> a, T[] b) {
        return getCommonItems(a,Arrays.asList(b));

    }
    /**
     * Keeps a's order and duplicates. Membership uses equals through contains, so the cost is a's
     * length times b's length. Example: a=[1,2,2,3] and b=[2] gives [2,2].
     */
    public static <T> List<T> getCommonItems(List<T> a, List<T> b) {
        List<T> retval = new ArrayList<T>();

        for (T t : a) {
            if (b.contains(t)) {
                retval.add(t);
            }
        }

        return retval;
    }

    public static <T> List<T> getDifference(T[] a, T[] b) {
        return getDifference(Arrays.asList(a), Arrays.asList(b));
    }

    public static <T> List<T> getDifference(List<T> a, T[] b) {
        return getDifference(a, Arrays.asList(b));
    }

    /**
     * Returns the items of a that are absent from b, in a's order. Example: a=[1,2,2,3] and b=[2]
     * gives [1,3].
     */
    public static <T> List<T> getDifference(List<T> a, List<T> b) {
        List<T> retval = new ArrayList<T>();

        for (T t : a) {
            if (!b.contains(t)) {
                retval.add(t);
            }
        }

        return retval;
    }
}
