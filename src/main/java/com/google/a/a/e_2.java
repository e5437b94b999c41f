package com.google.a.a;

import javax.annotation.Nullable;

public interface e_2<T> {

    /**
     * Returns a boolean for t, which may be null.
     */
    boolean a(@Nullable T t);
}
