/*
 * Fills in the injectable members of a MobileLibraryFragment that already exists, rather than
 * constructing one. The only value supplied is a ViewModelProvider.Factory, which is handed to the
 * mobile base fragment injector's static helper.
 */
package com.tordanor.android.library_ui.presentation.mobile;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MobileLibraryFragment_MembersInjector implements MembersInjector<MobileLibraryFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public MobileLibraryFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MobileLibraryFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MobileLibraryFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MobileLibraryFragment instance) {
    // The provider is read on every call, so injecting the same fragment twice gives it whatever
    // the provider returns each time.
    MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }
}
