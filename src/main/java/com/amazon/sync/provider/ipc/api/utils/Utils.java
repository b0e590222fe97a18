/*
 * Holds a null check that returns its argument, so a value can be checked and used in one
 * expression.
 */
package com.amazon.sync.provider.ipc.api.utils;

/**
 * Small checks shared by the api classes.
 */
public final class Utils {

    /**
     * Returns the object as given.
     *
     * @throws NullPointerException if the object is null
     */
    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }
}
