package com.dradelix.app.qrscan;

import com.dradelix.app.push.PushManager;

/**
 * Writes the PushManager into CaptureActivity's field, as Dagger's generated injectors do.
 */
public final class CaptureActivityInjector {
    public static void injectPushManager(CaptureActivity instance, PushManager pushManager) {
        instance.pushManager = pushManager;
    }
}
