package com.dradelix.app.qrscan.capture;

import android.app.Activity;

import com.google.b.b.a.q;
import com.google.b.o;

/**
 * Concrete session that adds nothing, so the abstract base can be instantiated.
 */
public final class DefaultCaptureSession extends CaptureSession {

    public DefaultCaptureSession(Activity activity,
                                 q decoder,
                                 o source){
        super(activity, decoder, source);
    }
}
