package com.dradelix.app.global.di;

import android.content.Context;

/**
 * The overrides cast superclass results back to this builder, so chained calls keep the generic
 * AppRequestBuilder type. clone goes through b().
 */
public class AppRequestBuilder<TranscodeType> extends com.a.a.k<TranscodeType> implements Cloneable {
    AppRequestBuilder(com.a.a.e_2 glide, com.a.a.l requestManager,
                         Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public AppRequestBuilder<TranscodeType> applyDefaultRequestOptions() {
        // Reuse the current options when they are already of the app's type
        if (a() instanceof AppRequestOptions) {
            b = ((AppRequestOptions) a()).e();
        } else {
            // Otherwise the current b is merged into a fresh AppRequestOptions first. Either way,
            // b ends up as this app's options type after e().
            b = new AppRequestOptions().a(b).e();
        }
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.a.a.g.e_2 options) {
        return (AppRequestBuilder<TranscodeType>) super.a(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.a(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(String string) {
        return (AppRequestBuilder<TranscodeType>) super.a(string);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> b() {
        return (AppRequestBuilder<TranscodeType>) super.b();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return b();
    }
}
