/*
 * Assigns the supplied ViewModelFactory to the activity's viewModelFactory field, so later reads
 * of that field see this instance.
 */
package com.dradelix.app.onboarding.ui;

import com.dradelix.app.global.ViewModelFactory;

public final class OnboardingActivityNew2Injector
{

	public static void injectViewModelFactory(OnboardingActivityNew2 onboardingActivityNew2,
	                                          ViewModelFactory v)
	{
		onboardingActivityNew2.viewModelFactory = v;
	}

}
