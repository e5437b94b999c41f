package com.dradelix.app.vpim;

import com.dradelix.app.vpim.store.VpimRecentStore;

/**
 * Stores the given VpimRecentStore directly in a VpimTutorialActivity's vpimRecentDataStore field.
 */
public final class VpimTutorialInjector {
  public static void injectVpimRecentDataStore(VpimTutorialActivity instance,
      VpimRecentStore vpimRecentDataStore) {
    instance.vpimRecentDataStore = vpimRecentDataStore;
  }
}
