/*
 * Decides whether onboarding still needs to be shown and records that it was shown.
 */
package com.dradelix.app.onboarding.store

interface OnboardingStore {

    fun shouldShowOnboarding(): Boolean

    fun markOnboardingShown()
}
