/*
 * Abstract base for one scan: it keeps the activity, the raw ZXing Result and its parsed form
 * together. getDecodeResult reports the parsed kind, such as URI or TEXT.
 */
package com.dradelix.app.qrscan.capture;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.Result;

public abstract class CaptureSession {

    private static final String logTag = "a";

    private final ParsedResult decoder;

    private final Activity activity;
    private final Result source;

    /**
     * The constructor is package-private, so subclasses must sit in this package, as
     * DefaultCaptureSession does.
     */
    CaptureSession(Activity activity, ParsedResult decoder, Result source) {
        this.decoder = decoder;
        this.activity = activity;
        this.source = source;
    }

    /**
     * Returns decoder.getType() on every call, with no caching here.
     */
    public final ParsedResultType getDecodeResult() {
        return decoder.getType();
    }

}
