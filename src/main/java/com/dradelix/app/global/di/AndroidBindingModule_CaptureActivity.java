package com.dradelix.app.global.di;

import com.dradelix.app.qrscan.CaptureActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link CaptureActivity}.
 */
@Module
public abstract class AndroidBindingModule_CaptureActivity {

    private AndroidBindingModule_CaptureActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<CaptureActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<CaptureActivity> {
        }
    }

}
