package com.dradelix.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    /**
     * Closes each stream that is there, ignoring nulls and the errors of closing.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
