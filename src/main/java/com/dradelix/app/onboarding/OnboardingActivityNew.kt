/*
 * Shows a single onboarding screen that fades in four images one after another and then reveals a
 * continue button. Tapping the button records the onboarding as completed through the view model
 * and closes the activity. The back button is swallowed, so continue is the only way out.
 */
package com.dradelix.app.onboarding

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import com.dradelix.app.AppResources.IdResources
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.view.fadeIn
import com.dradelix.app.onboarding.ui.OnboardingViewModel
import javax.inject.Inject

class OnboardingActivityNew : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Resolved lazily on the first click, so viewModelFactory must already be injected by then.
     * Otherwise the lateinit access throws UninitializedPropertyAccessException.
     */
    private val viewModel: OnboardingViewModel by lazy {
        ViewModelProviders.of(
            this,
            viewModelFactory
        ).get(
            OnboardingViewModel::class.java
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding_new)

        // Each start delay equals the end of the previous fade. Image 1 runs from 0 to 600 ms,
        // image 2 from 600 to 1600 ms, image 3 from 1600 to 2600 ms and image 4 from 2600 to 3600
        // ms.
        findViewById<ImageView>(IdResources.ivOnboarding1)!!.animate().alpha(1f).setDuration(600).start()
        findViewById<ImageView>(IdResources.ivOnboarding2)!!.animate().alpha(1f).setDuration(1000).setStartDelay(600).start()
        findViewById<ImageView>(IdResources.ivOnboarding3)!!.animate().alpha(1f).setDuration(1000).setStartDelay(1600).start()
        findViewById<ImageView>(IdResources.ivOnboarding4)!!.animate().alpha(1f).setDuration(1000).setStartDelay(2600).withEndAction {
            // When the last fade ends, a runnable posted 1000 ms later fades in the button, at
            // about 4600 ms after start.
            findViewById<ImageView>(IdResources.ivOnboarding1)!!.postDelayed({
                findViewById<Button>(IdResources.btnContinue)!!.fadeIn()
            }, 1000)
        }.start()

        findViewById<Button>(IdResources.btnContinue)!!.setOnClickListener {
            viewModel.completeOnboarding()
            finish()
        }
    }

    /**
     * Leaving this override empty skips the default finish, so back does nothing here.
     */
    override fun onBackPressed() {
        // Disallow back transitions
    }
}
