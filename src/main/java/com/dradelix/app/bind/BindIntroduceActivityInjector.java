/*
 * Writes a supplied BindManager straight into the activity's mBindManager field, so the activity
 * need not build one itself.
 */
package com.dradelix.app.bind;

/**
 * 由Dagger自动生成的针对BindIntroduceActivity的依赖注入工具类
 */
public final class BindIntroduceActivityInjector {

    /**
     * 从Dagger注入BindManager依赖
     */
    public static void injectBindManager(BindIntroduceActivity bindIntroduceActivity, BindManager bindManager) {
        bindIntroduceActivity.mBindManager = bindManager;
    }
}
