package com.dradelix.app.push

import android.annotation.SuppressLint
import android.content.Context
import com.dradelix.app.bind.api.BindApi
import com.dradelix.util.NetworkUtils
import timber.log.Timber

/**
 * Fetches the messages the extension leaves on the channel (v1), by the id it shows in a QR, and
 * hands them to the PushDispatcher.
 */
class PushManager(private val bindApi: BindApi,
                  private val context: Context,
                  private val pushDispatcher: PushDispatcher) {

    /** Whether the channel can be reached now. */
    fun isOnline(): Boolean = NetworkUtils.isNetworkAvailable(context)

    /**
     * Fetches message id and dispatches it. The callback gets false when the message is not from
     * the bound extension, true once dispatched, and null when it could not be fetched or read.
     */
    @SuppressLint("CheckResult")
    fun dispatchMessage(id: String, callback: (Boolean?) -> Unit) {
        bindApi.getPushMessage(id).subscribe({ response ->
            val handled = try {
                pushDispatcher.dispatch(response.data)
            } catch (e: Exception) {
                Timber.w(e, "push message $id unreadable")
                null
            }
            callback(handled)
        }, { e ->
            Timber.w(e, "push message $id not fetched")
            callback(null)
        })
    }
}
