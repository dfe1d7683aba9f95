/*
 * Supplies CatchupPresenterImpl instances from three providers. Each get() pulls one value from
 * each provider and constructs a fresh presenter. create() wraps the providers in a factory, and
 * newInstance() constructs a presenter directly from ready values, skipping the providers.
 */
package com.tordanor.android.catchup_ui.presenter;

import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.catchup_core.CatchupUseCase;
import com.tordanor.android.tv_core.TvUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CatchupPresenterImpl_Factory implements Factory<CatchupPresenterImpl> {
  private final Provider<CatchupUseCase> catchupUseCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  private final Provider<TvUseCase> tvUseCaseProvider;

  public CatchupPresenterImpl_Factory(Provider<CatchupUseCase> catchupUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider,
      Provider<TvUseCase> tvUseCaseProvider) {
    this.catchupUseCaseProvider = catchupUseCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
    this.tvUseCaseProvider = tvUseCaseProvider;
  }

  @Override
  public CatchupPresenterImpl get() {
    // Java evaluates arguments left to right, so the providers are asked in this order: use case,
    // then error processing, then TV use case. That order must match the constructor's parameter
    // order, or the values land in the wrong slots.
    return new CatchupPresenterImpl(catchupUseCaseProvider.get(), errorProcessingProvider.get(), tvUseCaseProvider.get());
  }

  public static CatchupPresenterImpl_Factory create(
      Provider<CatchupUseCase> catchupUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider, Provider<TvUseCase> tvUseCaseProvider) {
    return new CatchupPresenterImpl_Factory(catchupUseCaseProvider, errorProcessingProvider, tvUseCaseProvider);
  }

  public static CatchupPresenterImpl newInstance(CatchupUseCase catchupUseCase,
      ErrorProcessing errorProcessing, TvUseCase tvUseCase) {
    return new CatchupPresenterImpl(catchupUseCase, errorProcessing, tvUseCase);
  }
}
