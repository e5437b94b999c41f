/*
 * Assigns the given view-model factory to an AirloginActivity's viewModelFactory field and does
 * nothing else.
 */
package com.dradelix.app.vault.airlogin;

import com.dradelix.app.global.ViewModelFactory;

public final class AirloginActivityInjector {
  public static void injectViewModelFactory(AirloginActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
