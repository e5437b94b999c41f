package com.dradelix.app.vpim;

import com.dradelix.app.global.ViewModelFactory;

/**
 * Stores a view-model factory directly in a VpimSessionActivity's viewModelFactory field.
 */
public final class VpimSessionInjector {
  public static void injectViewModelFactory(VpimSessionActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
