/*
 * Turns a Uri into one of the LinkType variants by looking only at its scheme. For phone and SMS
 * schemes, parse strips the scheme prefix from the full Uri string and keeps the rest. For mailto,
 * web and any other scheme, it keeps the whole string. Both tel and telprompt produce a TelLink,
 * and both sms and smsto produce an SmsLink.
 */
package com.dradelix.app.vault.airlogin

import android.net.Uri
import javax.inject.Inject

class LinkParser @Inject constructor() {

    sealed class LinkType {

        class TelLink constructor(private val telephoneNumber: String) : LinkType()

        class EmailLink constructor(private val emailAddress: String) : LinkType()

        class SmsLink constructor(private val telephoneNumber: String) : LinkType()

        class ActionLink constructor(private val action: String) : LinkType()

        class WebLink constructor(private val webAddress: String) : LinkType()
    }

    /**
     * The result is built from uri.toString(), not from the parsed Uri parts, so the query and
     * fragment stay in the stored value.
     */
    fun parse(uri: Uri): LinkType {
        val uriString = uri.toString()
        // The match is on exact strings, so a null scheme, or one not listed here, falls through
        // to ActionLink.
        when (uri.scheme) {
            "tel" -> {
                return toTelLink(uriString)
            }
            "mailto" -> {
                return toEmailLink(uriString)
            }
            "sms" -> {
                return toSmsLink(uriString)
            }
            "smsto" -> {
                return toSmsToLink(uriString)
            }
            "telprompt" -> {
                return toTelPromptLink(uriString)
            }
            "http", "https", "ftp", "FTP" -> {
                return LinkType.WebLink(uriString)
            }
            else -> {
                // The full string is kept unchanged, so a Uri with no scheme is stored as written.
                return LinkType.ActionLink(uriString)
            }
        }
    }

    /**
     * For example, "tel:5551234" gives a TelLink holding "5551234". removePrefix leaves the string
     * as it is when the prefix is absent.
     */
    private fun toTelLink(uriString: String): LinkType {
        return LinkType.TelLink(
                uriString.removePrefix("tel:"))
    }

    private fun toTelPromptLink(uriString: String): LinkType {
        return LinkType.TelLink(
                uriString.removePrefix("telprompt:"))
    }

    /**
     * The string is passed through whole, so the stored address still begins with "mailto:".
     */
    private fun toEmailLink(uriString: String): LinkType {
        return LinkType.EmailLink(uriString)
    }

    private fun toSmsLink(uriString: String): LinkType {
        return LinkType.SmsLink(
                uriString.removePrefix("sms:"))
    }

    /**
     * For example, "smsto:5551234" gives an SmsLink holding "5551234", the same shape that the sms
     * scheme produces.
     */
    private fun toSmsToLink(uriString: String): LinkType {
        return LinkType.SmsLink(
                uriString.removePrefix("smsto:"))
    }
}
