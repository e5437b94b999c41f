/*
 * Dagger factory that supplies the Moshi instance built by JsonModule. Both get() and moshi() go
 * through provideMoshi, which calls the module each time and turns a null result into a
 * NullPointerException.
 */
package com.dradelix.app.global.di;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MoshiFactory implements Factory<Moshi> {
  private final JsonModule jsonModule;

  public MoshiFactory(JsonModule jsonModule) {
    this.jsonModule = jsonModule;
  }

  @Override
  public Moshi get() {
    return moshi(jsonModule);
  }

  public static Moshi moshi(JsonModule instance) {
    return provideMoshi(instance);
  }

  public static MoshiFactory create(JsonModule jsonModule) {
    return new MoshiFactory(jsonModule);
  }

  public static Moshi provideMoshi(JsonModule instance) {
    return Preconditions.checkNotNull(instance.provideMoshi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
