/*
 * Assigns a BindApi, a PushManager and a BindManager to the matching fields of a BindTestActivity,
 * one static method per field. The three calls are independent of each other, so they may run in
 * any order, and a field stays unset until its method has been called.
 */
package com.dradelix.app.bind;

import com.dradelix.app.bind.api.BindApi;
import com.dradelix.app.push.PushManager;

/**
 * 由Dagger自动生成的针对BindTestActivity的依赖注入工具类
 */
public final class BindTestActivityInjector {
    /**
     * 从Dagger注入BindApi的依赖
     */
    public static void injectBindApi(BindTestActivity bindTestActivity, BindApi bindApi) {
        bindTestActivity.bindApi = bindApi;
    }

    /**
     * 从Dagger注入PushManager的依赖
     */
    public static void injectPushManager(BindTestActivity bindTestActivity, PushManager pushManager) {
        bindTestActivity.pushManager = pushManager;
    }

    /**
     * 从Dagger注入BindManager的依赖
     */
    public static void injectBindManager(BindTestActivity bindTestActivity, BindManager bindManager) {
        bindTestActivity.bindManager = bindManager;
    }
}
