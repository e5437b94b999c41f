/*
 * Runs a full-screen, pager-based onboarding whose pages and page count come from the view model
 * through OnboardingPagerAdapter. A page-change listener moves the highlighted dot among three
 * indicators and shows or hides the finish button. onContinueClicked advances one page, or on the
 * last page marks onboarding complete and closes the activity.
 */
package com.dradelix.app.onboarding.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.view.fadeIn
import com.dradelix.app.global.view.fadeOut
import com.dradelix.util.StatusBarUtils
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_onboarding.*

class OnboardingActivityNew2 : BaseActivity() {

    // Assigned in setupViewPager, which onCreate calls before anything reads it.
    private lateinit var viewPageAdapter: OnboardingPagerAdapter

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    // Resolved lazily on its first use in setupViewPager, so viewModelFactory must be injected
    // before that point.
    private val viewModel: OnboardingViewModel by lazy {
        ViewModelProviders.of(
            this,
            viewModelFactory
        )
            .get(OnboardingViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding)

        // Fullscreen hides the status bar. StatusBarUtils then applies its translucent styling.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        StatusBarUtils.setTranslucent(this)

        setupViewPager()
        readNavigationBarHeight()
    }

    // Looks up framework resources by name. getIdentifier returns 0 when a name is not found, so
    // each lookup is guarded with > 0. The pixel height is read only when the platform reports a
    // navigation bar.
    private fun readNavigationBarHeight() {
        val showNavigationBarId = resources.getIdentifier(
            "config_showNavigationBar",
            "bool", "android"
        )

        if (showNavigationBarId > 0 && resources.getBoolean(showNavigationBarId)) {
            val heightId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (heightId > 0) {
                val height = resources.getDimensionPixelSize(heightId)
            }
        }
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, OnboardingActivityNew2::class.java)
        }
    }

    // With 3 pages, index 0 or 1 smooth-scrolls to the next page. At index 2, 3 < 3 is false, so
    // onboarding completes instead. The !! throws if no adapter is set, but setupViewPager sets
    // one in onCreate.
    fun onContinueClicked(view: View) {
        val currentItemIndex = viewPager.currentItem
        val itemCount = viewPager.adapter!!.count
        if (currentItemIndex + 1 < itemCount) {
            viewPager.setCurrentItem(currentItemIndex + 1, true)
        } else {
            viewModel.completeOnboarding()
            finish()
        }
    }

    private fun setupViewPager() {
        viewPageAdapter =
            OnboardingPagerAdapter(supportFragmentManager, viewModel)
        viewPager.adapter = viewPageAdapter
        // The pager listener interface needs all three callbacks, so the unused ones are left
        // empty.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The blue drawable marks the current page's dot. Positions 0 and 1 show the dots and
            // hide the finish button. Position 2 shows the finish button but leaves the dot
            // container as it was. Any higher position only shows the finish button.
            override fun onPageSelected(position: Int) {
                when(position) {
                    0 -> {
                        pointContainer.fadeIn()
                        finishButton.fadeOut()
                        point0.setBackgroundResource(R.drawable.bg_circle_blue)
                        point1.setBackgroundResource(R.drawable.bg_circle_white)
                        point2.setBackgroundResource(R.drawable.bg_circle_white)
                    }
                    1 -> {
                        pointContainer.fadeIn()
                        finishButton.fadeOut()
                        point0.setBackgroundResource(R.drawable.bg_circle_white)
                        point1.setBackgroundResource(R.drawable.bg_circle_blue)
                        point2.setBackgroundResource(R.drawable.bg_circle_white)
                    }
                    2 -> {
                        finishButton.fadeIn()
                        point0.setBackgroundResource(R.drawable.bg_circle_white)
                        point1.setBackgroundResource(R.drawable.bg_circle_white)
                        point2.setBackgroundResource(R.drawable.bg_circle_blue)
                    }
                    else -> finishButton.fadeIn()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
}
