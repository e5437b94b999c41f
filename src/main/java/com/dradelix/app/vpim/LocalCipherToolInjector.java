/*
 * Writes a view-model factory and a contact DAO directly into a LocalCipherToolActivity's fields,
 * one static method per field.
 */
package com.dradelix.app.vpim;

import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.vpim.dao.ContactDao;

public final class LocalCipherToolInjector {
  public static void injectViewModelFactory(LocalCipherToolActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectContactsDao(LocalCipherToolActivity instance, ContactDao contactsDao) {
    instance.contactsDao = contactsDao;
  }
}
