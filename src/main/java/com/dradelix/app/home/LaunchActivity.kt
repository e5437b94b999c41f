package com.dradelix.app.home

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.onboarding.ui.OnboardingActivityNew2
import com.dradelix.app.settings.job.BackupJobScheduler
import javax.inject.Inject

/**
 * The launcher. Opens home with the splash on top, or the onboarding on top when it is due; home
 * is created once the screen on top finishes. Home itself sends a first run to the backup phrase.
 */
class LaunchActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var backupJobScheduler: BackupJobScheduler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProviders.of(this, viewModelFactory).get(HomeOnboardingViewModel::class.java)
        viewModel.state.observe(this, Observer { state ->
            when (state) {
                is HomeOnboardingViewModel.HomeState.Ready -> startActivities(
                    arrayOf(HomeActivity.newIntent(this), OnboardingActivityNew2.createIntent(this))
                )
                is HomeOnboardingViewModel.HomeState.Home -> startActivities(
                    arrayOf(HomeActivity.newIntent(this), Intent(this, SplashActivity::class.java))
                )
            }
            finish()
        })
    }
}
