/*
 * Three static setters each copy one dependency into the matching field of a ContactsActivity: a
 * view-model factory, a CaServiceApi or a contact DAO. Because none reads another's field, they
 * can run in any order.
 */
package com.dradelix.app.vault.contacts;

import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.vpim.api.CaServiceApi;
import com.dradelix.app.vpim.dao.ContactDao;

public final class ContactsActivityInjector {
  public static void injectViewModelFactory(ContactsActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectCaServiceApi(ContactsActivity instance, CaServiceApi caServiceApi) {
    instance.caServiceApi = caServiceApi;
  }

  public static void injectContactsDao(ContactsActivity instance, ContactDao contactsDao) {
    instance.contactsDao = contactsDao;
  }
}
