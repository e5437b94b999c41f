/*
 * Stores a GroupDao into a GroupListActivity's field through one static setter.
 */
package com.dradelix.app.vault.contacts;

import com.dradelix.app.vpim.dao.GroupDao;

public final class GroupListInjector {
  public static void injectGroupsDao(GroupListActivity instance, GroupDao groupsDao) {
    instance.groupsDao = groupsDao;
  }
}
