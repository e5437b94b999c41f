// Stand-in for Anko (org.jetbrains.anko:anko-commons 0.10.8), which no registry serves: the short
// toasts the app shows (Java callers reach them as ToastsKt).
package org.jetbrains.anko

import android.content.Context
import android.widget.Toast

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.toast(message: Int): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
