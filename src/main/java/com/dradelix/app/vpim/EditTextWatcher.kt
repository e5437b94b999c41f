/*
 * Text watcher whose afterTextChanged ignores every change, leaving the edited text untouched.
 */
package com.dradelix.app.vpim

import android.text.Editable
import com.dradelix.app.global.view.SimpleTextWatcher

class EditTextWatcher : SimpleTextWatcher() {
    override fun afterTextChanged(editable: Editable) {
        // DO NOTHING
    }
}
