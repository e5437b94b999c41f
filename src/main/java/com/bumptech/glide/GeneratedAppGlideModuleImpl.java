package com.bumptech.glide;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.dradelix.app.global.di.AppRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for an app with generated API: Glide looks this class up
 * by name, and its factory makes {@code Glide.with(..)} hand out {@link AppRequestManager}s, which
 * {@code AppComponentLocator} relies on.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return AppRequestManager::new;
    }
}
