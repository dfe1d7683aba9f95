/*
 * Supplies TVRepositoryImpl objects to Dagger from six providers, one per constructor argument.
 * The constructor and create only keep the providers. On each call, get() resolves all six and
 * passes them to newInstance, which alone calls the repository constructor, so each get() returns
 * a new repository.
 */
package com.tordanor.android.repository;

import com.tordanor.android.catchup_core.CatchupRepository;
import com.tordanor.android.epg_core.EpgRepository;
import com.tordanor.android.library_core.LibraryRepository;
import com.tordanor.android.repository.carousels.repository.CarouselsRepositoryImpl;
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet;
import com.tordanor.android.repository.tv.repository.LiveRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TVRepositoryImpl_Factory implements Factory<TVRepositoryImpl> {
  private final Provider<LiveRepository> liveRepositoryProvider;

  private final Provider<EpgRepository> epgRepositoryImplProvider;

  private final Provider<CatchupRepository> catchupRepositoryProvider;

  private final Provider<LibraryRepository> libraryRepositoryProvider;

  private final Provider<SharedPreferencesGet> sharedPreferencesProvider;

  /**
   * Typed as the concrete CarouselsRepositoryImpl, so the binding behind it must yield that class
   * or a subclass.
   */
  private final Provider<CarouselsRepositoryImpl> carouselsRepositoryImplProvider;

  public TVRepositoryImpl_Factory(
      Provider<LiveRepository> liveRepositoryProvider,
      Provider<EpgRepository> epgRepositoryImplProvider,
      Provider<CatchupRepository> catchupRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<SharedPreferencesGet> sharedPreferencesProvider,
      Provider<CarouselsRepositoryImpl> carouselsRepositoryImplProvider) {
    // Providers are stored without being called, so building the factory resolves none of the
    // repositories, and a null provider only fails later, inside get().
    this.liveRepositoryProvider = liveRepositoryProvider;
    this.epgRepositoryImplProvider = epgRepositoryImplProvider;
    this.catchupRepositoryProvider = catchupRepositoryProvider;
    this.libraryRepositoryProvider = libraryRepositoryProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.carouselsRepositoryImplProvider = carouselsRepositoryImplProvider;
  }

  @Override
  public TVRepositoryImpl get() {
    // Providers are asked left to right in field order, liveRepositoryProvider first; an exception
    // from any of them stops the rest, and no repository is created.
    return newInstance(liveRepositoryProvider.get(), epgRepositoryImplProvider.get(), catchupRepositoryProvider.get(), libraryRepositoryProvider.get(), sharedPreferencesProvider.get(), carouselsRepositoryImplProvider.get());
  }

  /**
   * Static equivalent of the public constructor, taking the six providers in the same order.
   */
  public static TVRepositoryImpl_Factory create(
      Provider<LiveRepository> liveRepositoryProvider,
      Provider<EpgRepository> epgRepositoryImplProvider,
      Provider<CatchupRepository> catchupRepositoryProvider,
      Provider<LibraryRepository> libraryRepositoryProvider,
      Provider<SharedPreferencesGet> sharedPreferencesProvider,
      Provider<CarouselsRepositoryImpl> carouselsRepositoryImplProvider) {
    return new TVRepositoryImpl_Factory(liveRepositoryProvider, epgRepositoryImplProvider, catchupRepositoryProvider, libraryRepositoryProvider, sharedPreferencesProvider, carouselsRepositoryImplProvider);
  }

  /**
   * Lets callers build a repository from values they already hold; the value from
   * sharedPreferencesProvider arrives here as settings, and the parameter order mirrors the
   * TVRepositoryImpl constructor.
   */
  public static TVRepositoryImpl newInstance(LiveRepository liveRepositoryImpl,
      EpgRepository epgRepositoryImpl, CatchupRepository catchupRepository,
      LibraryRepository libraryRepository, SharedPreferencesGet settings,
      CarouselsRepositoryImpl carouselsRepository) {
    return new TVRepositoryImpl(liveRepositoryImpl, epgRepositoryImpl, catchupRepository, libraryRepository, settings, carouselsRepository);
  }
}
