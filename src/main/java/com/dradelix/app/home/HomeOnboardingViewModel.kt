/*
 * Picks the home screen's starting state once, when the view model is created: Ready when the
 * onboarding store says onboarding should show, otherwise Home with replaceExistingSearch left
 * false.
 */
package com.dradelix.app.home

import androidx.lifecycle.ViewModel
import com.dradelix.app.global.SingleLiveEvent
import com.dradelix.app.onboarding.store.OnboardingStore

class HomeOnboardingViewModel(
        onboardingStore: OnboardingStore
) : ViewModel() {

    val state = SingleLiveEvent<HomeState>()

    init {
        state.value = when (onboardingStore.shouldShowOnboarding()) {
            true -> HomeState.Ready
            else -> HomeState.Home()
        }
    }

    sealed class HomeState {
        object Ready : HomeState()
        /**
         * replaceExistingSearch defaults to false, and the init block above never sets it.
         */
        data class Home(val replaceExistingSearch: Boolean = false) : HomeState()
    }
}
