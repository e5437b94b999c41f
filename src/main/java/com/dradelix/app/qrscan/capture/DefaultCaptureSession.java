/*
 * Concrete CaptureSession that adds nothing to the base; CaptureSessionFactory builds sessions
 * through its public constructor.
 */
package com.dradelix.app.qrscan.capture;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.Result;

public final class DefaultCaptureSession extends CaptureSession {

    public DefaultCaptureSession(Activity activity,
                                 ParsedResult decoder,
                                 Result source){
        super(activity, decoder, source);
    }
}
