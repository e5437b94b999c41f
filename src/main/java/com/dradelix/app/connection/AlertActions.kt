/*
 * Curried factory for an alert action. The first call takes an entry id and session id, logs, and
 * returns an action that needs a Context. Running that action starts an async lookup of the entry.
 * If the lookup succeeds, a copy-password dialog shows the entry title, and its callback starts
 * the WebSocket service with a session intent. If the lookup fails, an "entry not found" alert
 * appears instead.
 */
package com.dradelix.app.connection

import android.content.Context
import androidx.core.content.ContextCompat
import com.dradelix.app.R
import com.dradelix.app.global.ui.CommonDialogs
import com.dradelix.app.vault.database.VaultDatabaseManager
import io.reactivex.functions.Consumer
import timber.log.Timber
import java.util.UUID

object AlertActions {

    // Builds an action that looks up the entry and offers to copy its password.
    val copyPasswordAction: (uuid: String, sessionId: String) -> (Context) -> Unit = { uuid, sessionId ->
        Timber.d("alertCopyPassword() called");
        { context: Context ->
            VaultDatabaseManager.getInstance().findEntryAsync(-1, UUID.fromString(uuid)).subscribe(
                    Consumer {
                        val entryTitle = it.title
                        CommonDialogs.showCopyPasswordDialog(context, entryTitle) {
                            // Runs only from the dialog's callback, not directly after the lookup.
                            ContextCompat.startForegroundService(context, WebSocketService.createSessionIntent(context, sessionId, uuid))
                        }
                    },
                    Consumer {
                        CommonDialogs.showAlertDialog(context, R.string.entry_not_found) {
                        }
                    }
            )
        }
    }
}
