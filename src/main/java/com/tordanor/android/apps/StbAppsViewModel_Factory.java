/*
 * Dagger factory for StbAppsViewModel: each get call resolves the stored SystemProvider provider
 * and passes the result to the view model constructor.
 */
package com.tordanor.android.apps;

import com.tordanor.android.base_core.domain.SystemProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StbAppsViewModel_Factory implements Factory<StbAppsViewModel> {
  private final Provider<SystemProvider> systemProvider;

  public StbAppsViewModel_Factory(Provider<SystemProvider> systemProvider) {
    this.systemProvider = systemProvider;
  }

  @Override
  public StbAppsViewModel get() {
    return newInstance(systemProvider.get());
  }

  public static StbAppsViewModel_Factory create(Provider<SystemProvider> systemProvider) {
    return new StbAppsViewModel_Factory(systemProvider);
  }

  /**
   * Builds the view model from an already resolved SystemProvider, without any provider lookup.
   */
  public static StbAppsViewModel newInstance(SystemProvider systemProvider) {
    return new StbAppsViewModel(systemProvider);
  }
}
