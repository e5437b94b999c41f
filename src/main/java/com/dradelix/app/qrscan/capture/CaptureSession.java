package com.dradelix.app.qrscan.capture;

import android.app.Activity;

import com.google.b.b.a.q;
import com.google.b.b.a.r;
import com.google.b.o;

/**
 * Base for a scan session. Holds the activity, the decoder built from the source, and the source
 * itself.
 */
public abstract class CaptureSession {

    private static final String logTag = "a";

    private final q decoder;

    private final Activity activity;
    private final o source;

    /**
     * Package-private, so sessions are only built inside this package, as the factory does.
     */
    CaptureSession(Activity activity, q decoder, o source) {
        this.decoder = decoder;
        this.activity = activity;
        this.source = source;
    }

    /**
     * Returns decoder.b() on every call, with no caching here.
     */
    public final r getDecodeResult() {
        return decoder.b();
    }

}
