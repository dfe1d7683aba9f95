/*
 * Dagger factory for MainFramePresenterImpl, wiring it to the main frame use case, the login use
 * case, error and announcement processing, and the system provider. Building the factory through
 * the constructor or create only stores the providers. Each get call resolves all five in
 * parameter order and passes them to newInstance, which runs the presenter constructor, so every
 * call yields a new presenter.
 */
package com.tordanor.android.base_ui.main_frame;

import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.base_core.domain.main_frame.MainFrameUseCase;
import com.tordanor.android.base_ui.AnnouncementsProcessing;
import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.login_core.LoginUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainFramePresenterImpl_Factory implements Factory<MainFramePresenterImpl> {
  /**
   * Kept as a provider rather than an instance so that the use case is looked up only when a
   * presenter is built.
   */
  private final Provider<MainFrameUseCase> mainFrameUseCaseProvider;

  private final Provider<LoginUseCase> loginUseCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  private final Provider<AnnouncementsProcessing> announcementsProcessingProvider;

  private final Provider<SystemProvider> systemProvider;

  public MainFramePresenterImpl_Factory(Provider<MainFrameUseCase> mainFrameUseCaseProvider,
      Provider<LoginUseCase> loginUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider,
      Provider<AnnouncementsProcessing> announcementsProcessingProvider,
      Provider<SystemProvider> systemProvider) {
    this.mainFrameUseCaseProvider = mainFrameUseCaseProvider;
    this.loginUseCaseProvider = loginUseCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
    this.announcementsProcessingProvider = announcementsProcessingProvider;
    this.systemProvider = systemProvider;
  }

  @Override
  public MainFramePresenterImpl get() {
    // If any provider's get throws, the exception leaves this method and no presenter is created.
    return newInstance(mainFrameUseCaseProvider.get(), loginUseCaseProvider.get(), errorProcessingProvider.get(), announcementsProcessingProvider.get(), systemProvider.get());
  }

  /**
   * Static counterpart of the constructor for obtaining the factory.
   */
  public static MainFramePresenterImpl_Factory create(
      Provider<MainFrameUseCase> mainFrameUseCaseProvider,
      Provider<LoginUseCase> loginUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider,
      Provider<AnnouncementsProcessing> announcementsProcessingProvider,
      Provider<SystemProvider> systemProvider) {
    return new MainFramePresenterImpl_Factory(mainFrameUseCaseProvider, loginUseCaseProvider, errorProcessingProvider, announcementsProcessingProvider, systemProvider);
  }

  /**
   * Builds a presenter from dependencies the caller already holds, with no provider lookups; the
   * argument order must match the constructor.
   */
  public static MainFramePresenterImpl newInstance(MainFrameUseCase mainFrameUseCase,
      LoginUseCase loginUseCase, ErrorProcessing errorProcessing,
      AnnouncementsProcessing announcementsProcessing, SystemProvider systemProvider) {
    return new MainFramePresenterImpl(mainFrameUseCase, loginUseCase, errorProcessing, announcementsProcessing, systemProvider);
  }
}
