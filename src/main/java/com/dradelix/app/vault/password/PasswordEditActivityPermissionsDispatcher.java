package com.dradelix.app.vault.password;

import android.content.Context;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

/**
 * Routes camera access through the permission flow. Request code 10 must be the same in every
 * request and in the result check.
 */
final class PasswordEditActivityPermissionsDispatcher {
  private static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};

  /**
   * Three outcomes: open the camera, show the rationale with a request object, or request
   * permission with code 10.
   */
  static void openCameraWithPermissionCheck(PasswordEditActivity activity) {
    if (f.a.c_2.a((Context) activity, CAMERA_PERMISSIONS)) {
      activity.openCamera();
    } else if (f.a.c_2.a(activity, CAMERA_PERMISSIONS)) {
      activity.showCameraRationale(new CameraPermissionRequest(activity));
    } else {
      // 10 is the request code of the camera permission request
      ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 10);
    }
  }

  static void onRequestPermissionsResult(PasswordEditActivity activity, int requestCode,
      int[] grantResults) {
    // Results carrying any other request code are ignored.
    if (requestCode == 10) {
      if (f.a.c_2.a(grantResults)) {
        activity.openCamera();
      } else if (!f.a.c_2.a(activity, CAMERA_PERMISSIONS)) {
        activity.onCameraNeverAskAgain();
      } else {
        activity.onCameraDenied();
      }
    }
  }

  private static final class CameraPermissionRequest implements f.a.b_2 {
    /**
     * Held weakly so a pending rationale does not keep a finished activity alive; if it was
     * collected, proceeding does nothing.
     */
    private final WeakReference<PasswordEditActivity> weakTarget;

    private CameraPermissionRequest(PasswordEditActivity activity) {
      weakTarget = new WeakReference<>(activity);
    }

    @Override
    public void a() {
      PasswordEditActivity activity = weakTarget.get();
      if (activity == null) {
        return;
      }
      ActivityCompat.requestPermissions(activity,
          PasswordEditActivityPermissionsDispatcher.CAMERA_PERMISSIONS, 10);
    }
  }
}
