package com.dradelix.app.vpim;

import com.dradelix.app.global.ViewModelFactory;

/**
 * Stores a view-model factory directly in a SignCertificationActivity's viewModelFactory field.
 */
public final class SignCertificationInjector {
  public static void injectViewModelFactory(SignCertificationActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
