/*
 * Assigns the given view-model factory to a CustomizeVpimIdActivity's viewModelFactory field,
 * overwriting whatever it held before.
 */
package com.dradelix.app.settings.developer;

import com.dradelix.app.global.ViewModelFactory;

public final class CustomizeVpimIdActivityInjector {
  public static void injectViewModelFactory(CustomizeVpimIdActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
