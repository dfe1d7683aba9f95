/*
 * Injects a ViewModelProvider.Factory into a StbLibraryPlayerFragment during Dagger member
 * injection. The constructor or create keeps the provider, and injectMembers takes a factory from
 * it and hands it to StbBaseFragment_MembersInjector.injectViewModelFactory.
 */
package com.tordanor.android.library_ui.presentation.stb.player;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.stb.base_controls.StbBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StbLibraryPlayerFragment_MembersInjector implements MembersInjector<StbLibraryPlayerFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public StbLibraryPlayerFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<StbLibraryPlayerFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new StbLibraryPlayerFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(StbLibraryPlayerFragment instance) {
    // The provider is queried on every injection, not at construction, so how many fragments share
    // one factory depends on that provider's scope.
    StbBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }
}
