// Stand-in for Anko (org.jetbrains.anko:anko-commons 0.10.8), which no registry serves: the background
// calls the app makes, run on a real thread pool.
package org.jetbrains.anko

import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a background block sees: a weak reference to the object it was started from. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

internal object BackgroundExecutor {
    val executor = Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors())
}

/** Runs [task] on a background thread; an exception it throws ends the block and is dropped. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit<Unit> {
        try {
            context.task()
        } catch (ignored: Throwable) {
        }
    }
}

/** Runs [task] on a background thread; the Future gives its result, or throws what it threw. */
fun <T, R> T.doAsyncResult(task: AnkoAsyncContext<T>.() -> R): Future<R> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit<R> { context.task() }
}

/** Runs [f] on the main thread with the object the block was started from, if it is still alive. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (android.os.Looper.getMainLooper() == android.os.Looper.myLooper()) {
        f(ref)
    } else {
        android.os.Handler(android.os.Looper.getMainLooper()).post { f(ref) }
    }
    return true
}

/** As [uiThread], for an activity: [f] does not run once the activity is finishing. */
fun <T : android.app.Activity> AnkoAsyncContext<T>.activityUiThread(f: (T) -> Unit): Boolean {
    val activity = weakRef.get() ?: return false
    if (activity.isFinishing) return false
    activity.runOnUiThread { f(activity) }
    return true
}
