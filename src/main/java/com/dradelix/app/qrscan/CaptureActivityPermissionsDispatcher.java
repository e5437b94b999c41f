package com.dradelix.app.qrscan;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * The storage permission for picking an image, in the form PermissionsDispatcher generates: pickImage
 * runs once it is granted, runCallback shows the rationale, onStoragePermissionDenied and
 * showPermissionDialog (never ask again) handle a refusal.
 */
final class CaptureActivityPermissionsDispatcher {

    private static final int REQUEST_PICKIMAGE = 2;
    private static final String[] PERMISSION_PICKIMAGE = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

    private CaptureActivityPermissionsDispatcher() {
    }

    static void pickImageWithPermissionCheck(CaptureActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PICKIMAGE)) {
            target.pickImage();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PICKIMAGE)) {
            target.runCallback(new PickImagePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_PICKIMAGE, REQUEST_PICKIMAGE);
        }
    }

    static void onRequestPermissionsResult(CaptureActivity target, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_PICKIMAGE) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.pickImage();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PICKIMAGE)) {
                target.showPermissionDialog();
            } else {
                target.onStoragePermissionDenied();
            }
        }
    }

    private static final class PickImagePermissionRequest implements PermissionRequest {
        private final WeakReference<CaptureActivity> weakTarget;

        private PickImagePermissionRequest(CaptureActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            CaptureActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_PICKIMAGE, REQUEST_PICKIMAGE);
        }

        @Override
        public void cancel() {
            CaptureActivity target = weakTarget.get();
            if (target == null) return;
            target.onStoragePermissionDenied();
        }
    }
}
