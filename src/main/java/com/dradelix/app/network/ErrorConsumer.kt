package com.dradelix.app.network

import io.reactivex.functions.Consumer
import io.sentry.Sentry
import timber.log.Timber

class ErrorConsumer(private val onError: ((String) -> Unit)?) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        handleError(t)
    }

    /**
     * Any other throwable is mapped, so reporting always gets an ApiException with a display
     * message.
     */
    private fun handleError(e: Throwable?) {
        if (e is ApiException) {
            reportError(e)
        } else {
            reportError(ApiExceptionMapper.toApiException(e))
        }
    }

    /**
     * Logs, sends to Sentry, then notifies the optional callback with the display message.
     */
    fun reportError(ex: ApiException) {
        Timber.e("Error = ${ex.details}")
        Sentry.capture(ex)
        onError?.invoke(ex.displayMessage)
        ex.printStackTrace()
    }
}
