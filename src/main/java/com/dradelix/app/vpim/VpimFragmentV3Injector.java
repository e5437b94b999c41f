package com.dradelix.app.vpim;

import com.dradelix.app.global.ViewModelFactory;

/**
 * Stores a view-model factory directly in a VpimFragmentV3's viewModelFactory field.
 */
public final class VpimFragmentV3Injector {
  public static void injectViewModelFactory(VpimFragmentV3 instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
