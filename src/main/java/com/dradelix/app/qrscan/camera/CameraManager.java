package com.dradelix.app.qrscan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

/**
 * The camera of the scanner (after zxing's Barcode Scanner): opens the first back camera through
 * CameraOpener, shows its preview on the given surface and hands single preview frames to a
 * handler as (what, width, height, NV21 bytes).
 */
public final class CameraManager {

    private static final int MIN_FRAME = 240;
    private static final int MAX_FRAME = 1200;

    private final Context context;
    private OpenedCamera camera;
    private Point previewSize;
    private Rect framingRect;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    private final Camera.PreviewCallback previewCallback = (data, cam) -> {
        Handler handler = previewHandler;
        Point size = previewSize;
        if (handler != null && size != null) {
            handler.obtainMessage(previewMessage, size.x, size.y, data).sendToTarget();
            previewHandler = null;
        } else {
            Timber.d("Got preview callback, but no handler or resolution available");
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        OpenedCamera theCamera = camera;
        if (theCamera == null) {
            theCamera = CameraOpener.openCamera(-1);
            if (theCamera == null) {
                throw new IOException("Camera.open() failed to return object from driver");
            }
            camera = theCamera;
        }
        Camera cam = theCamera.getCamera();
        Camera.Parameters parameters = cam.getParameters();
        Camera.Size size = chooseLargestPreviewSize(parameters);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            try {
                cam.setParameters(parameters);
            } catch (RuntimeException e) {
                Timber.w(e, "Camera rejected preview size");
            }
        }
        Camera.Size actual = cam.getParameters().getPreviewSize();
        previewSize = new Point(actual.width, actual.height);
        cam.setDisplayOrientation(displayOrientation(theCamera));
        cam.setPreviewDisplay(holder);
    }

    private static Camera.Size chooseLargestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                if (best == null || s.width * s.height > best.width * best.height) {
                    best = s;
                }
            }
        }
        return best;
    }

    private int displayOrientation(OpenedCamera theCamera) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees;
        switch (manager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (theCamera.getFacing() == CameraFacing.FRONT) {
            return (360 - (theCamera.getOrientation() + degrees) % 360) % 360;
        }
        return (theCamera.getOrientation() - degrees + 360) % 360;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.getCamera().release();
            camera = null;
            framingRect = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.getCamera().startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.getCamera().stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /** Turns the torch on or off, where the camera has one. */
    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera cam = camera.getCamera();
        Camera.Parameters parameters = cam.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            cam.setParameters(parameters);
        }
    }

    /** The next preview frame goes to handler as message what. */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.getCamera().setOneShotPreviewCallback(previewCallback);
        }
    }

    /** The square on screen the viewfinder frames, 5/8 of the shorter side, centred. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            side = Math.max(MIN_FRAME, Math.min(MAX_FRAME, side));
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The whole preview frame as luminance; a QR code is read in any turn, so the frame is not
     * cropped or rotated to the screen.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
