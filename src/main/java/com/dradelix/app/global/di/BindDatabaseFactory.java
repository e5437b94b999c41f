/*
 * Supplies BindDatabase to the Dagger graph from DatabaseModule's provideBindDatabase, giving it a
 * Context taken from the provider. A call to get() goes to the instance overload, then to the
 * static Provider overload, which resolves the Context, and finally to the Context overload, which
 * null-checks the result. The factory holds no cached value, so each get() repeats the whole
 * chain.
 */
package com.dradelix.app.global.di;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.Context;

import com.dradelix.app.bind.model.db.BindDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BindDatabaseFactory implements Factory<BindDatabase> {
  private final DatabaseModule module;

  private final Provider<Context> contextProvider;

  @Override
  public BindDatabase get() {
    return provideBindDatabase();
  }

  public BindDatabaseFactory(DatabaseModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public BindDatabase provideBindDatabase() {
    return provideBindDatabase(module, contextProvider);
  }

  public static BindDatabase provideBindDatabase(DatabaseModule instance,
      Provider<Context> contextProvider) {
    return provideBindDatabase(instance, contextProvider.get());
  }

  public static BindDatabaseFactory create(DatabaseModule module,
      Provider<Context> contextProvider) {
    // create does the same as the constructor: it stores both arguments without checking them, so
    // a null provider only fails, with a NullPointerException, on the first get().
    return new BindDatabaseFactory(module, contextProvider);
  }

  public static BindDatabase provideBindDatabase(DatabaseModule instance, Context context) {
    return checkNotNull(instance.provideBindDatabase(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
