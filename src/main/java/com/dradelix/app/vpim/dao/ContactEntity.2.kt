package com.dradelix.app.vpim.dao

import com.dradelix.app.vpim.VpimUtils
import java.util.Locale

/**
 * The rest of ContactEntity, held here until VpimUtils compiles: move it into ContactEntity as the
 * member `val displayName` (callers read `.displayName`), then delete this file.
 */
// "Me" for the own account, else the alias cut to 16 chars, else the email
val ContactEntity.displayName: String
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
