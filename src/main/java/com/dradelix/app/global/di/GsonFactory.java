/*
 * Dagger factory that supplies the Gson built by JsonModule. Both get() and the static gson() lead
 * to provideGson, which asks the module on every call and fails fast on null.
 */
package com.dradelix.app.global.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonFactory implements Factory<com.google.gson.Gson> {
  private final JsonModule jsonModule;

  public GsonFactory(JsonModule jsonModule) {
    this.jsonModule = jsonModule;
  }

  @Override
  public com.google.gson.Gson get() {
    return gson(jsonModule);
  }

  public static com.google.gson.Gson gson(JsonModule instance) {
    return provideGson(instance);
  }

  public static GsonFactory create(JsonModule jsonModule) {
    return new GsonFactory(jsonModule);
  }

  public static com.google.gson.Gson provideGson(JsonModule instance) {
    // checkNotNull throws a NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
