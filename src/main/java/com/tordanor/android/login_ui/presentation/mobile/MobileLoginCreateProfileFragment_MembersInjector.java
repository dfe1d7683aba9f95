/*
 * Gives a MobileLoginCreateProfileFragment its ViewModelProvider.Factory during Dagger member
 * injection. The constructor or create stores the provider, and injectMembers fetches a factory
 * and passes it to MobileBaseFragment_MembersInjector.injectViewModelFactory.
 */
package com.tordanor.android.login_ui.presentation.mobile;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MobileLoginCreateProfileFragment_MembersInjector implements MembersInjector<MobileLoginCreateProfileFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public MobileLoginCreateProfileFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MobileLoginCreateProfileFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MobileLoginCreateProfileFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MobileLoginCreateProfileFragment instance) {
    // The provider is asked on every call, so each fragment instance receives whatever it returns
    // at injection time.
    MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }
}
