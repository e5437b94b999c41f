package com.dradelix.app.vpim.dao

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dradelix.app.vpim.VpimUtils
import java.util.Locale

/**
 * Email is the primary key, so a second contact with the same email cannot be inserted.
 */
@Entity(tableName = "contacts")
data class ContactEntity(
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "email")
    val email: String,
    var alias: String?,
    var cert: String
) {
    // "Me" for the own account, else the alias cut to 16 chars, else the email
    val displayName: String
        get() =
            if (email == VpimUtils.getMyCNMnemonic()) {
                // Any Chinese locale, with or without a region, gets the Chinese label.
                if (Locale.getDefault().language == "zh") "自己" else "Me"
            } else {
                alias?.let {
                    // An alias of only spaces falls back to the email.
                    if (it.isBlank()) {
                        email
                    } else {
                        it.take(16)
                    }
                } ?: email
            }
}
