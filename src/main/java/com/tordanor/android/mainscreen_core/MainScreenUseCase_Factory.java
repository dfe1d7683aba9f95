/*
 * Creates MainScreenUseCase instances for Dagger from a MainScreenRepository provider and a
 * SystemProvider provider. get() resolves both and calls the constructor; newInstance takes ready
 * values, and create wraps the providers in a new factory.
 */
package com.tordanor.android.mainscreen_core;

import com.tordanor.android.base_core.domain.SystemProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainScreenUseCase_Factory implements Factory<MainScreenUseCase> {
  private final Provider<MainScreenRepository> mainScreenRepositoryProvider;

  private final Provider<SystemProvider> systemProvider;

  public MainScreenUseCase_Factory(Provider<MainScreenRepository> mainScreenRepositoryProvider,
      Provider<SystemProvider> systemProvider) {
    this.mainScreenRepositoryProvider = mainScreenRepositoryProvider;
    this.systemProvider = systemProvider;
  }

  @Override
  public MainScreenUseCase get() {
    // Repository comes first and system provider second, matching the constructor; each call
    // builds a new use case.
    return new MainScreenUseCase(mainScreenRepositoryProvider.get(), systemProvider.get());
  }

  public static MainScreenUseCase_Factory create(
      Provider<MainScreenRepository> mainScreenRepositoryProvider,
      Provider<SystemProvider> systemProvider) {
    return new MainScreenUseCase_Factory(mainScreenRepositoryProvider, systemProvider);
  }

  /**
   * Bypasses the providers, so both dependencies come straight from the caller.
   */
  public static MainScreenUseCase newInstance(MainScreenRepository mainScreenRepository,
      SystemProvider systemProvider) {
    return new MainScreenUseCase(mainScreenRepository, systemProvider);
  }
}
