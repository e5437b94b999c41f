/*
 * Supplies AppDatabase to the Dagger graph by asking DatabaseModule for it, using a Context taken
 * from the provider. A call to get() passes through the instance overload into the static
 * overloads, which first resolve the Context and then null-check the database the module returns.
 * The factory caches nothing, so every get() asks the provider and the module again, and any reuse
 * of one database must come from them.
 */
package com.dradelix.app.global.di;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.Context;

import com.dradelix.app.global.db.AppDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppDatabaseFactory implements Factory<AppDatabase> {
  private final DatabaseModule module;

  private final Provider<Context> contextProvider;

  @Override
  public AppDatabase get() {
    return provideAppDatabase();
  }

  public AppDatabaseFactory(DatabaseModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public AppDatabase provideAppDatabase() {
    return provideAppDatabase(module, contextProvider);
  }

  public static AppDatabase provideAppDatabase(DatabaseModule instance,
      Provider<Context> contextProvider) {
    return provideAppDatabase(instance, contextProvider.get());
  }

  public static AppDatabaseFactory create(DatabaseModule module,
      Provider<Context> contextProvider) {
    return new AppDatabaseFactory(module, contextProvider);
  }

  public static AppDatabase provideAppDatabase(DatabaseModule instance, Context context) {
    // If the module returns null, this throws a NullPointerException carrying the message instead
    // of handing null to the graph.
    return checkNotNull(instance.provideAppDatabase(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
