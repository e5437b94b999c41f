/*
 * Launches PasswordEditActivity's QR scanner only once camera permission is granted. If the
 * permission is already held, the scanner starts directly. If a rationale is due, the activity
 * gets a request object that can proceed or cancel. Otherwise the system is asked with request
 * code 10. The activity must forward onRequestPermissionsResult here so that a result for code 10
 * either launches the scanner or routes the denial.
 */
package com.dradelix.app.vault.password;

import android.content.Context;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PasswordEditActivityPermissionsDispatcher {
  private static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};

  static void openCameraWithPermissionCheck(PasswordEditActivity activity) {
    if (PermissionUtils.hasSelfPermissions((Context) activity, CAMERA_PERMISSIONS)) {
      activity.launchQrScanner();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
      activity.invokeAction(new CameraPermissionRequest(activity));
    } else {
      // 10 is the request code of the camera permission request
      ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 10);
    }
  }

  static void onRequestPermissionsResult(PasswordEditActivity activity, int requestCode,
      int[] grantResults) {
    if (requestCode == 10) {
      if (PermissionUtils.verifyPermissions(grantResults)) {
        activity.launchQrScanner();
      } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
        activity.requestCameraPermission();
      } else {
        activity.onCameraPermissionDenied();
      }
    }
  }

  private static final class CameraPermissionRequest implements PermissionRequest {
    private final WeakReference<PasswordEditActivity> weakTarget;

    private CameraPermissionRequest(PasswordEditActivity activity) {
      weakTarget = new WeakReference<>(activity);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void proceed() {
      PasswordEditActivity activity = weakTarget.get();
      if (activity == null) {
        return;
      }
      ActivityCompat.requestPermissions(activity,
          PasswordEditActivityPermissionsDispatcher.CAMERA_PERMISSIONS, 10);
    }
  }
}
