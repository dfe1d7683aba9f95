/*
 * Fills in the injectable members of an existing MobileLibraryPlayerFragment. Its only dependency
 * is a ViewModelProvider.Factory, which is set through the same mobile base fragment helper that
 * the library fragment injector uses.
 */
package com.tordanor.android.library_ui.presentation.mobile;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MobileLibraryPlayerFragment_MembersInjector implements MembersInjector<MobileLibraryPlayerFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public MobileLibraryPlayerFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MobileLibraryPlayerFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MobileLibraryPlayerFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MobileLibraryPlayerFragment instance) {
    // The factory is taken from the provider at injection time, not when this injector is built. A
    // provider that creates new objects therefore gives each injected fragment its own factory.
    MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }
}
