/*
 * Stores the given ViewModelFactory in the activity's viewModelFactory field, so the activity must
 * not read that field before this method runs.
 */
package com.dradelix.app.legacy;

import com.dradelix.app.global.ViewModelFactory;

public final class LegacyVpimSelectContactInjector
{

	public static void injectViewModelFactory(LegacyVpimSelectContactActivity legacyVpimSelectContactActivity,
	                                          ViewModelFactory v)
	{
		legacyVpimSelectContactActivity.viewModelFactory = v;
	}

}
