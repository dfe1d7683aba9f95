/*
 * Builds LibraryPresenterImpl objects for Dagger from two held providers, one for LibraryUseCase
 * and one for ErrorProcessing. get() pulls one value from each and calls the constructor;
 * newInstance does the same with ready values, and create only wraps the providers in a new
 * factory.
 */
package com.tordanor.android.library_ui.presenter;

import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.library_core.LibraryUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LibraryPresenterImpl_Factory implements Factory<LibraryPresenterImpl> {
  private final Provider<LibraryUseCase> libUseCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  public LibraryPresenterImpl_Factory(Provider<LibraryUseCase> libUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider) {
    this.libUseCaseProvider = libUseCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
  }

  @Override
  public LibraryPresenterImpl get() {
    // Arguments follow the constructor's order, use case first and error processing second; every
    // call builds a new presenter and queries both providers again.
    return new LibraryPresenterImpl(libUseCaseProvider.get(), errorProcessingProvider.get());
  }

  public static LibraryPresenterImpl_Factory create(Provider<LibraryUseCase> libUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider) {
    return new LibraryPresenterImpl_Factory(libUseCaseProvider, errorProcessingProvider);
  }

  /**
   * Bypasses the providers, so the caller must supply both dependencies.
   */
  public static LibraryPresenterImpl newInstance(LibraryUseCase libUseCase,
      ErrorProcessing errorProcessing) {
    return new LibraryPresenterImpl(libUseCase, errorProcessing);
  }
}
