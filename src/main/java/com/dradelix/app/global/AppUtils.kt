package com.dradelix.app.global

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat
import io.sentry.SentryClient
import io.sentry.event.Event
import io.sentry.event.EventBuilder
import io.sentry.event.interfaces.ExceptionInterface

object AppUtils {

    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    @JvmStatic
    fun isHuawei(): Boolean = "HUAWEI".equals(Build.MANUFACTURER, ignoreCase = true)

    /**
     * Devices where a biometric prompt's dialog must be made not cancelable on outside touches by
     * hand (below Android P): Huawei's.
     */
    @JvmStatic
    fun isDialogFixRequired(): Boolean = isHuawei()

    /** A field matches when it contains the keyword, ignoring case. A null field never matches. */
    @JvmStatic
    fun matchesField(field: String?, keyword: String): Boolean =
        field != null && field.contains(keyword, ignoreCase = true)

    /** A title matches when it contains the keyword, ignoring case, or its pinyin contains the keyword's. */
    @JvmStatic
    fun matchesTitle(title: String?, keyword: String): Boolean = matchesField(title, keyword) ||
            title != null && PinyinHelper.toPinyinUpper(title).contains(PinyinHelper.toPinyinUpper(keyword), true)

    /**
     * Whether a section key belongs under "#": its first character is not a letter, as in the
     * section titles of the indexed lists. An empty key has no letter either.
     */
    @JvmStatic
    fun isNonAlphabetic(key: String): Boolean = key.isEmpty() || !key[0].isLetter()

    /**
     * Sets the text between the first [open] and the next [close] in bold, brackets excluded.
     * Without such a pair the text is returned as it is.
     */
    @JvmStatic
    fun highlightBracketed(text: String, open: Char, close: Char): CharSequence {
        val start = text.indexOf(open)
        val end = if (start < 0) -1 else text.indexOf(close, start + 1)
        if (end < 0) {
            return text
        }
        val span = SpannableString(text)
        span.setSpan(StyleSpan(Typeface.BOLD), start + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    /** Opens the system screen that picks the autofill service, offering this app's. */
    @JvmStatic
    fun openAutofillSettings(context: Context) {
        val intent = Intent(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE)
            .setData(Uri.parse("package:" + context.packageName))
        context.startActivity(intent)
    }

    /** Sends the error with the message through the given Sentry client, when there is one. */
    @JvmStatic
    fun reportError(client: SentryClient?, e: Throwable, message: String) {
        client?.sendEvent(
            EventBuilder()
                .withMessage(message)
                .withLevel(Event.Level.ERROR)
                .withSentryInterface(ExceptionInterface(e))
        )
    }
}
