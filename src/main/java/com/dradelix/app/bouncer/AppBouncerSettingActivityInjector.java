/*
 * Sets the activity's viewModelFactory field directly, so that field cannot be private and stays
 * unset until this runs.
 */
package com.dradelix.app.bouncer;

import com.dradelix.app.global.ViewModelFactory;

public final class AppBouncerSettingActivityInjector {
  public static void injectViewModelFactory(AppBouncerSettingActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
