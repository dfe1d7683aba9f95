/*
 * Supplies MainScreenRepositoryImpl objects to Dagger from four providers: TV, VOD, carousel and
 * main-frame repositories. The constructor and create only keep the providers. Each get() resolves
 * all four and passes them to newInstance, which builds a new repository per call.
 */
package com.tordanor.android.repository.main_screen;

import com.tordanor.android.base_core.domain.main_frame.MainFrameRepository;
import com.tordanor.android.base_core.domain.tv_core.TVRepository;
import com.tordanor.android.repository.carousels.repository.CarouselsRepositoryImpl;
import com.tordanor.android.vod_core.VodRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainScreenRepositoryImpl_Factory implements Factory<MainScreenRepositoryImpl> {
  private final Provider<TVRepository> tvRepositoryProvider;

  private final Provider<VodRepository> vodRepositoryProvider;

  /**
   * Typed as the concrete CarouselsRepositoryImpl, so the binding behind it must yield that class
   * or a subclass.
   */
  private final Provider<CarouselsRepositoryImpl> carouselsRepositoryImplProvider;

  private final Provider<MainFrameRepository> mainFrameRepositoryProvider;

  public MainScreenRepositoryImpl_Factory(
      Provider<TVRepository> tvRepositoryProvider,
      Provider<VodRepository> vodRepositoryProvider,
      Provider<CarouselsRepositoryImpl> carouselsRepositoryImplProvider,
      Provider<MainFrameRepository> mainFrameRepositoryProvider) {
    this.tvRepositoryProvider = tvRepositoryProvider;
    this.vodRepositoryProvider = vodRepositoryProvider;
    this.carouselsRepositoryImplProvider = carouselsRepositoryImplProvider;
    this.mainFrameRepositoryProvider = mainFrameRepositoryProvider;
  }

  @Override
  public MainScreenRepositoryImpl get() {
    // Providers are called left to right in field order, tvRepositoryProvider first; if any
    // throws, the remaining ones are skipped and no repository is built.
    return newInstance(tvRepositoryProvider.get(), vodRepositoryProvider.get(), carouselsRepositoryImplProvider.get(), mainFrameRepositoryProvider.get());
  }

  public static MainScreenRepositoryImpl_Factory create(
      Provider<TVRepository> tvRepositoryProvider,
      Provider<VodRepository> vodRepositoryProvider,
      Provider<CarouselsRepositoryImpl> carouselsRepositoryImplProvider,
      Provider<MainFrameRepository> mainFrameRepositoryProvider) {
    return new MainScreenRepositoryImpl_Factory(tvRepositoryProvider, vodRepositoryProvider, carouselsRepositoryImplProvider, mainFrameRepositoryProvider);
  }

  /**
   * Builds directly from resolved values; get() delegates here, so the argument order, which
   * mirrors the MainScreenRepositoryImpl constructor, is kept in one place.
   */
  public static MainScreenRepositoryImpl newInstance(TVRepository tvRepository,
      VodRepository vodRepository, CarouselsRepositoryImpl carouselsRepository,
      MainFrameRepository mainFrameRepository) {
    return new MainScreenRepositoryImpl(tvRepository, vodRepository, carouselsRepository, mainFrameRepository);
  }
}
