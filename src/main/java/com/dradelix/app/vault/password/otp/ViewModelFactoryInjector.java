/*
 * Assigns the given ViewModelFactory to an OtpSelectPasswordActivity by writing its
 * viewModelFactory field directly.
 */
package com.dradelix.app.vault.password.otp;

import com.dradelix.app.global.ViewModelFactory;

public final class ViewModelFactoryInjector {
  public static void injectViewModelFactory(OtpSelectPasswordActivity target, ViewModelFactory viewModelFactory) {
    target.viewModelFactory = viewModelFactory;
  }
}
