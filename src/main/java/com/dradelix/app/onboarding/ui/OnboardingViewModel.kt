/*
 * Defines the onboarding page list and persists completion through the injected store.
 */
package com.dradelix.app.onboarding.ui

import androidx.lifecycle.ViewModel
import com.dradelix.app.onboarding.store.OnboardingStore

class OnboardingViewModel(private val onboardingStore: OnboardingStore) : ViewModel() {

    /**
     * Returns a new fragment on every call. Any position above 2 falls back to the identity page.
     */
    fun getPage(position: Int): OnboardingPageFragment {
        return when (position) {
            0 -> OnboardingPageFragment.NoPlaintTextFragment()
            1 -> OnboardingPageFragment.NoAccountFragment()
            2 -> OnboardingPageFragment.NoIdentityFragment()
            else -> OnboardingPageFragment.NoIdentityFragment()
        }
    }

    /**
     * This count must match the cases in getPage and the three dot indicators in
     * OnboardingActivityNew2.
     */
    fun getPageCount() = 3

    /**
     * With OnboardingStoreImpl, this saves the current version, so shouldShowOnboarding then
     * returns false.
     */
    fun completeOnboarding() {
        onboardingStore.markOnboardingShown()
    }
}
