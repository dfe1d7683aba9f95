/*
 * Builds MobileMainFrameViewModel objects for Dagger from ten providers: the main frame presenter
 * and the presenters for live TV, movies, catch-up, library, EPG, TV shows, VOD, login and the
 * main screen. The constructor only stores the providers. get() reads all ten at call time and
 * passes them by position to the view model constructor. The static create and newInstance methods
 * give the same provider-based and direct routes.
 */
package com.tordanor.android.ui_mobile;

import com.tordanor.android.base_ui.main_frame.MainFramePresenter;
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI;
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl;
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI;
import com.tordanor.android.login_ui.presenter.LoginPresenter;
import com.tordanor.android.mainscreen_ui.presenter.MainScreenPresenterUI;
import com.tordanor.android.tv_ui.presenter.LivePresenterUI;
import com.tordanor.android.vod_ui.presenter.VodPresenterUi;
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI;
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileMainFrameViewModel_Factory implements Factory<MobileMainFrameViewModel> {
  /**
   * Kept as a provider rather than a value, so each get() call fetches the main frame presenter at
   * that moment.
   */
  private final Provider<MainFramePresenter> mainFramePresenterProvider;

  private final Provider<LivePresenterUI> livePresenterProvider;

  private final Provider<MoviesPresenterUI> moviesPresenterProvider;

  private final Provider<CatchupPresenterUI> catchupPresenterUIProvider;

  private final Provider<LibraryPresenterUI> libraryPresenterUIProvider;

  /**
   * Typed to EpgPresenterImpl, so the binding must supply that class or a subclass of it.
   */
  private final Provider<EpgPresenterImpl> epgPresenterProvider;

  private final Provider<TvShowPresenterUI> tvShowPresenterProvider;

  private final Provider<VodPresenterUi> vodPresenterUiProvider;

  private final Provider<LoginPresenter> loginPresenterProvider;

  private final Provider<MainScreenPresenterUI> mainScreenPresenterUIProvider;

  /**
   * The ten parameters keep one order across the constructor, create and newInstance, and the view
   * model constructor uses that same order. Any added presenter must go in at the same position in
   * all four places.
   */
  public MobileMainFrameViewModel_Factory(
      Provider<MainFramePresenter> mainFramePresenterProvider,
      Provider<LivePresenterUI> livePresenterProvider,
      Provider<MoviesPresenterUI> moviesPresenterProvider,
      Provider<CatchupPresenterUI> catchupPresenterUIProvider,
      Provider<LibraryPresenterUI> libraryPresenterUIProvider,
      Provider<EpgPresenterImpl> epgPresenterProvider,
      Provider<TvShowPresenterUI> tvShowPresenterProvider,
      Provider<VodPresenterUi> vodPresenterUiProvider,
      Provider<LoginPresenter> loginPresenterProvider,
      Provider<MainScreenPresenterUI> mainScreenPresenterUIProvider) {
    this.mainFramePresenterProvider = mainFramePresenterProvider;
    this.livePresenterProvider = livePresenterProvider;
    this.moviesPresenterProvider = moviesPresenterProvider;
    this.catchupPresenterUIProvider = catchupPresenterUIProvider;
    this.libraryPresenterUIProvider = libraryPresenterUIProvider;
    this.epgPresenterProvider = epgPresenterProvider;
    this.tvShowPresenterProvider = tvShowPresenterProvider;
    this.vodPresenterUiProvider = vodPresenterUiProvider;
    this.loginPresenterProvider = loginPresenterProvider;
    this.mainScreenPresenterUIProvider = mainScreenPresenterUIProvider;
  }

  @Override
  public MobileMainFrameViewModel get() {
    // Each call reads every provider once and constructs a new view model, and nothing is cached
    // here. Whether presenters are shared between view models depends on how each provider is
    // bound. If any provider throws, the call fails before the view model is built.
    return new MobileMainFrameViewModel(mainFramePresenterProvider.get(), livePresenterProvider.get(), moviesPresenterProvider.get(), catchupPresenterUIProvider.get(), libraryPresenterUIProvider.get(), epgPresenterProvider.get(), tvShowPresenterProvider.get(), vodPresenterUiProvider.get(), loginPresenterProvider.get(), mainScreenPresenterUIProvider.get());
  }

  public static MobileMainFrameViewModel_Factory create(
      Provider<MainFramePresenter> mainFramePresenterProvider,
      Provider<LivePresenterUI> livePresenterProvider,
      Provider<MoviesPresenterUI> moviesPresenterProvider,
      Provider<CatchupPresenterUI> catchupPresenterUIProvider,
      Provider<LibraryPresenterUI> libraryPresenterUIProvider,
      Provider<EpgPresenterImpl> epgPresenterProvider,
      Provider<TvShowPresenterUI> tvShowPresenterProvider,
      Provider<VodPresenterUi> vodPresenterUiProvider,
      Provider<LoginPresenter> loginPresenterProvider,
      Provider<MainScreenPresenterUI> mainScreenPresenterUIProvider) {
    // Only wraps the providers; none is read until get().
    return new MobileMainFrameViewModel_Factory(mainFramePresenterProvider, livePresenterProvider, moviesPresenterProvider, catchupPresenterUIProvider, libraryPresenterUIProvider, epgPresenterProvider, tvShowPresenterProvider, vodPresenterUiProvider, loginPresenterProvider, mainScreenPresenterUIProvider);
  }

  public static MobileMainFrameViewModel newInstance(
      MainFramePresenter mainFramePresenter,
      LivePresenterUI livePresenter,
      MoviesPresenterUI moviesPresenter,
      CatchupPresenterUI catchupPresenter,
      LibraryPresenterUI libraryPresenter,
      EpgPresenterImpl epgPresenter,
      TvShowPresenterUI tvShowPresenter,
      VodPresenterUi vodPresenterUi,
      LoginPresenter loginPresenter,
      MainScreenPresenterUI mainScreenPresenterUI) {
    // Builds the view model from presenter objects the caller already holds, without touching any
    // provider, so a caller can supply its own presenters directly.
    return new MobileMainFrameViewModel(mainFramePresenter, livePresenter, moviesPresenter, catchupPresenter, libraryPresenter, epgPresenter, tvShowPresenter, vodPresenterUi, loginPresenter, mainScreenPresenterUI);
  }
}
