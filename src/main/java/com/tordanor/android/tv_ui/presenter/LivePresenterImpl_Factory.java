/*
 * Supplies LivePresenterImpl objects for Dagger. The three providers, for the TV use case, error
 * processing and catch-up use case, are kept from construction and read only when get() runs. Each
 * presenter therefore receives whatever those providers return at that moment. newInstance skips
 * the providers and takes the three values directly.
 */
package com.tordanor.android.tv_ui.presenter;

import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.catchup_core.CatchupUseCase;
import com.tordanor.android.tv_core.TvUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LivePresenterImpl_Factory implements Factory<LivePresenterImpl> {
  private final Provider<TvUseCase> tvUseCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  private final Provider<CatchupUseCase> catchupUseCaseProvider;

  public LivePresenterImpl_Factory(
      Provider<TvUseCase> tvUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider,
      Provider<CatchupUseCase> catchupUseCaseProvider) {
    this.tvUseCaseProvider = tvUseCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
    this.catchupUseCaseProvider = catchupUseCaseProvider;
  }

  @Override
  public LivePresenterImpl get() {
    // Each call builds a new presenter; arguments follow the constructor's order: TV use case,
    // error processing, catch-up use case.
    return new LivePresenterImpl(tvUseCaseProvider.get(), errorProcessingProvider.get(), catchupUseCaseProvider.get());
  }

  public static LivePresenterImpl_Factory create(
      Provider<TvUseCase> tvUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider,
      Provider<CatchupUseCase> catchupUseCaseProvider) {
    return new LivePresenterImpl_Factory(tvUseCaseProvider, errorProcessingProvider, catchupUseCaseProvider);
  }

  public static LivePresenterImpl newInstance(
      TvUseCase tvUseCase, ErrorProcessing errorProcessing, CatchupUseCase catchupUseCase) {
    return new LivePresenterImpl(tvUseCase, errorProcessing, catchupUseCase);
  }
}
