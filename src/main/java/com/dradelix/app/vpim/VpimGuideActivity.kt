package com.dradelix.app.vpim

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.util.StatusBarUtils
import kotlinx.android.synthetic.main.activity_vpim_guide.*
import org.jetbrains.anko.dip

class VpimGuideActivity : BaseActivity() {
    // The intent carries no extras, because the guide needs no input.
    companion object Launcher {
        fun createIntent(context: Context): Intent {
            return Intent(context, VpimGuideActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vpim_guide)

        setupStatusBar()
        setupListeners()
    }

    private fun setupStatusBar() {
        StatusBarUtils.setStatusBarColor(this, R.color.bgPrimaryWhite)
    }

    private fun setupListeners() {
        // Click skip button, quit VpimGuideActivity
        skip.setOnClickListener {
            // Both buttons simply go back; no result is set for the caller.
            onBackPressed()
        }
        // Click enter button, quit VpimGuideActivity
        enterButton.setOnClickListener {
            onBackPressed()
        }
        // Click scroll down indicator, scroll the content down
        scrollDownIndicator.setOnClickListener {
            scrollContent.fullScroll(View.FOCUS_DOWN)
        }
        // Hide the scroll down indicator once the content is scrolled past the threshold, show it otherwise
        scrollContent.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > dip(50)) {
                // The check runs on every scroll change. Scrolling back under the threshold shows
                // the indicator again, so it follows the position rather than hiding for good.
                ViewUtils.hide(scrollDownIndicator)
            } else {
                ViewUtils.show(scrollDownIndicator)
            }
        })
    }
}
