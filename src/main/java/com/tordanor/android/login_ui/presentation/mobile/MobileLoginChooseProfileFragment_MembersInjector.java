/*
 * Gives a MobileLoginChooseProfileFragment its ViewModelProvider.Factory during Dagger member
 * injection. The constructor or create stores the provider, and injectMembers fetches a factory
 * and passes it to MobileBaseFragment_MembersInjector.injectViewModelFactory.
 */
package com.tordanor.android.login_ui.presentation.mobile;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MobileLoginChooseProfileFragment_MembersInjector implements MembersInjector<MobileLoginChooseProfileFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public MobileLoginChooseProfileFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MobileLoginChooseProfileFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MobileLoginChooseProfileFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MobileLoginChooseProfileFragment instance) {
    // The provider is asked on every call, so each fragment instance receives whatever it returns
    // at injection time.
    MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }
}
