package com.dradelix.app.global

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import dagger.android.AndroidInjection

/**
 * The base of the app's screens. Members are injected before super.onCreate, through the injector
 * that the Application hands out (dagger-android), so @Inject fields are set by the time a
 * subclass's onCreate body runs.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var lastClickTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    fun setToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
    }

    /**
     * Looks up a view of this screen's content. Subclasses may cache the lookups.
     */
    open fun findCachedView(id: Int): View? {
        return findViewById(id)
    }

    /**
     * Ignores clicks that follow the previous accepted one within 500 ms: a click exactly 500 ms
     * after the last accepted one is dropped, one at 501 ms passes, and the window restarts from
     * the moment a click is accepted.
     */
    fun isClickAllowed(): Boolean {
        val currentClick = System.currentTimeMillis()
        val allowed = (currentClick - lastClickTime) > 500
        if (allowed) {
            lastClickTime = System.currentTimeMillis()
        }
        return allowed
    }
}
