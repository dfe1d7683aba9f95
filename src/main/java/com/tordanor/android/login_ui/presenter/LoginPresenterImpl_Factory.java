/*
 * Builds LoginPresenterImpl objects for Dagger from five providers: the login use case, error
 * processing, a push provider, a fingerprint manager and a UDP manager. get() pulls one value from
 * each provider, in the same order as the fields, and passes them to the presenter constructor by
 * position. newInstance does the same with values the caller already has, and create wraps the
 * five providers in a new factory.
 */
package com.tordanor.android.login_ui.presenter;

import com.tordanor.android.base_core.domain.finger_print.FingerPrintManager;
import com.tordanor.android.base_core.domain.push.PushProvider;
import com.tordanor.android.base_core.domain.udp.UdpManager;
import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.login_core.LoginUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginPresenterImpl_Factory implements Factory<LoginPresenterImpl> {
  private final Provider<LoginUseCase> loginUseCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  /**
   * Unlike the other fields, the name lacks a Provider suffix because the injected type is itself
   * PushProvider; this field is the Dagger provider of that type.
   */
  private final Provider<PushProvider> pushProvider;

  private final Provider<FingerPrintManager> fingerPrintManagerProvider;

  private final Provider<UdpManager> udpManagerProvider;

  public LoginPresenterImpl_Factory(Provider<LoginUseCase> loginUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider, Provider<PushProvider> pushProvider,
      Provider<FingerPrintManager> fingerPrintManagerProvider,
      Provider<UdpManager> udpManagerProvider) {
    this.loginUseCaseProvider = loginUseCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
    this.pushProvider = pushProvider;
    this.fingerPrintManagerProvider = fingerPrintManagerProvider;
    this.udpManagerProvider = udpManagerProvider;
  }

  @Override
  public LoginPresenterImpl get() {
    // Every call creates a fresh presenter and calls get() on all five providers, so whether the
    // fingerprint or UDP manager is shared depends on those providers' scopes.
    return new LoginPresenterImpl(loginUseCaseProvider.get(), errorProcessingProvider.get(), pushProvider.get(), fingerPrintManagerProvider.get(), udpManagerProvider.get());
  }

  public static LoginPresenterImpl_Factory create(Provider<LoginUseCase> loginUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider, Provider<PushProvider> pushProvider,
      Provider<FingerPrintManager> fingerPrintManagerProvider,
      Provider<UdpManager> udpManagerProvider) {
    return new LoginPresenterImpl_Factory(loginUseCaseProvider, errorProcessingProvider, pushProvider, fingerPrintManagerProvider, udpManagerProvider);
  }

  /**
   * Parameter order must match the constructor; it is the same order that get() uses.
   */
  public static LoginPresenterImpl newInstance(LoginUseCase loginUseCase,
      ErrorProcessing errorProcessing, PushProvider pushProvider,
      FingerPrintManager fingerPrintManager, UdpManager udpManager) {
    return new LoginPresenterImpl(loginUseCase, errorProcessing, pushProvider, fingerPrintManager, udpManager);
  }
}
