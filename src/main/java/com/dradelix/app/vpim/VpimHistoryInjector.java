package com.dradelix.app.vpim;

import com.dradelix.app.global.ViewModelFactory;

/**
 * Stores a view-model factory directly in a VpimHistoryActivity's viewModelFactory field.
 */
public final class VpimHistoryInjector {
  public static void injectViewModelFactory(VpimHistoryActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
