/*
 * Supplies LoginUseCase instances to Dagger from four providers: a login repository, a
 * LoginSystemProvider, the core SystemProvider and a push repository. get() asks each provider
 * once, in that order, and passes the results to the LoginUseCase constructor by position.
 * newInstance takes the four values directly, and create is a static shortcut for the constructor.
 */
package com.tordanor.android.login_core;

import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.base_core.domain.push.PushRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginUseCase_Factory implements Factory<LoginUseCase> {
  private final Provider<LoginRepository> repositoryProvider;

  /**
   * Two system-provider dependencies are kept apart: this one yields the login module's
   * LoginSystemProvider, while coreSystemProvider yields the base SystemProvider.
   */
  private final Provider<LoginSystemProvider> loginSystemProvider;

  private final Provider<SystemProvider> coreSystemProvider;

  private final Provider<PushRepository> pushRepositoryProvider;

  public LoginUseCase_Factory(Provider<LoginRepository> repositoryProvider,
      Provider<LoginSystemProvider> loginSystemProvider,
      Provider<SystemProvider> coreSystemProvider,
      Provider<PushRepository> pushRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.loginSystemProvider = loginSystemProvider;
    this.coreSystemProvider = coreSystemProvider;
    this.pushRepositoryProvider = pushRepositoryProvider;
  }

  @Override
  public LoginUseCase get() {
    // Each call builds a new LoginUseCase and calls get() on all four providers, so whether
    // repositories are shared depends on how those providers are scoped.
    return new LoginUseCase(repositoryProvider.get(), loginSystemProvider.get(), coreSystemProvider.get(), pushRepositoryProvider.get());
  }

  public static LoginUseCase_Factory create(Provider<LoginRepository> repositoryProvider,
      Provider<LoginSystemProvider> loginSystemProvider,
      Provider<SystemProvider> coreSystemProvider,
      Provider<PushRepository> pushRepositoryProvider) {
    return new LoginUseCase_Factory(repositoryProvider, loginSystemProvider, coreSystemProvider, pushRepositoryProvider);
  }

  /**
   * Bypasses the providers; arguments go to the constructor in the same order that get() uses.
   */
  public static LoginUseCase newInstance(LoginRepository repository,
      LoginSystemProvider loginSystemProvider, SystemProvider coreSystemProvider,
      PushRepository pushRepository) {
    return new LoginUseCase(repository, loginSystemProvider, coreSystemProvider, pushRepository);
  }
}
