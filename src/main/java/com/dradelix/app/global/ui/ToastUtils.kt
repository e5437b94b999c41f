package com.dradelix.app.global.ui

import android.content.Context
import android.widget.Toast

object ToastUtils {

    /**
     * Shows message for duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG).
     */
    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(context.applicationContext ?: context, message, duration).show()
    }

    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context, resId: Int, duration: Int = Toast.LENGTH_SHORT) {
        showToast(context, context.getString(resId), duration)
    }
}
