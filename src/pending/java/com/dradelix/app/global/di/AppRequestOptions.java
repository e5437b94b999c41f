package com.dradelix.app.global.di;

import android.graphics.Bitmap;

import com.a.a.i_2;

/**
 * Each override only forwards to the superclass and casts the result, so chained calls keep this
 * subtype. The cast throws ClassCastException if the superclass ever returns something that is not
 * an AppRequestOptions.
 */
public final class AppRequestOptions extends com.a.a.g.e_2 implements Cloneable {
    @Override
    public final AppRequestOptions a(float value) {
        return (AppRequestOptions) super.a(value);
    }

    @Override
    public final AppRequestOptions a(boolean value) {
        return (AppRequestOptions) super.a(value);
    }

    @Override
    public final AppRequestOptions b(com.a.a.c.b.i value) {
        return (AppRequestOptions) super.b(value);
    }

    @Override
    public final AppRequestOptions a(i_2 value) {
        return (AppRequestOptions) super.a(value);
    }

    @Override
    public final AppRequestOptions a(int value) {
        return (AppRequestOptions) super.a(value);
    }

    @Override
    public final AppRequestOptions b(int value) {
        return (AppRequestOptions) super.b(value);
    }

    @Override
    public final AppRequestOptions c(int value) {
        return (AppRequestOptions) super.c(value);
    }

    @Override
    public final AppRequestOptions b(boolean value) {
        return (AppRequestOptions) super.b(value);
    }

    @Override
    public final AppRequestOptions a(int first, int second) {
        return (AppRequestOptions) super.a(first, second);
    }

    @Override
    public final AppRequestOptions b(com.a.a.c.h_2 value) {
        return (AppRequestOptions) super.b(value);
    }

    @Override
    public final AppRequestOptions a() {
        return (AppRequestOptions) super.a();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return a();
    }

    @Override
    public final <T> AppRequestOptions a(com.a.a.c.j<T> option, T value) {
        return (AppRequestOptions) super.a(option, value);
    }

    @Override
    public final AppRequestOptions b(Class<?> type) {
        return (AppRequestOptions) super.b(type);
    }

    @Override
    public final AppRequestOptions a(com.a.a.c.d.a.j value) {
        return (AppRequestOptions) super.a(value);
    }

    @Override
    public final AppRequestOptions d() {
        return (AppRequestOptions) super.d();
    }

    @Override
    public final AppRequestOptions e() {
        return (AppRequestOptions) super.e();
    }

    @Override
    public final AppRequestOptions f() {
        return (AppRequestOptions) super.f();
    }

    @Override
    public final AppRequestOptions g() {
        return (AppRequestOptions) super.g();
    }

    @Override
    public final AppRequestOptions h() {
        return (AppRequestOptions) super.h();
    }

    @Override
    public final AppRequestOptions b(com.a.a.c.n<Bitmap> value) {
        return (AppRequestOptions) super.b(value);
    }

    @Override
    public final AppRequestOptions a(com.a.a.g.e_2 options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public final AppRequestOptions i() {
        return (AppRequestOptions) super.i();
    }

    @Override
    public final AppRequestOptions j() {
        return (AppRequestOptions) super.j();
    }
}
