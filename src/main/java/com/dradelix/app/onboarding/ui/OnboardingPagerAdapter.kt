/*
 * Hands both the page count and page creation to the view model. The pager therefore shows exactly
 * getPageCount() pages.
 */
package com.dradelix.app.onboarding.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager adapter for onboarding view pager.
 */
internal class OnboardingPagerAdapter(
    fragmentManager: FragmentManager,
    private val viewModel: OnboardingViewModel
) : FragmentPagerAdapter(fragmentManager) {

    /**
     * FragmentPagerAdapter calls this only when its fragment manager holds no fragment for the
     * position yet. Otherwise the existing fragment is reused.
     */
    override fun getItem(position: Int): Fragment {
        return getPageFragment(position)
    }

    override fun getCount(): Int {
        return viewModel.getPageCount()
    }

    fun getPageFragment(position: Int): OnboardingPageFragment {
        return viewModel.getPage(position)
    }
}
