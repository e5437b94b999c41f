package com.dradelix.app.qrscan;

import com.dradelix.app.push.PushManager;

public final class CaptureActivityInjector {
  public static void injectPushManager(CaptureActivity instance, PushManager pushManager) {
    instance.pushManager = pushManager;
  }
}
