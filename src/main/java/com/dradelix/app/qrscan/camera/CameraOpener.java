/*
 * Opens an android.hardware.Camera and wraps it in an OpenedCamera with its id, facing and
 * orientation. A negative index picks the first back-facing camera and falls back to camera 0 if
 * none faces back. A non-negative index opens exactly that camera. Null comes back when the device
 * has no cameras or the requested index is out of range.
 */
package com.dradelix.app.qrscan.camera;

import android.hardware.Camera;
import android.util.Log;

public final class CameraOpener {

    private static final String logTag = "com.dradelix.app.qrscan.a.a.c";

    private CameraOpener() {
    }

    public static OpenedCamera openCamera(int index) {
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount == 0) {
            Log.w(logTag, "No cameras!");
            return null;
        }
        int cameraId;
        Camera.CameraInfo cameraInfo = null;
        // Any negative value, e.g. -1, counts as no explicit request.
        boolean explicitRequest = (index >= 0);
        // No explicit request for another camera: look for the first back-facing one.
        if (!explicitRequest) {
            cameraId = 0;
            while (cameraId < cameraCount) {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);
                // cameraInfo.facing is used as an ordinal, so facing 0 maps to BACK.
                if (CameraFacing.BACK == CameraFacing.values()[cameraInfo.facing]) {
                    break;
                }
                cameraId++;
            }
        } else {
            cameraId = index;
            cameraInfo = new Camera.CameraInfo();
            // An index at or past cameraCount leaves cameraInfo unfilled, but that path returns
            // null before cameraInfo is read.
            if (cameraId < cameraCount) {
                Camera.getCameraInfo(cameraId, cameraInfo);
            }
        }
        Camera camera;
        // After a scan, cameraId equals cameraCount only when no back camera exists; for example,
        // two front cameras leave cameraId at 2.
        if (cameraId < cameraCount) {
            Log.i(logTag, "Opening camera #" + cameraId);
            // Camera.open throws a RuntimeException if the camera cannot be opened, and this
            // method does not catch it.
            camera = Camera.open(cameraId);
        } else {
            if (explicitRequest) {
                Log.w(logTag, "Requested camera does not exist: " + index);
                camera = null;
            } else {
                Log.i(logTag, "No camera facing " + CameraFacing.BACK + "; returning camera #0");
                camera = Camera.open(0);
                cameraId = 0;
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(0, cameraInfo);
            }
        }
        if (camera == null) {
            return null;
        }
        // cameraInfo is filled on every path that reaches here: the scan, an explicit in-range
        // index, or the fallback to camera 0.
        return new OpenedCamera(cameraId, camera, CameraFacing.values()[cameraInfo.facing], cameraInfo.orientation);
    }
}
