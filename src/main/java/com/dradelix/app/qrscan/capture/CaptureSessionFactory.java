/*
 * Turns a raw ZXing Result into a session: ResultParser.parseResult classifies the content, and
 * the parsed result, source and activity go into a DefaultCaptureSession.
 */
package com.dradelix.app.qrscan.capture;

import com.dradelix.app.qrscan.CaptureActivity;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.Result;

public final class CaptureSessionFactory {

    public static CaptureSession create(CaptureActivity activity, Result source) {
        return new DefaultCaptureSession(activity, createDecoder(source), source);
    }

    private static ParsedResult createDecoder(Result source) {
        return ResultParser.parseResult(source);
    }
}
