/*
 * Dagger factory that builds MainFrameUseCase from five dependencies: app config, main frame
 * repository, system provider, maintenance repository and TV repository. The constructor and
 * create only store the five providers, and nothing is resolved until get runs. get then asks each
 * provider for a value in the constructor's parameter order and hands them to newInstance, which
 * calls the use case constructor.
 */
package com.tordanor.android.base_core.domain.main_frame;

import com.tordanor.android.base_core.domain.AppConfig;
import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.base_core.domain.maintenance.MaintenanceRepository;
import com.tordanor.android.base_core.domain.tv_core.TVRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainFrameUseCase_Factory implements Factory<MainFrameUseCase> {
  /**
   * Held unresolved so each get call fetches a current value; whether that is a shared instance
   * depends on how the provider is scoped.
   */
  private final Provider<AppConfig> appConfigProvider;

  private final Provider<MainFrameRepository> repositoryProvider;

  private final Provider<SystemProvider> systemProvider;

  private final Provider<MaintenanceRepository> maintenanceRepositoryProvider;

  private final Provider<TVRepository> tVRepositoryProvider;

  public MainFrameUseCase_Factory(Provider<AppConfig> appConfigProvider,
      Provider<MainFrameRepository> repositoryProvider,
      Provider<SystemProvider> systemProvider,
      Provider<MaintenanceRepository> maintenanceRepositoryProvider,
      Provider<TVRepository> tVRepositoryProvider) {
    this.appConfigProvider = appConfigProvider;
    this.repositoryProvider = repositoryProvider;
    this.systemProvider = systemProvider;
    this.maintenanceRepositoryProvider = maintenanceRepositoryProvider;
    this.tVRepositoryProvider = tVRepositoryProvider;
  }

  @Override
  public MainFrameUseCase get() {
    return newInstance(appConfigProvider.get(), repositoryProvider.get(), systemProvider.get(), maintenanceRepositoryProvider.get(), tVRepositoryProvider.get());
  }

  /**
   * Static counterpart of the constructor for obtaining the factory.
   */
  public static MainFrameUseCase_Factory create(Provider<AppConfig> appConfigProvider,
      Provider<MainFrameRepository> repositoryProvider,
      Provider<SystemProvider> systemProvider,
      Provider<MaintenanceRepository> maintenanceRepositoryProvider,
      Provider<TVRepository> tVRepositoryProvider) {
    return new MainFrameUseCase_Factory(appConfigProvider, repositoryProvider, systemProvider, maintenanceRepositoryProvider, tVRepositoryProvider);
  }

  /**
   * Lets callers that already hold the five dependencies build the use case without providers; the
   * argument order must match the constructor.
   */
  public static MainFrameUseCase newInstance(AppConfig appConfig,
      MainFrameRepository repository, SystemProvider systemProvider,
      MaintenanceRepository maintenanceRepository, TVRepository tvRepository) {
    return new MainFrameUseCase(appConfig, repository, systemProvider, maintenanceRepository, tvRepository);
  }
}
