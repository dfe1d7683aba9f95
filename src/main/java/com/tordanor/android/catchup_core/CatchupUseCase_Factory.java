/*
 * Builds CatchupUseCase objects from a TVRepository. get() asks the stored provider for a
 * repository on every call and passes it to a new use case. create() wraps a provider in a
 * factory, and newInstance() builds the use case from a repository the caller already holds, with
 * no provider involved.
 */
package com.tordanor.android.catchup_core;

import com.tordanor.android.base_core.domain.tv_core.TVRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CatchupUseCase_Factory implements Factory<CatchupUseCase> {
  private final Provider<TVRepository> tvRepositoryProvider;

  public CatchupUseCase_Factory(Provider<TVRepository> tvRepositoryProvider) {
    this.tvRepositoryProvider = tvRepositoryProvider;
  }

  @Override
  public CatchupUseCase get() {
    return new CatchupUseCase(tvRepositoryProvider.get());
  }

  public static CatchupUseCase_Factory create(Provider<TVRepository> tvRepositoryProvider) {
    return new CatchupUseCase_Factory(tvRepositoryProvider);
  }

  public static CatchupUseCase newInstance(TVRepository tvRepository) {
    return new CatchupUseCase(tvRepository);
  }
}
