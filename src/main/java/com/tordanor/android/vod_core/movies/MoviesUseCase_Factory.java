/*
 * Supplies MoviesUseCase instances: get() takes one VodRepository from the stored provider and
 * passes it to newInstance(), which calls the MoviesUseCase constructor.
 */
package com.tordanor.android.vod_core.movies;

import com.tordanor.android.vod_core.VodRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MoviesUseCase_Factory implements Factory<MoviesUseCase> {
  private final Provider<VodRepository> repositoryProvider;

  public MoviesUseCase_Factory(Provider<VodRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MoviesUseCase get() {
    // This uses the same VodRepository type that VodUseCase receives, so both use cases can share
    // one repository if the provider returns one.
    return newInstance(repositoryProvider.get());
  }

  public static MoviesUseCase_Factory create(Provider<VodRepository> repositoryProvider) {
    return new MoviesUseCase_Factory(repositoryProvider);
  }

  public static MoviesUseCase newInstance(VodRepository repository) {
    return new MoviesUseCase(repository);
  }
}
