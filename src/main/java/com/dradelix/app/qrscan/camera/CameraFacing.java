/*
 * Two camera directions; CameraOpener indexes values() by the CameraInfo.facing number, so BACK
 * must stay first (0) and FRONT second (1).
 */
package com.dradelix.app.qrscan.camera;

public enum CameraFacing {

    BACK,
    FRONT
}
