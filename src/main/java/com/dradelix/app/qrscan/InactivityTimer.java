package com.dradelix.app.qrscan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Closes the scanner after five minutes without a scan, to spare the battery. */
final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    InactivityTimer(Activity activity) {
        finisher = activity::finish;
    }

    synchronized void onActivity() {
        cancel();
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    synchronized void onPause() {
        cancel();
    }

    synchronized void onResume() {
        onActivity();
    }

    void shutdown() {
        cancel();
    }

    private void cancel() {
        handler.removeCallbacks(finisher);
    }
}
