/*
 * Supplies SettingsPresenterImpl objects for Dagger. The factory stores providers for the settings
 * use case, error processing and fingerprint manager. get() reads all three at call time and hands
 * them to the presenter constructor in that order. The static create and newInstance methods give
 * the same two routes without an existing factory object.
 */
package com.tordanor.android.settings_ui.presenter.di;

import com.tordanor.android.base_core.domain.finger_print.FingerPrintManager;
import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.settings_core.SettingsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsPresenterImpl_Factory implements Factory<SettingsPresenterImpl> {
  private final Provider<SettingsUseCase> useCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  private final Provider<FingerPrintManager> fingerPrintManagerProvider;

  public SettingsPresenterImpl_Factory(
      Provider<SettingsUseCase> useCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider,
      Provider<FingerPrintManager> fingerPrintManagerProvider) {
    this.useCaseProvider = useCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
    this.fingerPrintManagerProvider = fingerPrintManagerProvider;
  }

  @Override
  public SettingsPresenterImpl get() {
    // Argument order must match the SettingsPresenterImpl constructor: use case, then error
    // processing, then fingerprint manager.
    return new SettingsPresenterImpl(useCaseProvider.get(), errorProcessingProvider.get(), fingerPrintManagerProvider.get());
  }

  public static SettingsPresenterImpl_Factory create(
      Provider<SettingsUseCase> useCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider,
      Provider<FingerPrintManager> fingerPrintManagerProvider) {
    // Only stores the providers; none is read until get() runs.
    return new SettingsPresenterImpl_Factory(useCaseProvider, errorProcessingProvider, fingerPrintManagerProvider);
  }

  public static SettingsPresenterImpl newInstance(
      SettingsUseCase useCase, ErrorProcessing errorProcessing, FingerPrintManager fingerPrintManager) {
    return new SettingsPresenterImpl(useCase, errorProcessing, fingerPrintManager);
  }
}
