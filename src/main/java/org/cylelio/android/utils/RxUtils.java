package org.cylelio.android.utils;

import java.util.List;

import rx.functions.Func1;

/**
 * Reusable predicates for Observable.filter.
 */
public class RxUtils {

    /**
     * Passes every item that is not null.
     */
    public static <T> Func1<T, Boolean> filterNull() {
        return item -> item != null;
    }

    /**
     * Passes every list that has at least one element.
     */
    public static <T> Func1<List<T>, Boolean> filterEmptyList() {
        return list -> !list.isEmpty();
    }
}
