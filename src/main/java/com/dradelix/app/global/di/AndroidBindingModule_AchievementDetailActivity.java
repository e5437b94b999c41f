package com.dradelix.app.global.di;

import com.dradelix.app.settings.AchievementDetailActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link AchievementDetailActivity}.
 */
@Module
public abstract class AndroidBindingModule_AchievementDetailActivity {

    private AndroidBindingModule_AchievementDetailActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<AchievementDetailActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<AchievementDetailActivity> {
        }
    }

}
