/*
 * Final-field holder pairing an opened Camera with the id, facing and sensor orientation that
 * CameraOpener read for it; toString gives, for example, "Camera #0 : BACK,90".
 */
package com.dradelix.app.qrscan.camera;

import android.hardware.Camera;

public final class OpenedCamera {

    private final int cameraId;
    private final Camera camera;
    private final CameraFacing facing;
    /**
     * This is CameraInfo.orientation, the sensor rotation in degrees.
     */
    private final int orientation;

    public OpenedCamera(int cameraId, Camera camera, CameraFacing facing, int orientation) {
        this.cameraId = cameraId;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    public Camera getCamera() {
        return camera;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        return "Camera #" + cameraId + " : " + facing + ',' + orientation;
    }
}
