/*
 * Builds EpgUseCase objects from a TVRepository. get() draws a repository from the stored provider
 * on every call and wraps it in a new use case. create() builds the factory, and newInstance()
 * bypasses providers and takes a ready repository.
 */
package com.tordanor.android.epg_core;

import com.tordanor.android.base_core.domain.tv_core.TVRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EpgUseCase_Factory implements Factory<EpgUseCase> {
  private final Provider<TVRepository> tvRepositoryProvider;

  public EpgUseCase_Factory(Provider<TVRepository> tvRepositoryProvider) {
    this.tvRepositoryProvider = tvRepositoryProvider;
  }

  @Override
  public EpgUseCase get() {
    return new EpgUseCase(tvRepositoryProvider.get());
  }

  public static EpgUseCase_Factory create(Provider<TVRepository> tvRepositoryProvider) {
    return new EpgUseCase_Factory(tvRepositoryProvider);
  }

  public static EpgUseCase newInstance(TVRepository tvRepository) {
    return new EpgUseCase(tvRepository);
  }
}
