package com.dradelix.app.qrscan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dradelix.app.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Map;

/** Decodes one preview frame and tells the capture handler the outcome. */
final class DecodeHandler extends Handler {

    private final CaptureActivity activity;
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints;
    private boolean running = true;

    DecodeHandler(CaptureActivity activity, Map<DecodeHintType, Object> hints) {
        super(Looper.myLooper());
        this.activity = activity;
        // the activity's hints name the one format as a single value, which QRCodeReader takes
        this.hints = hints;
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            running = false;
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = activity.getCameraManager().buildLuminanceSource(data, width, height);
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = reader.decode(bitmap, hints);
            } catch (ReaderException re) {
                // no code in this frame
            } finally {
                reader.reset();
            }
        }
        Handler handler = activity.getHandler();
        if (handler != null) {
            if (rawResult != null) {
                Message.obtain(handler, R.id.decode_succeeded, rawResult).sendToTarget();
            } else {
                Message.obtain(handler, R.id.decode_failed).sendToTarget();
            }
        }
    }
}
