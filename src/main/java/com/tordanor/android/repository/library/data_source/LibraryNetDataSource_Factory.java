/*
 * Supplies LibraryNetDataSource objects to Dagger by taking an ApiGet from the stored provider on
 * each get() call and building a new data source around it through newInstance, which callers
 * already holding an ApiGet can also use directly.
 */
package com.tordanor.android.repository.library.data_source;

import com.tordanor.android.repository.gateways.net.ApiGet;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LibraryNetDataSource_Factory implements Factory<LibraryNetDataSource> {
  private final Provider<ApiGet> apiProvider;

  public LibraryNetDataSource_Factory(Provider<ApiGet> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public LibraryNetDataSource get() {
    return newInstance(apiProvider.get());
  }

  public static LibraryNetDataSource_Factory create(Provider<ApiGet> apiProvider) {
    return new LibraryNetDataSource_Factory(apiProvider);
  }

  public static LibraryNetDataSource newInstance(ApiGet api) {
    return new LibraryNetDataSource(api);
  }
}
