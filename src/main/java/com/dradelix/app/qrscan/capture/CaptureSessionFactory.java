package com.dradelix.app.qrscan.capture;

import com.dradelix.app.qrscan.CaptureActivity;
import com.google.b.b.a.q;
import com.google.b.b.a.u;
import com.google.b.o;

public final class CaptureSessionFactory {

    /**
     * Always builds a DefaultCaptureSession whose decoder comes from the same source it is given.
     */
    public static CaptureSession create(CaptureActivity activity, o source) {
        return new DefaultCaptureSession(activity, createDecoder(source), source);
    }

    private static q createDecoder(o source) {
        return u.d(source);
    }
}
