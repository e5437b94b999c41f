package com.dradelix.app.global

import androidx.annotation.DimenRes
import androidx.fragment.app.Fragment

/**
 * The dimension resource in whole pixels.
 */
fun Fragment.dimenToPx(@DimenRes resId: Int): Int = resources.getDimensionPixelSize(resId)

/**
 * Escapes the text for use inside a quoted JavaScript string literal ("..." or '...'), so that
 * it can neither end the literal nor break the line.
 */
fun String.escapeJs(): String {
    val sb = StringBuilder(length + 16)
    for (c in this) {
        when (c) {
            '\\' -> sb.append("\\\\")
            '"' -> sb.append("\\\"")
            '\'' -> sb.append("\\'")
            '\n' -> sb.append("\\n")
            '\r' -> sb.append("\\r")
            '\t' -> sb.append("\\t")
            '\u2028' -> sb.append("\\u2028")
            '\u2029' -> sb.append("\\u2029")
            else -> if (c < ' ') sb.append(String.format("\\x%02x", c.code)) else sb.append(c)
        }
    }
    return sb.toString()
}

/**
 * True when the text starts with a letter of the alphabet (A-Z, a-z).
 */
fun String.isAlphabet(): Boolean = isNotEmpty() && first().let { it in 'A'..'Z' || it in 'a'..'z' }
