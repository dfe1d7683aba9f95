/*
 * Constructs StbMainViewModel objects for Dagger from three held providers: the movies presenter,
 * the main screen presenter and the SystemProvider. get() takes one value from each provider, in
 * that order, and passes them to the view model constructor; newInstance does the same with ready
 * values. create is a static shortcut for the constructor.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb;

import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.mainscreen_ui.presenter.MainScreenPresenterUI;
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StbMainViewModel_Factory implements Factory<StbMainViewModel> {
  private final Provider<MoviesPresenterUI> moviesPresenterProvider;

  /**
   * Typed to the MainScreenPresenterUI interface, so whichever implementation the Dagger graph
   * binds to it is what the view model receives.
   */
  private final Provider<MainScreenPresenterUI> mainScreenPresenterProvider;

  private final Provider<SystemProvider> systemProvider;

  public StbMainViewModel_Factory(Provider<MoviesPresenterUI> moviesPresenterProvider,
      Provider<MainScreenPresenterUI> mainScreenPresenterProvider,
      Provider<SystemProvider> systemProvider) {
    this.moviesPresenterProvider = moviesPresenterProvider;
    this.mainScreenPresenterProvider = mainScreenPresenterProvider;
    this.systemProvider = systemProvider;
  }

  @Override
  public StbMainViewModel get() {
    // Every call builds a new view model and queries all three providers, so presenter sharing
    // between view models depends on the providers' scopes.
    return new StbMainViewModel(moviesPresenterProvider.get(), mainScreenPresenterProvider.get(), systemProvider.get());
  }

  public static StbMainViewModel_Factory create(
      Provider<MoviesPresenterUI> moviesPresenterProvider,
      Provider<MainScreenPresenterUI> mainScreenPresenterProvider,
      Provider<SystemProvider> systemProvider) {
    return new StbMainViewModel_Factory(moviesPresenterProvider, mainScreenPresenterProvider, systemProvider);
  }

  /**
   * Bypasses the providers; the order is movies presenter, main screen presenter, then system
   * provider, the same order that get() uses.
   */
  public static StbMainViewModel newInstance(MoviesPresenterUI moviesPresenter,
      MainScreenPresenterUI mainScreenPresenter, SystemProvider systemProvider) {
    return new StbMainViewModel(moviesPresenter, mainScreenPresenter, systemProvider);
  }
}
