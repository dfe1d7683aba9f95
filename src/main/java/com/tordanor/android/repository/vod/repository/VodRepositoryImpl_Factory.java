/*
 * Supplies VodRepositoryImpl objects to Dagger from four providers: network and database data
 * sources, shared preferences and a carousel repository. Providers are only stored at
 * construction. Each get() resolves all four and hands them to newInstance, so every call yields a
 * new repository.
 */
package com.tordanor.android.repository.vod.repository;

import com.tordanor.android.repository.carousels.repository.CarouselsRepositoryImpl;
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet;
import com.tordanor.android.repository.vod.data_source.VodDbDataSource;
import com.tordanor.android.repository.vod.data_source.VodNetDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VodRepositoryImpl_Factory implements Factory<VodRepositoryImpl> {
  private final Provider<VodNetDataSource> netDataSourceProvider;

  private final Provider<VodDbDataSource> dbDataSourceProvider;

  private final Provider<SharedPreferencesGet> sharedPreferencesProvider;

  /**
   * This provider's value becomes the carouselsRepository argument of newInstance; its type is the
   * concrete CarouselsRepositoryImpl, so the binding must yield that class or a subclass.
   */
  private final Provider<CarouselsRepositoryImpl> featuredCarouselsRepositoryImplProvider;

  public VodRepositoryImpl_Factory(Provider<VodNetDataSource> netDataSourceProvider,
      Provider<VodDbDataSource> dbDataSourceProvider,
      Provider<SharedPreferencesGet> sharedPreferencesProvider,
      Provider<CarouselsRepositoryImpl> featuredCarouselsRepositoryImplProvider) {
    this.netDataSourceProvider = netDataSourceProvider;
    this.dbDataSourceProvider = dbDataSourceProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.featuredCarouselsRepositoryImplProvider = featuredCarouselsRepositoryImplProvider;
  }

  @Override
  public VodRepositoryImpl get() {
    // Evaluated left to right, the network source is resolved before the database source, then
    // preferences, then carousels; an exception from one leaves the rest unresolved and creates no
    // repository.
    return newInstance(netDataSourceProvider.get(), dbDataSourceProvider.get(), sharedPreferencesProvider.get(), featuredCarouselsRepositoryImplProvider.get());
  }

  public static VodRepositoryImpl_Factory create(
      Provider<VodNetDataSource> netDataSourceProvider,
      Provider<VodDbDataSource> dbDataSourceProvider,
      Provider<SharedPreferencesGet> sharedPreferencesProvider,
      Provider<CarouselsRepositoryImpl> featuredCarouselsRepositoryImplProvider) {
    return new VodRepositoryImpl_Factory(netDataSourceProvider, dbDataSourceProvider, sharedPreferencesProvider, featuredCarouselsRepositoryImplProvider);
  }

  /**
   * The database source arrives as dataSource and the preferences as preferences; get() relies on
   * this method alone to build the object, so the order must stay aligned with the
   * VodRepositoryImpl constructor.
   */
  public static VodRepositoryImpl newInstance(VodNetDataSource netDataSource,
      VodDbDataSource dataSource, SharedPreferencesGet preferences,
      CarouselsRepositoryImpl carouselsRepository) {
    return new VodRepositoryImpl(netDataSource, dataSource, preferences, carouselsRepository);
  }
}
