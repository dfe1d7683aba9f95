/*
 * Supplies TvShowUseCase instances: get() takes one VodRepository from the stored provider and
 * passes it to newInstance(), which calls the TvShowUseCase constructor.
 */
package com.tordanor.android.vod_core.tv_show;

import com.tordanor.android.vod_core.VodRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TvShowUseCase_Factory implements Factory<TvShowUseCase> {
  private final Provider<VodRepository> repositoryProvider;

  public TvShowUseCase_Factory(Provider<VodRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TvShowUseCase get() {
    // The repository type matches the one given to the movie and VOD use cases, and it is
    // requested afresh on each call.
    return newInstance(repositoryProvider.get());
  }

  public static TvShowUseCase_Factory create(Provider<VodRepository> repositoryProvider) {
    return new TvShowUseCase_Factory(repositoryProvider);
  }

  public static TvShowUseCase newInstance(VodRepository repository) {
    return new TvShowUseCase(repository);
  }
}
