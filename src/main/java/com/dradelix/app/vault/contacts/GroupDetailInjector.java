/*
 * Two independent static setters give a GroupDetailActivity its group DAO and contact DAO by
 * writing them directly into its fields.
 */
package com.dradelix.app.vault.contacts;

import com.dradelix.app.vpim.dao.ContactDao;
import com.dradelix.app.vpim.dao.GroupDao;

public final class GroupDetailInjector {
  public static void injectGroupsDao(GroupDetailActivity instance, GroupDao groupsDao) {
    instance.groupsDao = groupsDao;
  }

  public static void injectContactsDao(GroupDetailActivity instance, ContactDao contactsDao) {
    instance.contactsDao = contactsDao;
  }
}
