/*
 * Fills in the injectable members of an existing StbLibraryFragment. The single
 * ViewModelProvider.Factory is passed to the set-top-box base fragment injector's helper, not the
 * mobile one used by the mobile fragment injectors.
 */
package com.tordanor.android.library_ui.presentation.stb;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.stb.base_controls.StbBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StbLibraryFragment_MembersInjector implements MembersInjector<StbLibraryFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public StbLibraryFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<StbLibraryFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new StbLibraryFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(StbLibraryFragment instance) {
    // A new factory value is requested from the provider on each injection, so nothing is cached
    // between fragments.
    StbBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }
}
