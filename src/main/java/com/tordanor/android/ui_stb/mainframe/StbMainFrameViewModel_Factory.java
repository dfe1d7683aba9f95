/*
 * Builds StbMainFrameViewModel instances for the injection framework. The constructor or create()
 * stores ten providers. Each get() call pulls one value from every provider and passes them, in a
 * fixed order, to newInstance(), which calls the view model's constructor. Apart from the
 * providers themselves, the factory keeps no state between calls. Whether two view models share a
 * presenter therefore depends only on what each provider returns.
 */
package com.tordanor.android.ui_stb.mainframe;

import com.tordanor.android.base_core.domain.finger_print.FingerPrintManager;
import com.tordanor.android.base_ui.main_frame.MainFramePresenter;
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI;
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl;
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI;
import com.tordanor.android.login_ui.presenter.LoginPresenter;
import com.tordanor.android.mainscreen_ui.presenter.MainScreenPresenterUI;
import com.tordanor.android.tv_ui.presenter.LivePresenterUI;
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI;
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StbMainFrameViewModel_Factory implements Factory<StbMainFrameViewModel> {
  /**
   * Each field holds a provider rather than its value, so nothing is resolved until get() runs,
   * and each field feeds exactly one constructor argument.
   */
  private final Provider<MainFramePresenter> mainFramePresenterProvider;

  private final Provider<LivePresenterUI> livePresenterProvider;

  private final Provider<MoviesPresenterUI> moviesPresenterProvider;

  private final Provider<CatchupPresenterUI> catchupPresenterUIProvider;

  private final Provider<LibraryPresenterUI> libraryPresenterUIProvider;

  private final Provider<EpgPresenterImpl> epgPresenterProvider;

  private final Provider<TvShowPresenterUI> tvShowPresenterProvider;

  private final Provider<LoginPresenter> loginPresenterProvider;

  private final Provider<MainScreenPresenterUI> mainScreenPresenterUIProvider;

  private final Provider<FingerPrintManager> fingerPrintManagerProvider;

  /**
   * Only stores the providers, without calling or null-checking them. A null provider fails later,
   * inside get(), with a NullPointerException.
   */
  public StbMainFrameViewModel_Factory(Provider<MainFramePresenter> mainFramePresenterProvider,
      Provider<LivePresenterUI> livePresenterProvider,
      Provider<MoviesPresenterUI> moviesPresenterProvider,
      Provider<CatchupPresenterUI> catchupPresenterUIProvider,
      Provider<LibraryPresenterUI> libraryPresenterUIProvider,
      Provider<EpgPresenterImpl> epgPresenterProvider,
      Provider<TvShowPresenterUI> tvShowPresenterProvider,
      Provider<LoginPresenter> loginPresenterProvider,
      Provider<MainScreenPresenterUI> mainScreenPresenterUIProvider,
      Provider<FingerPrintManager> fingerPrintManagerProvider) {
    this.mainFramePresenterProvider = mainFramePresenterProvider;
    this.livePresenterProvider = livePresenterProvider;
    this.moviesPresenterProvider = moviesPresenterProvider;
    this.catchupPresenterUIProvider = catchupPresenterUIProvider;
    this.libraryPresenterUIProvider = libraryPresenterUIProvider;
    this.epgPresenterProvider = epgPresenterProvider;
    this.tvShowPresenterProvider = tvShowPresenterProvider;
    this.loginPresenterProvider = loginPresenterProvider;
    this.mainScreenPresenterUIProvider = mainScreenPresenterUIProvider;
    this.fingerPrintManagerProvider = fingerPrintManagerProvider;
  }

  @Override
  public StbMainFrameViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried in declaration order,
    // main frame presenter first and fingerprint manager last. If one throws, the later ones are
    // never asked and no view model is built.
    return newInstance(mainFramePresenterProvider.get(), livePresenterProvider.get(), moviesPresenterProvider.get(), catchupPresenterUIProvider.get(), libraryPresenterUIProvider.get(), epgPresenterProvider.get(), tvShowPresenterProvider.get(), loginPresenterProvider.get(), mainScreenPresenterUIProvider.get(), fingerPrintManagerProvider.get());
  }

  /**
   * Static counterpart of the constructor, with the same ten parameters in the same order. All ten
   * parameter types differ, so passing them in the wrong order fails to compile rather than wiring
   * a presenter to the wrong slot.
   */
  public static StbMainFrameViewModel_Factory create(
      Provider<MainFramePresenter> mainFramePresenterProvider,
      Provider<LivePresenterUI> livePresenterProvider,
      Provider<MoviesPresenterUI> moviesPresenterProvider,
      Provider<CatchupPresenterUI> catchupPresenterUIProvider,
      Provider<LibraryPresenterUI> libraryPresenterUIProvider,
      Provider<EpgPresenterImpl> epgPresenterProvider,
      Provider<TvShowPresenterUI> tvShowPresenterProvider,
      Provider<LoginPresenter> loginPresenterProvider,
      Provider<MainScreenPresenterUI> mainScreenPresenterUIProvider,
      Provider<FingerPrintManager> fingerPrintManagerProvider) {
    return new StbMainFrameViewModel_Factory(mainFramePresenterProvider, livePresenterProvider, moviesPresenterProvider, catchupPresenterUIProvider, libraryPresenterUIProvider, epgPresenterProvider, tvShowPresenterProvider, loginPresenterProvider, mainScreenPresenterUIProvider, fingerPrintManagerProvider);
  }

  /**
   * Builds the view model from values that are already resolved, bypassing the providers. get()
   * delegates here, so both paths construct it the same way.
   */
  public static StbMainFrameViewModel newInstance(MainFramePresenter mainFramePresenter,
      LivePresenterUI livePresenterUI, MoviesPresenterUI moviesPresenterUI,
      CatchupPresenterUI catchupPresenterUI, LibraryPresenterUI libraryPresenterUI,
      EpgPresenterImpl epgPresenterImpl, TvShowPresenterUI tvShowPresenterUI,
      LoginPresenter loginPresenter, MainScreenPresenterUI mainScreenPresenterUI,
      FingerPrintManager fingerPrintManager) {
    return new StbMainFrameViewModel(mainFramePresenter, livePresenterUI, moviesPresenterUI, catchupPresenterUI, libraryPresenterUI, epgPresenterImpl, tvShowPresenterUI, loginPresenter, mainScreenPresenterUI, fingerPrintManager);
  }
}
