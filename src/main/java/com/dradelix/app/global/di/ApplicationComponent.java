package com.dradelix.app.global.di;

import android.app.Application;

import com.dradelix.app.bind.di.BindModule;
import com.dradelix.app.global.DradelixApplication;
import com.dradelix.app.network.NetworkModule;
import com.dradelix.app.push.di.PushModule;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;

/**
 * The application component; {@link DaggerAppComponent} implements it.
 */
@Singleton
@Component(modules = {
        AndroidSupportInjectionModule.class,
        AndroidBindingModule.class,
        JobsModule.class,
        SettingsModule.class,
        DaoModule.class,
        DatabaseModule.class,
        NetworkModule.class,
        JsonModule.class,
        BindModule.class,
        PushModule.class
})
public interface ApplicationComponent extends AndroidInjector<DradelixApplication> {

    /**
     * Needs both {@link #application(Application)} and {@link #seedInstance} before {@link #build()}.
     */
    @Component.Builder
    abstract class Builder extends AndroidInjector.Builder<DradelixApplication> {
        @BindsInstance
        public abstract Builder application(Application application);

        @Override
        public abstract ApplicationComponent build();
    }
}
