/*
 * Sets the two fields of a ClipboardWatcherService directly from the passed values, one static
 * method per field, with no null check.
 */
package com.dradelix.app.vpim.service;

import com.dradelix.app.vpim.api.CaServiceApi;
import com.dradelix.app.vpim.dao.ContactDao;

public final class ClipboardWatcherServiceInjector {
    public static void injectCaApi(ClipboardWatcherService instance, CaServiceApi caApi) {
        instance.caApi = caApi;
    }

    public static void injectContactsDao(ClipboardWatcherService instance, ContactDao contactsDao) {
        instance.contactsDao = contactsDao;
    }
}
