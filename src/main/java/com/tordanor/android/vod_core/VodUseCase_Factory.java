/*
 * Supplies VodUseCase instances: get() resolves one VodRepository from its provider and hands it
 * to newInstance(), which calls the VodUseCase constructor.
 */
package com.tordanor.android.vod_core;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VodUseCase_Factory implements Factory<VodUseCase> {
  private final Provider<VodRepository> vodRepositoryProvider;

  public VodUseCase_Factory(Provider<VodRepository> vodRepositoryProvider) {
    this.vodRepositoryProvider = vodRepositoryProvider;
  }

  @Override
  public VodUseCase get() {
    // The repository is requested on every call; this factory does not cache it.
    return newInstance(vodRepositoryProvider.get());
  }

  public static VodUseCase_Factory create(Provider<VodRepository> vodRepositoryProvider) {
    return new VodUseCase_Factory(vodRepositoryProvider);
  }

  public static VodUseCase newInstance(VodRepository vodRepository) {
    return new VodUseCase(vodRepository);
  }
}
