package logging.report

import io.sentry.Sentry
import timber.log.Timber

/**
 * The app's log and error report: messages go to Timber, reported failures also to Sentry.
 */
object ErrorReporter {

    @JvmStatic
    fun report(throwable: Throwable) {
        Timber.e(throwable)
        Sentry.capture(throwable)
    }

    @JvmStatic
    fun report(message: String) {
        Timber.e(message)
        Sentry.capture(message)
    }

    @JvmStatic
    fun logError(message: String) {
        Timber.e(message)
    }

    @JvmStatic
    fun info(message: String) {
        Timber.i(message)
    }

    @JvmStatic
    fun debug(message: String) {
        Timber.d(message)
    }

    @JvmStatic
    fun log(message: String, vararg args: Any?) {
        Timber.d(message, *args)
    }
}
