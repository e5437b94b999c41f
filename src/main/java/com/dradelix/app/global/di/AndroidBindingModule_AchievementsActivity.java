package com.dradelix.app.global.di;

import com.dradelix.app.settings.AchievementsActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link AchievementsActivity}.
 */
@Module
public abstract class AndroidBindingModule_AchievementsActivity {

    private AndroidBindingModule_AchievementsActivity() {
    }

    @Subcomponent
    public interface AchievementsActivitySubcomponent extends AndroidInjector<AchievementsActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<AchievementsActivity> {
        }
    }

}
