package app.util;

import java.util.Objects;

/**
 * Simple static methods to be called at the start of methods to check
 * some basic assertions.
 */
public final class Preconditions {
    /**
     * Throws IllegalStateException rather than NullPointerException, and the message names the
     * class, e.g. "java.lang.String must be set".
     */
    public static <T> void requireSet(T object, Class<T> clazz) {
        if (object == null) {
            throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
        }
    }

    /**
     * Returns its argument, so it can wrap a value inline.
     */
    public static <T> T checkNotNull(T t) {
        return Objects.requireNonNull(t);
    }

    public static <T> T checkNotNullWithMessage(T t, String s) {
        return Objects.requireNonNull(t, s);
    }
}
