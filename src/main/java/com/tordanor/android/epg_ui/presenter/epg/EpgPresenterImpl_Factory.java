/*
 * Supplies EpgPresenterImpl instances from three providers. Each get() pulls one value from each
 * provider and constructs a fresh presenter. create() wraps the providers, and newInstance()
 * constructs a presenter from values the caller already has.
 */
package com.tordanor.android.epg_ui.presenter.epg;

import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.epg_core.EpgUseCase;
import com.tordanor.android.tv_core.TvUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EpgPresenterImpl_Factory implements Factory<EpgPresenterImpl> {
  private final Provider<EpgUseCase> epgUseCaseProvider;

  private final Provider<TvUseCase> tvUseCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  public EpgPresenterImpl_Factory(Provider<EpgUseCase> epgUseCaseProvider,
      Provider<TvUseCase> tvUseCaseProvider, Provider<ErrorProcessing> errorProcessingProvider) {
    this.epgUseCaseProvider = epgUseCaseProvider;
    this.tvUseCaseProvider = tvUseCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
  }

  @Override
  public EpgPresenterImpl get() {
    // The providers are queried left to right in the constructor's parameter order: EPG use case,
    // then TV use case, then error processing. This puts the TV use case second, unlike the
    // catchup presenter factory, where it comes last.
    return new EpgPresenterImpl(epgUseCaseProvider.get(), tvUseCaseProvider.get(), errorProcessingProvider.get());
  }

  public static EpgPresenterImpl_Factory create(Provider<EpgUseCase> epgUseCaseProvider,
      Provider<TvUseCase> tvUseCaseProvider, Provider<ErrorProcessing> errorProcessingProvider) {
    return new EpgPresenterImpl_Factory(epgUseCaseProvider, tvUseCaseProvider, errorProcessingProvider);
  }

  public static EpgPresenterImpl newInstance(EpgUseCase epgUseCase, TvUseCase tvUseCase,
      ErrorProcessing errorProcessing) {
    return new EpgPresenterImpl(epgUseCase, tvUseCase, errorProcessing);
  }
}
