/*
 * Produces TvUseCase objects for Dagger. It reads the TV repository and dictionary providers on
 * every get() call and passes the two values to the TvUseCase constructor in that order.
 */
package com.tordanor.android.tv_core;

import com.tordanor.android.base_core.domain.DictionaryProvider;
import com.tordanor.android.base_core.domain.tv_core.TVRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TvUseCase_Factory implements Factory<TvUseCase> {
  private final Provider<TVRepository> tVRepositoryProvider;

  private final Provider<DictionaryProvider> dictionaryProvider;

  public TvUseCase_Factory(
      Provider<TVRepository> tVRepositoryProvider,
      Provider<DictionaryProvider> dictionaryProvider) {
    this.tVRepositoryProvider = tVRepositoryProvider;
    this.dictionaryProvider = dictionaryProvider;
  }

  @Override
  public TvUseCase get() {
    // No instance is cached here; each call constructs a new TvUseCase.
    return new TvUseCase(tVRepositoryProvider.get(), dictionaryProvider.get());
  }

  public static TvUseCase_Factory create(
      Provider<TVRepository> tVRepositoryProvider,
      Provider<DictionaryProvider> dictionaryProvider) {
    return new TvUseCase_Factory(tVRepositoryProvider, dictionaryProvider);
  }

  /**
   * Direct construction path for callers that already hold both dependencies; it touches no
   * provider.
   */
  public static TvUseCase newInstance(TVRepository tVRepository, DictionaryProvider dictionary) {
    return new TvUseCase(tVRepository, dictionary);
  }
}
