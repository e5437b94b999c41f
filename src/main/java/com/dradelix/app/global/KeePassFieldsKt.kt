@file:JvmName("KeePassFieldsKt")

package com.dradelix.app.global

import android.util.ArrayMap
import com.dradelix.app.vault.database.VaultDatabaseManager
import com.dradelix.db.EntryV4
import com.dradelix.db.VpimEntry

/**
 *  establish the fields for Entry
 */

fun VpimEntry.getLinkedApps(): String {
    // Only EntryV4 carries these custom string fields; any other entry type gets an empty string,
    // never null.
    return if (this is EntryV4) {
        this.getStringField("LinkedApp")
    } else {
        ""
    }
}

fun VpimEntry.getOtpString(): String {
    return if (this is EntryV4) {
        this.getStringField("OTP")
    } else {
        ""
    }
}

fun VpimEntry.getEType(): String {
    return if (this is EntryV4) {
        this.getStringField("EType")
    } else {
        ""
    }
}

fun VpimEntry.getESubType(): String {
    return if (this is EntryV4) {
        this.getStringField("ESubType")
    } else {
        ""
    }
}

fun VpimEntry.getTags(): String {
    return if (this is EntryV4) {
        this.getStringField("ETags")
    } else {
        ""
    }
}

fun VpimEntry.createPasswordProperties(): ArrayMap<String, String> {
    // Arguments are positional, so keep this order in step with the parameter list of
    // buildEntryFields.
    val buildArgs = VaultDatabaseManager.getInstance().buildEntryFields(
        getTitle(),
        getUrl(),
        getUsername(),
        getPassword(),
        getNotes(),
        getTags(),
        getLinkedApps(),
        getEType(),
        getESubType()
    )
    return buildArgs
}

/*
 * Key and identity entries keep their parts in the standard fields: a VPIM entry holds the id in
 * Title, the private key (Base64 PKCS#8) in Password and the PEM certificate in Notes; DSK and ASK
 * entries hold the public PEM in Notes and the private PEM in Password.
 */

/** The VPIM id, in the "locale:indices" form MnemonicCodec reads. */
val VpimEntry.vpimId: String
    get() = getTitle()

val VpimEntry.id: String
    get() = getTitle()

val VpimEntry.indices: String
    get() = getTitle()

val VpimEntry.cert: String
    get() = getNotes()

val VpimEntry.publicKeyPem: String
    get() = getNotes()

val VpimEntry.publicKey: String
    get() = getNotes()

val VpimEntry.privateKeyPem: String
    get() = getPassword()

val VpimEntry.privateKey: String
    get() = getPassword()

val VpimEntry.keyData: String
    get() = getPassword()
