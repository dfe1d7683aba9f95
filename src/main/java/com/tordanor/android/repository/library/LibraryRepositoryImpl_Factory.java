/*
 * Supplies LibraryRepositoryImpl objects to Dagger: get() asks the single LibraryNetDataSource
 * provider for a value on every call and passes it to newInstance, which builds a new repository
 * each time.
 */
package com.tordanor.android.repository.library;

import com.tordanor.android.repository.library.data_source.LibraryNetDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LibraryRepositoryImpl_Factory implements Factory<LibraryRepositoryImpl> {
  private final Provider<LibraryNetDataSource> dataSourceProvider;

  /**
   * The provider is only stored; it is not called until get().
   */
  public LibraryRepositoryImpl_Factory(Provider<LibraryNetDataSource> dataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public LibraryRepositoryImpl get() {
    return newInstance(dataSourceProvider.get());
  }

  public static LibraryRepositoryImpl_Factory create(
      Provider<LibraryNetDataSource> dataSourceProvider) {
    return new LibraryRepositoryImpl_Factory(dataSourceProvider);
  }

  public static LibraryRepositoryImpl newInstance(LibraryNetDataSource dataSource) {
    return new LibraryRepositoryImpl(dataSource);
  }
}
