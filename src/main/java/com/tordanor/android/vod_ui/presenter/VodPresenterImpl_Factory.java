/*
 * Supplies VodPresenterImpl instances. get() resolves a VodUseCase and an ErrorProcessing from the
 * two stored providers and passes them to newInstance(), which calls the presenter constructor.
 */
package com.tordanor.android.vod_ui.presenter;

import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.vod_core.VodUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VodPresenterImpl_Factory implements Factory<VodPresenterImpl> {
  private final Provider<VodUseCase> useCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  public VodPresenterImpl_Factory(Provider<VodUseCase> useCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider) {
    this.useCaseProvider = useCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
  }

  @Override
  public VodPresenterImpl get() {
    // The use case is resolved before the error handler. If the use case provider throws, the
    // error handler provider is never called.
    return newInstance(useCaseProvider.get(), errorProcessingProvider.get());
  }

  public static VodPresenterImpl_Factory create(Provider<VodUseCase> useCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider) {
    return new VodPresenterImpl_Factory(useCaseProvider, errorProcessingProvider);
  }

  /**
   * Takes resolved values directly, so callers that already hold a use case and error handler can
   * build the presenter without providers.
   */
  public static VodPresenterImpl newInstance(VodUseCase vodUseCase,
      ErrorProcessing errorProcessing) {
    return new VodPresenterImpl(vodUseCase, errorProcessing);
  }
}
