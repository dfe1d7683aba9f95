/*
 * Supplies MobileLibraryViewModel instances built around a LibraryPresenterUI. get() fetches a
 * presenter from the provider on every call and wraps it in a new view model. create() builds the
 * factory, and newInstance() takes a presenter directly.
 */
package com.tordanor.android.library_ui.presentation.mobile;

import com.tordanor.android.library_ui.presenter.LibraryPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileLibraryViewModel_Factory implements Factory<MobileLibraryViewModel> {
  private final Provider<LibraryPresenterUI> libraryPresenterProvider;

  public MobileLibraryViewModel_Factory(Provider<LibraryPresenterUI> libraryPresenterProvider) {
    this.libraryPresenterProvider = libraryPresenterProvider;
  }

  @Override
  public MobileLibraryViewModel get() {
    // Whether view models share a presenter depends only on what the provider returns; this method
    // keeps no reference of its own.
    return new MobileLibraryViewModel(libraryPresenterProvider.get());
  }

  public static MobileLibraryViewModel_Factory create(
      Provider<LibraryPresenterUI> libraryPresenterProvider) {
    return new MobileLibraryViewModel_Factory(libraryPresenterProvider);
  }

  public static MobileLibraryViewModel newInstance(LibraryPresenterUI libraryPresenter) {
    return new MobileLibraryViewModel(libraryPresenter);
  }
}
