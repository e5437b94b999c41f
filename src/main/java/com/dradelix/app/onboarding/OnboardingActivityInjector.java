/*
 * Writes the given ViewModelFactory into the activity's viewModelFactory field, so that field must
 * be set before the activity uses it.
 */
package com.dradelix.app.onboarding;

import com.dradelix.app.global.ViewModelFactory;

public final class OnboardingActivityInjector
{

	public static void injectViewModelFactory(OnboardingActivityNew onboardingActivity,
	                                          ViewModelFactory v)
	{
		onboardingActivity.viewModelFactory = v;
	}

}
