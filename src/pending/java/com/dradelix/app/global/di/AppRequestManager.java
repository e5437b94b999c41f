package com.dradelix.app.global.di;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class AppRequestManager extends com.a.a.l {
    public AppRequestManager(com.a.a.e_2 glide, com.a.a.d.h_2 lifecycle,
                         com.a.a.d.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public AppRequestBuilder<Bitmap> f() {
        return (AppRequestBuilder<Bitmap>) super.f();
    }

    @Override
    public AppRequestBuilder<com.a.a.c.d.e.c_2> g() {
        return (AppRequestBuilder<com.a.a.c.d.e.c_2>) super.g();
    }

    @Override
    public AppRequestBuilder<Drawable> h() {
        return (AppRequestBuilder<Drawable>) super.h();
    }

    @Override
    public AppRequestBuilder<Drawable> a(String string) {
        return (AppRequestBuilder<Drawable>) super.a(string);
    }

    @Override
    protected void a(com.a.a.g.e_2 toSet) {
        if (toSet instanceof AppRequestOptions) {
            super.a(toSet);
        } else {
            super.a(new AppRequestOptions().a(toSet));
        }
    }
}
