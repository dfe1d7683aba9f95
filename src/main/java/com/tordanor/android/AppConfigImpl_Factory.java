/*
 * Builds AppConfigImpl objects for a Dagger-style dependency graph. create wraps two providers,
 * and each get call pulls a value from both and passes them to newInstance, so every get
 * constructs a new AppConfigImpl.
 */
package com.tordanor.android;

import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppConfigImpl_Factory implements Factory<AppConfigImpl> {
  private final Provider<SystemProvider> systemProvider;

  private final Provider<TordanorSharedPreferences> sharedPreferencesProvider;

  public AppConfigImpl_Factory(Provider<SystemProvider> systemProvider,
      Provider<TordanorSharedPreferences> sharedPreferencesProvider) {
    this.systemProvider = systemProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public AppConfigImpl get() {
    // Dependencies are resolved here rather than in the constructor, so creating the factory does
    // not call either provider.
    return newInstance(systemProvider.get(), sharedPreferencesProvider.get());
  }

  public static AppConfigImpl_Factory create(Provider<SystemProvider> systemProvider,
      Provider<TordanorSharedPreferences> sharedPreferencesProvider) {
    return new AppConfigImpl_Factory(systemProvider, sharedPreferencesProvider);
  }

  /**
   * Static path that skips the providers, for callers already holding both dependencies.
   */
  public static AppConfigImpl newInstance(SystemProvider systemProvider,
      TordanorSharedPreferences sharedPreferences) {
    return new AppConfigImpl(systemProvider, sharedPreferences);
  }
}
