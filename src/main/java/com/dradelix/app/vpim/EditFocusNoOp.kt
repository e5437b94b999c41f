/*
 * Focus-change listener that ignores every focus change it receives.
 */
package com.dradelix.app.vpim

import android.view.View

internal object EditFocusNoOp : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // DO NOTHING
    }
}
