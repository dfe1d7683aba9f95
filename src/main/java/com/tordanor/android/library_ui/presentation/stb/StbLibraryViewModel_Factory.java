/*
 * Supplies StbLibraryViewModel instances built around a LibraryPresenterUI, in the same way as the
 * mobile view model factory. get() asks the provider for a presenter per call, create() wraps a
 * provider, and newInstance() accepts a presenter directly.
 */
package com.tordanor.android.library_ui.presentation.stb;

import com.tordanor.android.library_ui.presenter.LibraryPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StbLibraryViewModel_Factory implements Factory<StbLibraryViewModel> {
  private final Provider<LibraryPresenterUI> libraryPresenterProvider;

  public StbLibraryViewModel_Factory(Provider<LibraryPresenterUI> libraryPresenterProvider) {
    this.libraryPresenterProvider = libraryPresenterProvider;
  }

  @Override
  public StbLibraryViewModel get() {
    // The presenter is fetched here at call time, so the view model receives whichever presenter
    // the provider returns at that point.
    return new StbLibraryViewModel(libraryPresenterProvider.get());
  }

  public static StbLibraryViewModel_Factory create(
      Provider<LibraryPresenterUI> libraryPresenterProvider) {
    return new StbLibraryViewModel_Factory(libraryPresenterProvider);
  }

  public static StbLibraryViewModel newInstance(LibraryPresenterUI libraryPresenter) {
    return new StbLibraryViewModel(libraryPresenter);
  }
}
