/*
 * Supplies MoviesPresenterImpl instances. get() resolves a MoviesUseCase, an ErrorProcessing and a
 * VodUseCase from the stored providers, in that order. It passes them to newInstance(), which
 * calls the presenter constructor.
 */
package com.tordanor.android.vod_ui.presenter.movies;

import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.vod_core.VodUseCase;
import com.tordanor.android.vod_core.movies.MoviesUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MoviesPresenterImpl_Factory implements Factory<MoviesPresenterImpl> {
  private final Provider<MoviesUseCase> useCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  /**
   * Gives the movies presenter the general VOD use case as well as its own movie-specific one,
   * through a separate provider.
   */
  private final Provider<VodUseCase> vodUseCaseProvider;

  public MoviesPresenterImpl_Factory(Provider<MoviesUseCase> useCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider, Provider<VodUseCase> vodUseCaseProvider) {
    this.useCaseProvider = useCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
    this.vodUseCaseProvider = vodUseCaseProvider;
  }

  @Override
  public MoviesPresenterImpl get() {
    // Argument order must match newInstance(): movie use case, then error handler, then VOD use
    // case. All three types differ, so a mismatch would not compile.
    return newInstance(useCaseProvider.get(), errorProcessingProvider.get(), vodUseCaseProvider.get());
  }

  public static MoviesPresenterImpl_Factory create(Provider<MoviesUseCase> useCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider,
      Provider<VodUseCase> vodUseCaseProvider) {
    return new MoviesPresenterImpl_Factory(useCaseProvider, errorProcessingProvider, vodUseCaseProvider);
  }

  /**
   * Builds the presenter from already-resolved values; get() delegates here so both paths
   * construct it the same way.
   */
  public static MoviesPresenterImpl newInstance(MoviesUseCase moviesUseCase,
      ErrorProcessing errorProcessing, VodUseCase vodUseCase) {
    return new MoviesPresenterImpl(moviesUseCase, errorProcessing, vodUseCase);
  }
}
