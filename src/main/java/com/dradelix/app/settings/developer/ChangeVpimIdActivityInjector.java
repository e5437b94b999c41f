/*
 * Stores the given view-model factory in the activity's viewModelFactory field by plain
 * assignment, replacing any earlier value.
 */
package com.dradelix.app.settings.developer;

import com.dradelix.app.global.ViewModelFactory;

public final class ChangeVpimIdActivityInjector {
  public static void injectViewModelFactory(ChangeVpimIdActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
