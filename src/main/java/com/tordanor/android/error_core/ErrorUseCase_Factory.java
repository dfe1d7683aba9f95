/*
 * Assembles ErrorUseCase from a login repository, a login system provider and a general system
 * provider. Each get() asks all three providers for a value and builds a new use case. create()
 * wraps the providers, and newInstance() builds the use case directly from supplied values.
 */
package com.tordanor.android.error_core;

import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.login_core.LoginRepository;
import com.tordanor.android.login_core.LoginSystemProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ErrorUseCase_Factory implements Factory<ErrorUseCase> {
  private final Provider<LoginRepository> repositoryProvider;

  /**
   * Despite its name, this field is a Provider that yields LoginSystemProvider objects, and the
   * field below likewise yields SystemProvider objects.
   */
  private final Provider<LoginSystemProvider> loginSystemProvider;

  private final Provider<SystemProvider> systemProvider;

  public ErrorUseCase_Factory(Provider<LoginRepository> repositoryProvider,
      Provider<LoginSystemProvider> loginSystemProvider, Provider<SystemProvider> systemProvider) {
    this.repositoryProvider = repositoryProvider;
    this.loginSystemProvider = loginSystemProvider;
    this.systemProvider = systemProvider;
  }

  @Override
  public ErrorUseCase get() {
    // The values are drawn in this order: repository, login system provider, system provider. This
    // lines them up with the constructor's parameters.
    return new ErrorUseCase(repositoryProvider.get(), loginSystemProvider.get(), systemProvider.get());
  }

  public static ErrorUseCase_Factory create(Provider<LoginRepository> repositoryProvider,
      Provider<LoginSystemProvider> loginSystemProvider, Provider<SystemProvider> systemProvider) {
    return new ErrorUseCase_Factory(repositoryProvider, loginSystemProvider, systemProvider);
  }

  public static ErrorUseCase newInstance(LoginRepository repository,
      LoginSystemProvider loginSystemProvider, SystemProvider systemProvider) {
    return new ErrorUseCase(repository, loginSystemProvider, systemProvider);
  }
}
