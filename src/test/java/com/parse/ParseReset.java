package com.parse;

/** Lets a test class start Parse afresh: the next Application then initialises it with the current server. */
public final class ParseReset {

    private ParseReset() {
    }

    public static void destroy() {
        Parse.destroy();
    }
}
