/*
 * Supplies MainScreenPresenterImpl objects to Dagger from seven providers, one for each presenter
 * constructor argument. The constructor and create only store the providers. Nothing is resolved
 * until get(), which asks every provider for a value and hands the seven results to newInstance,
 * the one place the presenter is constructed, so every get() call builds a new presenter.
 */
package com.tordanor.android.mainscreen_ui.presenter;

import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.catchup_core.CatchupUseCase;
import com.tordanor.android.library_core.LibraryUseCase;
import com.tordanor.android.mainscreen_core.MainScreenUseCase;
import com.tordanor.android.tv_core.TvUseCase;
import com.tordanor.android.vod_core.movies.MoviesUseCase;
import com.tordanor.android.vod_core.tv_show.TvShowUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainScreenPresenterImpl_Factory implements Factory<MainScreenPresenterImpl> {
  /**
   * Provider fields are final and read only by get(), so the factory keeps no other state and one
   * instance can serve any number of get() calls.
   */
  private final Provider<MainScreenUseCase> mainScreenUseCaseProvider;

  private final Provider<MoviesUseCase> moviesUseCaseProvider;

  private final Provider<TvShowUseCase> tvShowUseCaseProvider;

  private final Provider<TvUseCase> tvUseCaseProvider;

  private final Provider<CatchupUseCase> catchupUseCaseProvider;

  private final Provider<LibraryUseCase> libraryUseCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  public MainScreenPresenterImpl_Factory(
      Provider<MainScreenUseCase> mainScreenUseCaseProvider,
      Provider<MoviesUseCase> moviesUseCaseProvider,
      Provider<TvShowUseCase> tvShowUseCaseProvider,
      Provider<TvUseCase> tvUseCaseProvider,
      Provider<CatchupUseCase> catchupUseCaseProvider,
      Provider<LibraryUseCase> libraryUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider) {
    // There is no null check here, so a null provider fails with a NullPointerException only once
    // get() calls it.
    this.mainScreenUseCaseProvider = mainScreenUseCaseProvider;
    this.moviesUseCaseProvider = moviesUseCaseProvider;
    this.tvShowUseCaseProvider = tvShowUseCaseProvider;
    this.tvUseCaseProvider = tvUseCaseProvider;
    this.catchupUseCaseProvider = catchupUseCaseProvider;
    this.libraryUseCaseProvider = libraryUseCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
  }

  @Override
  public MainScreenPresenterImpl get() {
    // Arguments evaluate left to right, so the providers are asked in field order,
    // mainScreenUseCaseProvider first and errorProcessingProvider last; if one throws, the later
    // ones are not called and no presenter is built.
    return newInstance(mainScreenUseCaseProvider.get(), moviesUseCaseProvider.get(), tvShowUseCaseProvider.get(), tvUseCaseProvider.get(), catchupUseCaseProvider.get(), libraryUseCaseProvider.get(), errorProcessingProvider.get());
  }

  public static MainScreenPresenterImpl_Factory create(
      Provider<MainScreenUseCase> mainScreenUseCaseProvider,
      Provider<MoviesUseCase> moviesUseCaseProvider,
      Provider<TvShowUseCase> tvShowUseCaseProvider,
      Provider<TvUseCase> tvUseCaseProvider,
      Provider<CatchupUseCase> catchupUseCaseProvider,
      Provider<LibraryUseCase> libraryUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider) {
    return new MainScreenPresenterImpl_Factory(mainScreenUseCaseProvider, moviesUseCaseProvider, tvShowUseCaseProvider, tvUseCaseProvider, catchupUseCaseProvider, libraryUseCaseProvider, errorProcessingProvider);
  }

  /**
   * Takes already-resolved values, so a presenter can be built without any providers; get() goes
   * through here too, so both paths construct it the same way.
   */
  public static MainScreenPresenterImpl newInstance(MainScreenUseCase msuc, MoviesUseCase muc,
      TvShowUseCase tsuc, TvUseCase tuc, CatchupUseCase cuc, LibraryUseCase luc,
      ErrorProcessing errorProcessing) {
    return new MainScreenPresenterImpl(msuc, muc, tsuc, tuc, cuc, luc, errorProcessing);
  }
}
