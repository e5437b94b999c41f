package com.dradelix.app.vault.database;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Waits for the vault manager's asynchronous calls in the tests: they finish on the main looper.
 */
public final class VaultCalls {

    /** Records how a call ended. */
    public static class Result extends VaultDatabaseManager.ResultCallbackAdapter {
        Integer error;
        boolean complete;

        @Override
        public void onError(int errorCode) {
            error = errorCode;
        }

        @Override
        public void onComplete() {
            complete = true;
        }
    }

    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Makes the call and waits until it completed. */
    public static void run(Consumer<Result> call) {
        Result result = new Result();
        call.accept(result);
        waitFor(() -> result.complete || result.error != null);
        assertTrue("failed with " + result.error, result.complete);
    }
}
