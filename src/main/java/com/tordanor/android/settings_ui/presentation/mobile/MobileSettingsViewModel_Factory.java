/*
 * Creates MobileSettingsViewModel instances for Dagger by reading the single SettingsPresenter
 * provider on each get() call and passing its value to the view model constructor.
 */
package com.tordanor.android.settings_ui.presentation.mobile;

import com.tordanor.android.settings_ui.presenter.di.SettingsPresenter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileSettingsViewModel_Factory implements Factory<MobileSettingsViewModel> {
  private final Provider<SettingsPresenter> presenterProvider;

  public MobileSettingsViewModel_Factory(Provider<SettingsPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public MobileSettingsViewModel get() {
    return new MobileSettingsViewModel(presenterProvider.get());
  }

  public static MobileSettingsViewModel_Factory create(
      Provider<SettingsPresenter> presenterProvider) {
    return new MobileSettingsViewModel_Factory(presenterProvider);
  }

  /**
   * Builds the view model from a presenter the caller already holds, with no provider involved.
   */
  public static MobileSettingsViewModel newInstance(SettingsPresenter presenter) {
    return new MobileSettingsViewModel(presenter);
  }
}
