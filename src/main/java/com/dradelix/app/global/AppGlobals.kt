package com.dradelix.app.global

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * App-wide state: whether the user has passed the lock in this session, whether the app is in the
 * foreground, the live screens and the task registry.
 *
 * The Application's ActivityLifecycleCallbacks feed it, on the main thread:
 * onActivityCreated -> [activityCreated], onActivityStarted -> [activityStarted],
 * onActivityStopped -> [activityStopped], onActivityDestroyed -> [activityDestroyed].
 */
object AppGlobals {

    /** Set while WebSocketService runs: from its onStartCommand until its onDestroy. */
    val serviceRunning = AtomicBoolean(false)

    /** Whether WebSocketService shows its status messages as toasts. Off unless turned on. */
    var isToastEnabled = false

    private val registry = TaskActivityRegistry()

    /** The screens created and not yet destroyed, oldest first. */
    private val activities = mutableListOf<WeakReference<Activity>>()

    private var startedCount = 0

    @Volatile
    private var verified = false

    fun taskRegistry(): TaskActivityRegistry = registry

    fun isVerified(): Boolean = verified

    fun markVerified() {
        verified = true
    }

    fun markUnverified() {
        verified = false
    }

    /**
     * The lock was just set up and the home screen opens from there: the user has proven the
     * passcode, so home must not ask for it again at once.
     */
    fun markHomeOpened() {
        markVerified()
    }

    /**
     * Ends the verified session and sends the app's task to the background; coming back to the
     * app asks for the lock again.
     */
    fun lockApp() {
        markUnverified()
        liveActivities().lastOrNull()?.moveTaskToBack(true)
    }

    /** Closes every screen of the app, newest first. */
    fun exitApp() {
        markUnverified()
        liveActivities().asReversed().forEach { it.finish() }
    }

    fun activityCreated(activity: Activity) {
        activities.add(WeakReference(activity))
        registry.recordActivity(activity)
    }

    fun activityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1) {
            UserPrefs.setForeground(true)
        }
    }

    /**
     * When the last started screen stops, the app is in the background. The verified session
     * outlives it until the lock time has passed (the Application's lifecycle hooks end it then).
     */
    fun activityStopped(activity: Activity) {
        if (startedCount > 0) {
            startedCount--
        }
        if (startedCount == 0) {
            UserPrefs.setForeground(false)
        }
    }

    fun activityDestroyed(activity: Activity) {
        activities.removeAll { it.get() == null || it.get() === activity }
        registry.removeActivity(activity)
    }

    private fun liveActivities(): List<Activity> =
        activities.mapNotNull { it.get() }.filter { !it.isFinishing }

    /**
     * The user's present state: in the foreground or not, and busy with an import or idle.
     */
    object UserPrefs {

        private val foreground = MutableLiveData<Boolean>(false)

        @Volatile
        private var importing = false

        fun current(): UserPrefs = this

        /** true while at least one of the app's screens is started. */
        fun isForeground(): LiveData<Boolean> = foreground

        /** Idle: no import of passwords is running. */
        fun isIdle(): Boolean = !importing

        fun setImporting(importing: Boolean) {
            this.importing = importing
        }

        internal fun setForeground(isForeground: Boolean) {
            if (foreground.value != isForeground) {
                foreground.value = isForeground
            }
        }
    }
}
