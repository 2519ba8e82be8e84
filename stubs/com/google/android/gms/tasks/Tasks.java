/* Stand-in for Play services' Tasks (not served). */
package com.google.android.gms.tasks;

public final class Tasks {
    public static <T> Task<T> forResult(T result) { return new Task<T>(result, null); }

    public static <T> Task<T> forException(Exception e) { return new Task<T>(null, e); }
}
