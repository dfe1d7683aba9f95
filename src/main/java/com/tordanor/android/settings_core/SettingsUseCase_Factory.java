/*
 * Builds SettingsUseCase objects for Dagger. The three providers held by the factory are read on
 * each get() call, and their results are passed to the SettingsUseCase constructor in order:
 * repository, system provider, app config.
 */
package com.tordanor.android.settings_core;

import com.tordanor.android.base_core.domain.AppConfig;
import com.tordanor.android.base_core.domain.SystemProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsUseCase_Factory implements Factory<SettingsUseCase> {
  private final Provider<SettingsRepository> repositoryProvider;

  private final Provider<SystemProvider> systemProvider;

  private final Provider<AppConfig> appConfigProvider;

  public SettingsUseCase_Factory(
      Provider<SettingsRepository> repositoryProvider,
      Provider<SystemProvider> systemProvider,
      Provider<AppConfig> appConfigProvider) {
    this.repositoryProvider = repositoryProvider;
    this.systemProvider = systemProvider;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public SettingsUseCase get() {
    // Each call asks all three providers again, so whether two use cases share a repository or
    // config depends on how those providers are bound.
    return new SettingsUseCase(repositoryProvider.get(), systemProvider.get(), appConfigProvider.get());
  }

  public static SettingsUseCase_Factory create(Provider<SettingsRepository> repositoryProvider, Provider<SystemProvider> systemProvider, Provider<AppConfig> appConfigProvider) {
    return new SettingsUseCase_Factory(repositoryProvider, systemProvider, appConfigProvider);
  }

  /**
   * Skips the providers for callers that already hold all three dependencies.
   */
  public static SettingsUseCase newInstance(SettingsRepository repository, SystemProvider systemProvider, AppConfig appConfig) {
    return new SettingsUseCase(repository, systemProvider, appConfig);
  }
}
