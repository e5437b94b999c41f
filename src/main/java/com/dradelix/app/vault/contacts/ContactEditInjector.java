/*
 * Assigns a ViewModelFactory to a ContactEditActivity's field through one static setter.
 */
package com.dradelix.app.vault.contacts;

import com.dradelix.app.global.ViewModelFactory;

public final class ContactEditInjector {
  public static void injectViewModelFactory(ContactEditActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
