package com.google.a.a;

import java.util.Arrays;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;

public final class c_2 {
    @CheckReturnValue
    public static boolean a(@Nullable Object a, @Nullable Object b) {
        // True when both are null or the same reference, otherwise a.equals(b).
        return a == b || a != null && a.equals(b);
    }

    @CheckReturnValue
    public static int a(@Nullable Object... objects) {
        // A null array hashes to 0.
        return Arrays.hashCode(objects);
    }
}
