/*
 * Tracks the app-lock state and decides when to launch VerifyGuardActivity.
 * requestKeyguardActivity unlocks at once when AppGlobals reports a verified session. Otherwise,
 * unless a cancel is under way, it resets the state and starts the verify screen. requestExitTask
 * sets the canceling state, so later requests start nothing.
 */
package com.dradelix.app.bouncer

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dradelix.app.global.AppGlobals
import com.dradelix.app.global.getBouncerType

class AppBouncer {

    companion object {
    }

    var pendingAction: ((Context) -> Unit)? = null

    // 1: 已重置，0: 已解锁，2: 正在取消
    private var state: Int = 1

    private val whitelist = BouncerWhitelist()

    fun resetState() {
        log("resetState() called")
        state = 1
    }

    fun unlock() {
        log("unlock() called")
        state = 0
    }

    private fun canceling() {
        log("canceling() called")
        state = 2
    }

    /**
     * With no activity class registered for this task, only this activity finishes. Otherwise the
     * registered activity is started again with EXTRA_KILL_TASK set.
     */
    fun requestExitTask(activity: Activity) {
        log("requestExitTask() called")
        val taskId = activity.taskId
        val targetClass = AppGlobals.taskRegistry().activityClassOf(taskId)
        if (targetClass == null) {
            activity.finish()
        }else{
            canceling()

            val intent = Intent(activity, targetClass)
            intent.putExtra("EXTRA_KILL_TASK", true)
            activity.startActivity(intent)
        }
    }

    fun requestKeyguardActivity(activity: Activity) {
        log("requestKeyguardActivity() called ${activity} ")
        // A session already verified (VerifyGuardActivity, or the lock just set up) unlocks the
        // bouncer instead of asking again; AppGlobals ends that session when the app leaves.
        if (AppGlobals.isVerified()) {
            unlock()
            return
        }
        if (!isCanceling()) {
            // Bouncer type 0 launches nothing and leaves the state unchanged.
            if (getBouncerType(activity) != 0) {
                resetState()
                // The verify screen's result comes back to this activity under request code 666.
                activity.startActivityForResult(VerifyGuardActivity.newIntent(activity), 666)
            }
        }
    }

    fun isReset(): Boolean {
        return state == 1
    }

    fun isUnlocked(): Boolean {
        return state == 0
    }

    fun isCanceling(): Boolean {
        return state == 2
    }

    /**
     * 是否在Whitelist的Activity
     */
    fun isWhitelisted(activity: Activity): Boolean {
        return whitelist.isWhitelisted(activity)
    }


    fun log(log: String) {
    }
}
