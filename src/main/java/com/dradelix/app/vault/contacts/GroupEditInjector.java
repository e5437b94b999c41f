/*
 * Assigns a ViewModelFactory to a GroupEditActivity's field through one static setter.
 */
package com.dradelix.app.vault.contacts;

import com.dradelix.app.global.ViewModelFactory;

public final class GroupEditInjector {
  public static void injectViewModelFactory(GroupEditActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
