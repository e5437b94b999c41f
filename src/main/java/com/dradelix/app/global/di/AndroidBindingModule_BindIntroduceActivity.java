package com.dradelix.app.global.di;

import com.dradelix.app.bind.BindIntroduceActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link BindIntroduceActivity}.
 */
@Module
public abstract class AndroidBindingModule_BindIntroduceActivity {

    private AndroidBindingModule_BindIntroduceActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<BindIntroduceActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<BindIntroduceActivity> {
        }
    }

}
