package com.dradelix.app.global

import android.util.ArrayMap
import com.dradelix.app.vault.KeePassDataManager
import com.dradelix.keepass.EntryV4
import com.dradelix.keepass.VpimEntry

/**
 *  establish the fields for Entry
 */

fun VpimEntry.getLinkedApps(): String {
    // Only EntryV4 carries these custom string fields; any other entry type gets an empty string,
    // never null.
    return if (this is EntryV4) {
        this.getString("LinkedApp")
    } else {
        ""
    }
}

fun VpimEntry.getOtpString(): String {
    return if (this is EntryV4) {
        this.getString("OTP")
    } else {
        ""
    }
}

fun VpimEntry.getEType(): String {
    return if (this is EntryV4) {
        this.getString("EType")
    } else {
        ""
    }
}

fun VpimEntry.getESubType(): String {
    return if (this is EntryV4) {
        this.getString("ESubType")
    } else {
        ""
    }
}

fun VpimEntry.getTags(): String {
    return if (this is EntryV4) {
        this.getString("ETags")
    } else {
        ""
    }
}

fun VpimEntry.createPasswordProperties(): ArrayMap<String, String> {
    // Arguments are positional, so keep this order in step with the parameter list of
    // buildFullEntryMap.
    val buildArgs = KeePassDataManager.getInstance().buildFullEntryMap(
        getTitle(),
        getUserName(),
        getPassword(),
        getUrl(),
        getNotes(),
        getTags(),
        getLinkedApps(),
        getEType(),
        getESubType()
    )
    return buildArgs
}
