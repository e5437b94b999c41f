/*
 * Sealed base for onboarding pages. Each subclass only names a layout, and the base inflates it.
 * Because the class is sealed, every page type lives in this file.
 */
package com.dradelix.app.onboarding.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dradelix.app.R

sealed class OnboardingPageFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(layoutResId, container, false)
    }

    /**
     * Read once per view creation. Each subclass returns a fixed layout resource.
     */
    abstract val layoutResId: Int

    class NoPlaintTextFragment : OnboardingPageFragment() {
        override val layoutResId: Int
            get() = R.layout.content_onboarding_no_plaint_text
    }

    class NoAccountFragment : OnboardingPageFragment() {
        override val layoutResId: Int
            get() = R.layout.content_onboarding_no_account
    }

    class NoIdentityFragment : OnboardingPageFragment() {
        override val layoutResId: Int
            get() = R.layout.content_onboarding_no_identity
    }
}
