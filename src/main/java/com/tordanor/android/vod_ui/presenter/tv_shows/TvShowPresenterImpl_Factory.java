/*
 * Supplies TvShowPresenterImpl instances. get() resolves a TvShowUseCase, an ErrorProcessing and a
 * SystemProvider from the stored providers, in that order. It hands them to newInstance(), which
 * calls the presenter constructor.
 */
package com.tordanor.android.vod_ui.presenter.tv_shows;

import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.vod_core.tv_show.TvShowUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TvShowPresenterImpl_Factory implements Factory<TvShowPresenterImpl> {
  private final Provider<TvShowUseCase> useCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  /**
   * Despite its name, this field holds a Provider of SystemProvider, not a SystemProvider. Its
   * get() must be called to obtain the instance.
   */
  private final Provider<SystemProvider> systemProvider;

  public TvShowPresenterImpl_Factory(Provider<TvShowUseCase> useCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider, Provider<SystemProvider> systemProvider) {
    this.useCaseProvider = useCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
    this.systemProvider = systemProvider;
  }

  @Override
  public TvShowPresenterImpl get() {
    // The providers are queried left to right; an exception from an earlier one stops the later
    // ones from being asked.
    return newInstance(useCaseProvider.get(), errorProcessingProvider.get(), systemProvider.get());
  }

  public static TvShowPresenterImpl_Factory create(Provider<TvShowUseCase> useCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider,
      Provider<SystemProvider> systemProvider) {
    return new TvShowPresenterImpl_Factory(useCaseProvider, errorProcessingProvider, systemProvider);
  }

  /**
   * Builds the presenter from already-resolved values; get() delegates here so both paths
   * construct it the same way.
   */
  public static TvShowPresenterImpl newInstance(TvShowUseCase tvShowUseCase,
      ErrorProcessing errorProcessing, SystemProvider systemProvider) {
    return new TvShowPresenterImpl(tvShowUseCase, errorProcessing, systemProvider);
  }
}
