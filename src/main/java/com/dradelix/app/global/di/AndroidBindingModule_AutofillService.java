/*
 * Declares a Dagger subcomponent that injects members into AutofillServiceImpl, plus the builder
 * Dagger generates to create it.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vault.autofill.AutofillServiceImpl;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module
public abstract class AndroidBindingModule_AutofillService {
    /**
     * The private constructor stops this abstract module from being instantiated or subclassed
     * elsewhere.
     */
    private AndroidBindingModule_AutofillService(){}

    @Subcomponent
    public interface AutofillServiceSubcomponent  extends AndroidInjector<AutofillServiceImpl> {
        /**
         * Empty because AndroidInjector.Builder already declares the seed and build methods Dagger
         * implements.
         */
        @Subcomponent.Builder
        abstract class AutofillServiceSubcomponentBuilder extends AndroidInjector.Builder<AutofillServiceImpl> {

        }
    }

}
