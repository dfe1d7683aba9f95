/*
 * Produces TordanorSharedPreferences from an application Context. get() reads the context provider
 * at call time and passes the result to the constructor. create() wraps a context provider, and
 * newInstance() takes a Context directly.
 */
package com.tordanor.android.data_db.shared_preferences;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() creates a new TordanorSharedPreferences; nothing here caches it.
 */
public final class TordanorSharedPreferences_Factory implements Factory<TordanorSharedPreferences> {
  private final Provider<Context> applicationContextProvider;

  public TordanorSharedPreferences_Factory(Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public TordanorSharedPreferences get() {
    // The context is fetched on each call rather than stored in a field, so every instance
    // receives whatever the provider returns at that moment.
    return new TordanorSharedPreferences(applicationContextProvider.get());
  }

  public static TordanorSharedPreferences_Factory create(
      Provider<Context> applicationContextProvider) {
    return new TordanorSharedPreferences_Factory(applicationContextProvider);
  }

  public static TordanorSharedPreferences newInstance(Context applicationContext) {
    return new TordanorSharedPreferences(applicationContext);
  }
}
