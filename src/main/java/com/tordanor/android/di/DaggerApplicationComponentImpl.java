/*
 * Wires the application's object graph with Dagger. A Builder collects the modules and the
 * application Context, and the private constructor stores the Context and calls initialize().
 * initialize() chains Provider objects from network and database sources through repositories, use
 * cases and presenters, without building any of them yet. Providers wrapped in DoubleCheck hand
 * out one instance for the life of the component, SingleCheck ones cache without locking, and bare
 * factories get no caching from this class. Screens reach the graph by asking for a feature
 * subcomponent, then a mobile or Stb child, whose inject methods set a ViewModelFactory backed by
 * a map of view model providers.
 */
package com.tordanor.android.di;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.AppConfigImpl;
import com.tordanor.android.AppConfigImpl_Factory;
import com.tordanor.android.ApplicationTordanor;
import com.tordanor.android.ApplicationTordanor_MembersInjector;
import com.tordanor.android.apps.StbAppsFragment;
import com.tordanor.android.apps.StbAppsViewModel;
import com.tordanor.android.apps.StbAppsViewModel_Factory;
import com.tordanor.android.apps.di.StbAppsFragmentSubComponent;
import com.tordanor.android.base_core.domain.AppConfig;
import com.tordanor.android.base_core.domain.DictionaryProvider;
import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.base_core.domain.finger_print.FingerPrintManager;
import com.tordanor.android.base_core.domain.main_frame.MainFrameRepository;
import com.tordanor.android.base_core.domain.main_frame.MainFrameUseCase;
import com.tordanor.android.base_core.domain.main_frame.MainFrameUseCase_Factory;
import com.tordanor.android.base_core.domain.maintenance.MaintenanceRepository;
import com.tordanor.android.base_core.domain.push.PushProvider;
import com.tordanor.android.base_core.domain.push.PushRepository;
import com.tordanor.android.base_core.domain.tv_core.TVRepository;
import com.tordanor.android.base_core.domain.udp.UdpManager;
import com.tordanor.android.base_ui.AnnouncementsProcessing;
import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.base_ui.FingerPrintCommonEngine;
import com.tordanor.android.base_ui.GlobalTimer;
import com.tordanor.android.base_ui.main_frame.MainFramePresenter;
import com.tordanor.android.base_ui.main_frame.MainFramePresenterImpl;
import com.tordanor.android.base_ui.main_frame.MainFramePresenterImpl_Factory;
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseFragment_MembersInjector;
import com.tordanor.android.base_ui.stb.base_controls.StbBaseFragment_MembersInjector;
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactory;
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactory_Factory;
import com.tordanor.android.catchup_core.CatchupRepository;
import com.tordanor.android.catchup_core.CatchupUseCase;
import com.tordanor.android.catchup_core.CatchupUseCase_Factory;
import com.tordanor.android.catchup_ui.presentation.mobile.MobileCatchupViewModel;
import com.tordanor.android.catchup_ui.presentation.mobile.MobileCatchupViewModel_Factory;
import com.tordanor.android.catchup_ui.presentation.mobile.channels.MobileCatchupFragment;
import com.tordanor.android.catchup_ui.presentation.mobile.di.MobileCatchupFragmentSubComponent;
import com.tordanor.android.catchup_ui.presentation.mobile.play.MobileCatchupPlayFragment;
import com.tordanor.android.catchup_ui.presentation.mobile.programmes.MobileCatchupProgrammesFragment;
import com.tordanor.android.catchup_ui.presentation.stb.StbCatchupFragment;
import com.tordanor.android.catchup_ui.presentation.stb.StbCatchupViewModel;
import com.tordanor.android.catchup_ui.presentation.stb.StbCatchupViewModel_Factory;
import com.tordanor.android.catchup_ui.presentation.stb.di.StbCatchupFragmentSubComponent;
import com.tordanor.android.catchup_ui.presentation.stb.player.StbCatchupPlayerFragment;
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterImpl;
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterImpl_Factory;
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI;
import com.tordanor.android.data_db.db.catchup.CatchupDao;
import com.tordanor.android.data_db.db.catchup.CatchupDbSourceImpl;
import com.tordanor.android.data_db.db.catchup.CatchupDbSourceImpl_Factory;
import com.tordanor.android.data_db.db.drmlicense.DrmPersistentLicenseDao;
import com.tordanor.android.data_db.db.drmlicense.MediaDataSourceImpl;
import com.tordanor.android.data_db.db.drmlicense.MediaDataSourceImpl_Factory;
import com.tordanor.android.data_db.db.tv.TvDao;
import com.tordanor.android.data_db.db.tv.TvDbSourceImpl;
import com.tordanor.android.data_db.db.tv.TvDbSourceImpl_Factory;
import com.tordanor.android.data_db.db.vod.VodDao;
import com.tordanor.android.data_db.db.vod.VodDbSourceImpl;
import com.tordanor.android.data_db.db.vod.VodDbSourceImpl_Factory;
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences;
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences_Factory;
import com.tordanor.android.di.apps.AppsSubComponentImpl;
import com.tordanor.android.di.catchup.CatchupSubComponentImpl;
import com.tordanor.android.di.epg.EpgSubComponentImpl;
import com.tordanor.android.di.error.ErrorSubComponentImpl;
import com.tordanor.android.di.library.LibrarySubComponentImpl;
import com.tordanor.android.di.login.LoginSubcomponentImpl;
import com.tordanor.android.di.main.MainSubComponentImpl;
import com.tordanor.android.di.mainFrame.MainFrameSubComponentImpl;
import com.tordanor.android.di.media.MediaSubcomponentImpl;
import com.tordanor.android.di.settings.SettingsSubComponentImpl;
import com.tordanor.android.di.tv.TvSubComponentImpl;
import com.tordanor.android.di.vod.VodSubcomponentImpl;
import com.tordanor.android.epg_core.EpgRepository;
import com.tordanor.android.epg_core.EpgUseCase;
import com.tordanor.android.epg_core.EpgUseCase_Factory;
import com.tordanor.android.epg_ui.presentation.mobile.MobileEpgFragment;
import com.tordanor.android.epg_ui.presentation.mobile.MobileEpgFragment_MembersInjector;
import com.tordanor.android.epg_ui.presentation.mobile.MobileEpgViewModel;
import com.tordanor.android.epg_ui.presentation.mobile.MobileEpgViewModel_Factory;
import com.tordanor.android.epg_ui.presentation.mobile.di.MobileEpgFragmentSubComponent;
import com.tordanor.android.epg_ui.presentation.stb.StbEpgFragment;
import com.tordanor.android.epg_ui.presentation.stb.StbEpgFragment_MembersInjector;
import com.tordanor.android.epg_ui.presentation.stb.StbEpgViewModel;
import com.tordanor.android.epg_ui.presentation.stb.StbEpgViewModel_Factory;
import com.tordanor.android.epg_ui.presentation.stb.di.StbEpgFragmentSubComponent;
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl;
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl_Factory;
import com.tordanor.android.error_core.ErrorUseCase;
import com.tordanor.android.error_core.ErrorUseCase_Factory;
import com.tordanor.android.error_feature.presentation.mobile.MobileErrorFragment;
import com.tordanor.android.error_feature.presentation.mobile.MobileErrorViewModel;
import com.tordanor.android.error_feature.presentation.mobile.MobileErrorViewModel_Factory;
import com.tordanor.android.error_feature.presentation.mobile.di.MobileErrorFragmentSubcomponent;
import com.tordanor.android.error_feature.presentation.stb.StbErrorFragment;
import com.tordanor.android.error_feature.presentation.stb.StbErrorViewModel;
import com.tordanor.android.error_feature.presentation.stb.StbErrorViewModel_Factory;
import com.tordanor.android.error_feature.presentation.stb.di.StbErrorFragmentSubcomponent;
import com.tordanor.android.error_feature.presenter.ErrorPresenterImpl;
import com.tordanor.android.error_feature.presenter.ErrorPresenterImpl_Factory;
import com.tordanor.android.library_core.LibraryRepository;
import com.tordanor.android.library_core.LibraryUseCase;
import com.tordanor.android.library_core.LibraryUseCase_Factory;
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryFragment;
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryPlayerFragment;
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryViewModel;
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryViewModel_Factory;
import com.tordanor.android.library_ui.presentation.mobile.di.MobileLibraryFragmentSubComponent;
import com.tordanor.android.library_ui.presentation.stb.StbLibraryFragment;
import com.tordanor.android.library_ui.presentation.stb.StbLibraryViewModel;
import com.tordanor.android.library_ui.presentation.stb.StbLibraryViewModel_Factory;
import com.tordanor.android.library_ui.presentation.stb.di.StbLibraryFragmentSubComponent;
import com.tordanor.android.library_ui.presentation.stb.player.StbLibraryPlayerFragment;
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl;
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl_Factory;
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI;
import com.tordanor.android.login_core.LoginRepository;
import com.tordanor.android.login_core.LoginSystemProvider;
import com.tordanor.android.login_core.LoginUseCase;
import com.tordanor.android.login_core.LoginUseCase_Factory;
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginChooseProfileFragment;
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginCreateProfileFragment;
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginFragment;
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginViewModel;
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginViewModel_Factory;
import com.tordanor.android.login_ui.presentation.mobile.di.MobileLoginFragmentSubcomponent;
import com.tordanor.android.login_ui.presentation.stb.StbLoginFragment;
import com.tordanor.android.login_ui.presentation.stb.StbLoginViewModel;
import com.tordanor.android.login_ui.presentation.stb.StbLoginViewModel_Factory;
import com.tordanor.android.login_ui.presentation.stb.di.StbLoginFragmentSubcomponent;
import com.tordanor.android.login_ui.presenter.LoginPresenter;
import com.tordanor.android.login_ui.presenter.LoginPresenterImpl;
import com.tordanor.android.login_ui.presenter.LoginPresenterImpl_Factory;
import com.tordanor.android.mainscreen_core.MainScreenRepository;
import com.tordanor.android.mainscreen_core.MainScreenUseCase;
import com.tordanor.android.mainscreen_core.MainScreenUseCase_Factory;
import com.tordanor.android.mainscreen_ui.presentation.MainScreenViewModel;
import com.tordanor.android.mainscreen_ui.presentation.MainScreenViewModel_Factory;
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainFragment;
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainFragment_MembersInjector;
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainViewModel;
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainViewModel_Factory;
import com.tordanor.android.mainscreen_ui.presentation.atb.di.StbMainFragmentSubComponent;
import com.tordanor.android.mainscreen_ui.presentation.mobile.MobileMainFragment;
import com.tordanor.android.mainscreen_ui.presentation.mobile.MobileMainFragment_MembersInjector;
import com.tordanor.android.mainscreen_ui.presentation.mobile.di.MobileMainFragmentSubComponent;
import com.tordanor.android.mainscreen_ui.presenter.MainScreenPresenterImpl;
import com.tordanor.android.mainscreen_ui.presenter.MainScreenPresenterImpl_Factory;
import com.tordanor.android.mainscreen_ui.presenter.MainScreenPresenterUI;
import com.tordanor.android.repository.TVRepositoryImpl;
import com.tordanor.android.repository.TVRepositoryImpl_Factory;
import com.tordanor.android.repository.carousels.data_source.CarouselsNetDataSource;
import com.tordanor.android.repository.carousels.data_source.CarouselsNetDataSource_Factory;
import com.tordanor.android.repository.carousels.repository.CarouselsRepositoryImpl;
import com.tordanor.android.repository.carousels.repository.CarouselsRepositoryImpl_Factory;
import com.tordanor.android.repository.catchup.CatchupRepositoryImpl;
import com.tordanor.android.repository.catchup.CatchupRepositoryImpl_Factory;
import com.tordanor.android.repository.catchup.data_source.CatchupDbSource;
import com.tordanor.android.repository.catchup.data_source.CatchupInternalDataSource;
import com.tordanor.android.repository.catchup.data_source.CatchupInternalDataSource_Factory;
import com.tordanor.android.repository.catchup.data_source.CatchupNetDataSource;
import com.tordanor.android.repository.catchup.data_source.CatchupNetDataSource_Factory;
import com.tordanor.android.repository.epg.data_source.EpgInternalDataSource;
import com.tordanor.android.repository.epg.data_source.EpgInternalDataSource_Factory;
import com.tordanor.android.repository.epg.data_source.EpgNetDataSource;
import com.tordanor.android.repository.epg.data_source.EpgNetDataSource_Factory;
import com.tordanor.android.repository.epg.repository.EpgRepositoryImpl;
import com.tordanor.android.repository.epg.repository.EpgRepositoryImpl_Factory;
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet;
import com.tordanor.android.repository.gateways.net.ApiGet;
import com.tordanor.android.repository.library.LibraryRepositoryImpl;
import com.tordanor.android.repository.library.LibraryRepositoryImpl_Factory;
import com.tordanor.android.repository.library.data_source.LibraryNetDataSource;
import com.tordanor.android.repository.library.data_source.LibraryNetDataSource_Factory;
import com.tordanor.android.repository.login.data_source.LoginNetDataSource;
import com.tordanor.android.repository.login.data_source.LoginNetDataSource_Factory;
import com.tordanor.android.repository.login.data_source.LoginSharedPrefDataSource;
import com.tordanor.android.repository.login.data_source.LoginSharedPrefDataSource_Factory;
import com.tordanor.android.repository.login.repository.LoginRepositoryImpl;
import com.tordanor.android.repository.login.repository.LoginRepositoryImpl_Factory;
import com.tordanor.android.repository.main_frame.MainFrameRepositoryImpl;
import com.tordanor.android.repository.main_frame.MainFrameRepositoryImpl_Factory;
import com.tordanor.android.repository.main_frame.MaintenanceRepositoryImpl;
import com.tordanor.android.repository.main_frame.MaintenanceRepositoryImpl_Factory;
import com.tordanor.android.repository.main_frame.data_source.MainFrameNetSource;
import com.tordanor.android.repository.main_frame.data_source.MainFrameNetSource_Factory;
import com.tordanor.android.repository.main_screen.MainScreenRepositoryImpl;
import com.tordanor.android.repository.main_screen.MainScreenRepositoryImpl_Factory;
import com.tordanor.android.repository.media.MediaRepositoryImpl;
import com.tordanor.android.repository.media.MediaRepositoryImpl_Factory;
import com.tordanor.android.repository.media.data_source.MediaRepositoryDataSource;
import com.tordanor.android.repository.push.PushRepositoryImpl;
import com.tordanor.android.repository.push.PushRepositoryImpl_Factory;
import com.tordanor.android.repository.push.data_source.PushNetDataSource;
import com.tordanor.android.repository.push.data_source.PushNetDataSource_Factory;
import com.tordanor.android.repository.settings.SettingsRepositoryImpl;
import com.tordanor.android.repository.settings.SettingsRepositoryImpl_Factory;
import com.tordanor.android.repository.settings.data_source.SettingsSharedPrefDataSource;
import com.tordanor.android.repository.settings.data_source.SettingsSharedPrefDataSource_Factory;
import com.tordanor.android.repository.tv.data_source.TvDbSource;
import com.tordanor.android.repository.tv.data_source.TvNetDataSource;
import com.tordanor.android.repository.tv.data_source.TvNetDataSource_Factory;
import com.tordanor.android.repository.tv.repository.LiveRepository;
import com.tordanor.android.repository.tv.repository.LiveRepositoryImpl;
import com.tordanor.android.repository.tv.repository.LiveRepositoryImpl_Factory;
import com.tordanor.android.repository.vod.data_source.VodDbDataSource;
import com.tordanor.android.repository.vod.data_source.VodNetDataSource;
import com.tordanor.android.repository.vod.data_source.VodNetDataSource_Factory;
import com.tordanor.android.repository.vod.repository.VodRepositoryImpl;
import com.tordanor.android.repository.vod.repository.VodRepositoryImpl_Factory;
import com.tordanor.android.settings_core.SettingsRepository;
import com.tordanor.android.settings_core.SettingsUseCase;
import com.tordanor.android.settings_core.SettingsUseCase_Factory;
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsAccountInformationFragment;
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsDeviceInformationFragment;
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsFragment;
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsGlobalSettingsFragment;
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsThemesFragment;
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsViewModel;
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsViewModel_Factory;
import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent;
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsCreateProfileFragment;
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsEditProfileFragment;
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsProfilesFragment;
import com.tordanor.android.settings_ui.presentation.stb.StbSettingsFragment;
import com.tordanor.android.settings_ui.presentation.stb.StbSettingsViewModel;
import com.tordanor.android.settings_ui.presentation.stb.StbSettingsViewModel_Factory;
import com.tordanor.android.settings_ui.presentation.stb.di.StbSettingsFragmentSubComponent;
import com.tordanor.android.settings_ui.presenter.di.SettingsPresenter;
import com.tordanor.android.settings_ui.presenter.di.SettingsPresenterImpl;
import com.tordanor.android.settings_ui.presenter.di.SettingsPresenterImpl_Factory;
import com.tordanor.android.tv_core.TvUseCase;
import com.tordanor.android.tv_core.TvUseCase_Factory;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvListFragment;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvListFragment_MembersInjector;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvMainFragment;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvMainFragment_MembersInjector;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvPlayerFragment;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvPlayerFragment_MembersInjector;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvViewModel;
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvViewModel_Factory;
import com.tordanor.android.tv_ui.presentation.mobile.di.MobileTvFragmentSubComponent;
import com.tordanor.android.tv_ui.presentation.stb.StbTvMainFragment;
import com.tordanor.android.tv_ui.presentation.stb.StbTvMainFragment_MembersInjector;
import com.tordanor.android.tv_ui.presentation.stb.StbTvSearchFragment;
import com.tordanor.android.tv_ui.presentation.stb.StbTvSearchFragment_MembersInjector;
import com.tordanor.android.tv_ui.presentation.stb.StbTvViewModel;
import com.tordanor.android.tv_ui.presentation.stb.StbTvViewModel_Factory;
import com.tordanor.android.tv_ui.presentation.stb.di.StbTvFragmentSubComponent;
import com.tordanor.android.tv_ui.presentation.stb.tv_list.StbTvListFragment;
import com.tordanor.android.tv_ui.presentation.stb.tv_list.StbTvListFragment_MembersInjector;
import com.tordanor.android.tv_ui.presentation.stb.tv_player.StbTvPlayerFragment;
import com.tordanor.android.tv_ui.presentation.stb.tv_player.StbTvPlayerFragment_MembersInjector;
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl;
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl_Factory;
import com.tordanor.android.tv_ui.presenter.LivePresenterUI;
import com.tordanor.android.ui_mobile.MobileMainFrameViewModel;
import com.tordanor.android.ui_mobile.MobileMainFrameViewModel_Factory;
import com.tordanor.android.ui_mobile.MobileSingleActivity;
import com.tordanor.android.ui_mobile.MobileSingleActivity_MembersInjector;
import com.tordanor.android.ui_mobile.di.MobileMainFrameSubComponent;
import com.tordanor.android.ui_stb.mainframe.StbMainFrameViewModel;
import com.tordanor.android.ui_stb.mainframe.StbMainFrameViewModel_Factory;
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity;
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity_MembersInjector;
import com.tordanor.android.ui_stb.mainframe.di.StbMainFrameSubComponent;
import com.tordanor.android.vod_core.VodRepository;
import com.tordanor.android.vod_core.VodUseCase;
import com.tordanor.android.vod_core.VodUseCase_Factory;
import com.tordanor.android.vod_core.movies.MoviesUseCase;
import com.tordanor.android.vod_core.movies.MoviesUseCase_Factory;
import com.tordanor.android.vod_core.tv_show.TvShowUseCase;
import com.tordanor.android.vod_core.tv_show.TvShowUseCase_Factory;
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodFragment;
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodSearchFragment;
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodViewModel;
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodViewModel_Factory;
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent;
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesCategoryContentFragment;
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesListFragment;
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesMainFragment;
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesViewModel;
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesViewModel_Factory;
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileVodPreviewFragment;
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowCategoryContentFragment;
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowListFragment;
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowMainFragment;
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowPreviewFragment;
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowViewModel;
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowViewModel_Factory;
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent;
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesCategoryContentFragment;
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesListFragment;
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesMainFragment;
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesPreviewFragment;
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesSearchFragment;
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesViewModel;
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesViewModel_Factory;
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.StbMoviesPlayerFragment;
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowCategoryContentFragment;
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowListFragment;
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowMainFragment;
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowPlayerFragment;
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowSearchFragment;
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel;
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel_Factory;
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview.StbTvShowPreviewFragment;
import com.tordanor.android.vod_ui.presenter.VodPresenterImpl;
import com.tordanor.android.vod_ui.presenter.VodPresenterImpl_Factory;
import com.tordanor.android.vod_ui.presenter.VodPresenterUi;
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl;
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl_Factory;
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI;
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl;
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl_Factory;
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI;
import com.tordanor.media_core.MarlinProvider;
import com.tordanor.media_core.MediaDomain;
import com.tordanor.media_core.MediaDomain_Factory;
import com.tordanor.media_core.MediaRepository;
import com.tordanor.media_ui.presentation.mobile.MobileMediaFragment;
import com.tordanor.media_ui.presentation.mobile.MobileMediaViewModel;
import com.tordanor.media_ui.presentation.mobile.MobileMediaViewModel_Factory;
import com.tordanor.media_ui.presentation.mobile.di.MobileMediaFragmentSubcomponent;
import com.tordanor.media_ui.presentation.stb.StbMediaFragment;
import com.tordanor.media_ui.presentation.stb.StbMediaFragment_MembersInjector;
import com.tordanor.media_ui.presentation.stb.StbMediaViewModel;
import com.tordanor.media_ui.presentation.stb.StbMediaViewModel_Factory;
import com.tordanor.media_ui.presentation.stb.di.StbMediaFragmentSubcomponent;
import com.tordanor.media_ui.presenter.MediaPresenterImpl;
import com.tordanor.media_ui.presenter.MediaPresenterImpl_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;

import javax.inject.Provider;

/**
 * Holds every component-wide provider in a field so the inner subcomponent classes, which are
 * non-static, can read them directly. Each of these fields is assigned exactly once, inside
 * initialize(), and never reassigned afterwards, so a provider read by a subcomponent is always
 * the one wired at construction.
 */
public final class DaggerApplicationComponentImpl implements ApplicationComponentImpl {
    /**
     * Wraps the Context given to the builder so it can be passed where a Provider is expected. Its
     * only reader is tordanorSharedPreferencesProvider; getTordanorSharedPreferences() uses the
     * plain applicationContext field instead.
     */
    private Provider<Context> applicationContextProvider;

    /**
     * A single ApiGet from RepositoryModule, memoized by DoubleCheck. The login, push, VOD,
     * carousels, TV, EPG, catchup, library and main-frame net data sources all take this provider,
     * so all nine work through the same ApiGet object.
     */
    private Provider<ApiGet> provideApiProvider;

    /**
     * Left without caching in this class. LoginRepositoryImpl, MainFrameRepositoryImpl and
     * SettingsRepositoryImpl each take it, so nothing here makes those three share one
     * LoginNetDataSource.
     */
    private Provider<LoginNetDataSource> loginNetDataSourceProvider;

    private Provider<SharedPreferencesGet> provideSharedPreferencesProvider;

    /**
     * Its only consumer is the LoginRepositoryImpl factory; it reads the shared
     * SharedPreferencesGet.
     */
    private Provider<LoginSharedPrefDataSource> loginSharedPrefDataSourceProvider;

    /**
     * Factory for the concrete login repository with no caching of its own. Nothing reads it
     * except provideLoginRepositoryProvider, which is what turns it into one shared
     * LoginRepository.
     */
    private Provider<LoginRepositoryImpl> loginRepositoryImplProvider;

    /**
     * Component-wide LoginRepository, read by LoginUseCase and by the ErrorUseCase of both error
     * children. Any state kept in the repository is therefore the same object for the login flow
     * and the error screens.
     */
    private Provider<LoginRepository> provideLoginRepositoryProvider;

    /**
     * LoginSystemProvider from SystemModule. It is a different binding from
     * provideBaseCoreSystemProvider, which supplies the base-core SystemProvider from the same
     * module; LoginUseCase and ErrorUseCase each take both.
     */
    private Provider<LoginSystemProvider> provideSystemProvider;

    /**
     * Feeds only PushRepositoryImpl.
     */
    private Provider<PushNetDataSource> pushNetDataSourceProvider;

    private Provider<PushRepositoryImpl> pushRepositoryImplProvider;

    /**
     * Memoized PushRepository whose only reader is LoginUseCase. It is unrelated to
     * providePushProvider, which supplies a PushProvider from PushModule to LoginPresenterImpl and
     * ApplicationTordanor.
     */
    private Provider<PushRepository> providePushRepositoryProvider;

    /**
     * No caching here: LoginPresenterImpl and MainFramePresenterImpl each take this provider, and
     * this class does not make them share one LoginUseCase.
     */
    private Provider<LoginUseCase> loginUseCaseProvider;

    private Provider<LoginPresenterImpl> loginPresenterImplProvider;

    /**
     * One LoginPresenter per component, handed to MobileLoginViewModel, StbLoginViewModel and both
     * main-frame view models. State held in the presenter is thus visible to all four kinds of
     * view model.
     */
    private Provider<LoginPresenter> provideLoginPresenterProvider;

    private Provider<VodNetDataSource> vodNetDataSourceProvider;

    private Provider<VodDbSourceImpl> vodDbSourceImplProvider;

    private Provider<VodDao> provideVodDaoProvider;

    /**
     * VodDbDataSource bound to the concrete VodDbSourceImpl and memoized; the VodDao beneath it
     * comes from DbModule and is memoized as well.
     */
    private Provider<VodDbDataSource> provideVodDbSourceProvider;

    private Provider<CarouselsNetDataSource> carouselsNetDataSourceProvider;

    /**
     * SingleCheck cache of the concrete CarouselsRepositoryImpl, passed without an interface to
     * the VOD, TV, main-screen and maintenance repositories, so all four share one carousels
     * repository. SingleCheck does not lock, so two threads racing on the very first get() could
     * each build one.
     */
    private Provider<CarouselsRepositoryImpl> carouselsRepositoryImplProvider;

    private Provider<VodRepositoryImpl> vodRepositoryImplProvider;

    /**
     * Shared VodRepository read by VodUseCase, TvShowUseCase, MoviesUseCase,
     * MainScreenRepositoryImpl and MaintenanceRepositoryImpl.
     */
    private Provider<VodRepository> provideVodRepositoryProvider;

    /**
     * SingleCheck-cached, so VodPresenterImpl and MoviesPresenterImpl receive the same VodUseCase.
     */
    private Provider<VodUseCase> vodUseCaseProvider;

    private Provider<VodPresenterImpl> vodPresenterImplProvider;

    /**
     * Memoized VodPresenterUi. Its readers are MobileVodViewModel and MobileMainFrameViewModel;
     * StbMainFrameViewModel does not take it.
     */
    private Provider<VodPresenterUi> provideVodPresenterProvider;

    /**
     * SingleCheck-cached; TvShowPresenterImpl and MainScreenPresenterImpl get the same
     * TvShowUseCase.
     */
    private Provider<TvShowUseCase> tvShowUseCaseProvider;

    private Provider<TvShowPresenterImpl> tvShowPresenterImplProvider;

    /**
     * Memoized TvShowPresenterUI read by MobileTvShowViewModel, StbTvShowViewModel and both
     * main-frame view models.
     */
    private Provider<TvShowPresenterUI> provideTvShowPresenterProvider;

    /**
     * SingleCheck-cached; MoviesPresenterImpl and MainScreenPresenterImpl get the same
     * MoviesUseCase.
     */
    private Provider<MoviesUseCase> moviesUseCaseProvider;

    private Provider<MoviesPresenterImpl> moviesPresenterImplProvider;

    /**
     * Memoized MoviesPresenterUI with five readers: MobileMoviesViewModel, StbMoviesViewModel,
     * StbMainViewModel and both main-frame view models.
     */
    private Provider<MoviesPresenterUI> provideMoviesPresenterProvider;

    private Provider<TvNetDataSource> tvNetDataSourceProvider;

    private Provider<TvDbSourceImpl> tvDbSourceImplProvider;

    private Provider<TvDao> provideTvDaoProvider;

    /**
     * Memoized TvDbSource over the concrete TvDbSourceImpl, which takes both the TV DAO from
     * DbModule and the shared SharedPreferencesGet.
     */
    private Provider<TvDbSource> provideTvDbSourceProvider;

    private Provider<LiveRepositoryImpl> liveRepositoryImplProvider;

    /**
     * Holds the memoized LiveRepository; its only reader is TVRepositoryImpl.
     */
    private Provider<LiveRepository> provideTvRepositoryProvider;

    private Provider<EpgNetDataSource> epgNetDataSourceProvider;

    private Provider<EpgInternalDataSource> epgInternalDataSourceProvider;

    private Provider<EpgRepositoryImpl> epgRepositoryImplProvider;

    /**
     * Memoized EPG repository whose only reader is TVRepositoryImpl. EPG screens reach EPG data
     * through the TVRepository in provideAppRepositoryProvider, since every EpgUseCase is built
     * from that provider.
     */
    private Provider<EpgRepository> provideEpgRepositoryProvider;

    private Provider<CatchupNetDataSource> catchupNetDataSourceProvider;

    private Provider<CatchupDbSourceImpl> catchupDbSourceImplProvider;

    private Provider<CatchupDao> provideCatchupDaoProvider;

    /**
     * Memoized CatchupDbSource; its only reader is CatchupInternalDataSource, which pairs it with
     * the shared preferences.
     */
    private Provider<CatchupDbSource> provideCatchupDbSourceProvider;

    private Provider<CatchupInternalDataSource> catchupInternalDataSourceProvider;

    private Provider<CatchupRepositoryImpl> catchupRepositoryImplProvider;

    /**
     * Memoized CatchupRepository read only by TVRepositoryImpl; CatchupUseCase takes the
     * TVRepository, not this provider.
     */
    private Provider<CatchupRepository> provideCatchupRepositoryProvider;

    /**
     * Read by TVRepositoryImpl and by LibraryUseCase, so both see one LibraryRepository. It is
     * declared before libraryRepositoryImplProvider but must be assigned after it, since it wraps
     * that provider.
     */
    private Provider<LibraryRepository> provideLibraryRepositoryProvider;

    /**
     * SingleCheck around the concrete TVRepositoryImpl; its only reader is
     * provideAppRepositoryProvider, which adds a locked cache on top.
     */
    private Provider<TVRepositoryImpl> tVRepositoryImplProvider;

    /**
     * TVRepository built from the live, EPG, catchup and library repositories plus the shared
     * preferences and carousels. Read by MainScreenRepositoryImpl, TvUseCase, CatchupUseCase,
     * MaintenanceRepositoryImpl, MainFrameUseCase and every EpgUseCase built in a child.
     */
    private Provider<TVRepository> provideAppRepositoryProvider;

    private Provider<MainFrameNetSource> mainFrameNetSourceProvider;

    /**
     * Memoized MainFrameRepository, read by MainScreenRepositoryImpl and MainFrameUseCase.
     */
    private Provider<MainFrameRepository> provideMainFrameRepositoryProvider;

    /**
     * No caching here; its only reader is MainScreenPresenterImpl, which is itself memoized.
     */
    private Provider<MainScreenUseCase> mainScreenUseCaseProvider;

    private Provider<MainScreenRepositoryImpl> mainScreenRepositoryImplProvider;

    private Provider<MainScreenRepository> provideMainScreenRepositoryProvider;

    /**
     * SingleCheck-cached, so MainScreenPresenterImpl, LivePresenterImpl, CatchupPresenterImpl and
     * every EpgPresenterImpl built in a child all hold the same TvUseCase.
     */
    private Provider<TvUseCase> tvUseCaseProvider;

    /**
     * SingleCheck-cached; MainScreenPresenterImpl, LivePresenterImpl and CatchupPresenterImpl
     * share one CatchupUseCase.
     */
    private Provider<CatchupUseCase> catchupUseCaseProvider;

    /**
     * SingleCheck-cached; MainScreenPresenterImpl and LibraryPresenterImpl share one
     * LibraryUseCase.
     */
    private Provider<LibraryUseCase> libraryUseCaseProvider;

    private Provider<MainScreenPresenterImpl> mainScreenPresenterImplProvider;

    /**
     * Memoized MainScreenPresenterUI read by StbMainViewModel, MainScreenViewModel and both
     * main-frame view models.
     */
    private Provider<MainScreenPresenterUI> provideMainScreenPresenterProvider;

    /**
     * One GlobalTimer from TimerModule. It is field-injected straight into the main, TV and EPG
     * fragments on both device types rather than passed through a view model, so all of them hold
     * the same timer.
     */
    private Provider<GlobalTimer> provideTimerProvider;

    /**
     * The ErrorProcessing injected into ApplicationTordanor is the same object passed to the
     * login, VOD, TV show, movies, main-screen, live, catchup, library, main-frame, EPG and
     * settings presenters. ErrorPresenterImpl does not take it.
     */
    private Provider<ErrorProcessing> provideErrorObserverProvider;

    private Provider<LivePresenterImpl> livePresenterImplProvider;

    /**
     * Memoized LivePresenterUI read by MobileTvViewModel, StbTvViewModel and both main-frame view
     * models.
     */
    private Provider<LivePresenterUI> provideTvPresenterProvider;

    private Provider<CatchupPresenterImpl> catchupPresenterImplProvider;

    /**
     * Memoized CatchupPresenterUI read by MobileCatchupViewModel, StbCatchupViewModel and both
     * main-frame view models.
     */
    private Provider<CatchupPresenterUI> provideCatchupPresenterForUIProvider;

    private Provider<LibraryPresenterImpl> libraryPresenterImplProvider;

    /**
     * Memoized LibraryPresenterUI read by MobileLibraryViewModel, StbLibraryViewModel and both
     * main-frame view models.
     */
    private Provider<LibraryPresenterUI> provideLibraryPresenterProvider;

    private Provider<LibraryNetDataSource> libraryNetDataSourceProvider;

    private Provider<LibraryRepositoryImpl> libraryRepositoryImplProvider;

    private Provider<MaintenanceRepositoryImpl> maintenanceRepositoryImplProvider;

    /**
     * Memoized MaintenanceRepository read only by MainFrameUseCase; it is built from the TV, VOD,
     * media and carousels repositories.
     */
    private Provider<MaintenanceRepository> provideMaintenceRepositoryProvider;

    /**
     * Concrete main-frame repository built from the shared preferences, the main-frame net source
     * and the login net source; reached only through provideMainFrameRepositoryProvider.
     */
    private Provider<MainFrameRepositoryImpl> mainFrameRepositoryImplProvider;

    /**
     * The base-core SystemProvider is the most widely shared binding here. getAppConfigImpl()
     * reads it too, so even the AppConfigImpl objects built outside provideAppConfigProvider hold
     * this same SystemProvider.
     */
    private Provider<SystemProvider> provideBaseCoreSystemProvider;

    private Provider<AppConfigImpl> appConfigImplProvider;

    private Provider<TordanorSharedPreferences> tordanorSharedPreferencesProvider;

    /**
     * Built lazily: its AppConfigImpl, and the TordanorSharedPreferences inside it, come into
     * being only on the first get().
     */
    private Provider<AppConfig> provideAppConfigProvider;

    /**
     * No caching here; its only reader is MainFramePresenterImpl.
     */
    private Provider<MainFrameUseCase> mainFrameUseCaseProvider;

    /**
     * Shared by ApplicationTordanor and MainFramePresenterImpl.
     */
    private Provider<AnnouncementsProcessing> provideAnnouncementObserverProvider;

    private Provider<MainFramePresenterImpl> mainFramePresenterImplProvider;

    /**
     * Memoized MainFramePresenter read by both main-frame view models.
     */
    private Provider<MainFramePresenter> provideMainFramePresenterProvider;

    /**
     * PushProvider from PushModule, shared by ApplicationTordanor and LoginPresenterImpl.
     */
    private Provider<PushProvider> providePushProvider;

    /**
     * DictionaryProvider from DictionaryModule, shared by ApplicationTordanor and TvUseCase.
     */
    private Provider<DictionaryProvider> provideDictionaryProvider;

    /**
     * Memoized FingerPrintManager from FingerPrintModule, read by ApplicationTordanor,
     * LoginPresenterImpl, SettingsPresenterImpl, each MediaPresenterImpl and
     * StbMainFrameViewModel.
     */
    private Provider<FingerPrintManager> provideFingerPrintObserverProvider;

    /**
     * Field typed UdpManager, filled from UdpModule and memoized; read by ApplicationTordanor,
     * LoginPresenterImpl and each MediaPresenterImpl.
     */
    private Provider<UdpManager> provideFingerPrintObserverProvider2;

    /**
     * Memoized FingerPrintCommonEngine from FingerPrintModule, field-injected into
     * StbSingleActivity and StbMediaFragment, which therefore hold the same engine.
     */
    private Provider<FingerPrintCommonEngine> provideFingerDataProvider;

    private Provider<MediaDataSourceImpl> mediaDataSourceImplProvider;

    private Provider<DrmPersistentLicenseDao> provideDrmPersistentLicenseDaoProvider;

    /**
     * Memoized media data source over MediaDataSourceImpl, which combines the DRM
     * persistent-license DAO with the shared preferences.
     */
    private Provider<MediaRepositoryDataSource> provideMediaDataSourceProvider;

    private Provider<MediaRepositoryImpl> mediaRepositoryImplProvider;

    /**
     * Memoized MediaRepository read by MaintenanceRepositoryImpl and by every MediaDomain built in
     * a media child.
     */
    private Provider<MediaRepository> provideMediaRepositoryProvider;

    /**
     * Memoized MarlinProvider from MarlinModule; its only readers are the MediaDomain factories in
     * the media children.
     */
    private Provider<MarlinProvider> provideMerlinProvider;

    /**
     * Plain reference kept for getTordanorSharedPreferences(); the component holds it for its
     * whole life.
     */
    private final Context applicationContext;

    /**
     * Private so components come only from builder().build(). Every parameter has a distinct type,
     * so swapping two arguments fails to compile instead of wiring the wrong module.
     */
    private DaggerApplicationComponentImpl(RepositoryModule repositoryModuleParam, SystemModule systemModuleParam, ErrorModule errorModuleParam, DbModule dbModuleParam, TimerModule timerModuleParam, AnnouncementsModule announcementsModuleParam, DictionaryModule dictionaryModuleParam, PushModule pushModuleParam, MarlinModule marlinModuleParam, FingerPrintModule fingerPrintModuleParam, UdpModule udpModuleParam, Context applicationContextParam) {
        // Stored before initialize(). Nothing in initialize() reads it, but getAppConfigImpl()
        // does once inject(ApplicationTordanor) runs.
        this.applicationContext = applicationContextParam;
        // Every provider is wired here, but none is asked for a value, so no module method and no
        // constructor of the wired classes runs until a first get() call.
        initialize(repositoryModuleParam, systemModuleParam, errorModuleParam, dbModuleParam, timerModuleParam, announcementsModuleParam, dictionaryModuleParam, pushModuleParam, marlinModuleParam, fingerPrintModuleParam, udpModuleParam, applicationContextParam);
    }

    /**
     * Returns a fresh Builder on each call; Builder.build() decides which modules must be
     * supplied.
     */
    public static ApplicationComponentImpl.Builder builder() {
        return new Builder();
    }

    /**
     * Builds a new TordanorSharedPreferences from the stored application context on every call;
     * nothing is cached.
     */
    private TordanorSharedPreferences getTordanorSharedPreferences() {
        return new TordanorSharedPreferences(applicationContext);
    }

    @SuppressWarnings("unchecked")
    private AppConfigImpl getAppConfigImpl() {
        // Builds a new AppConfigImpl, with a new TordanorSharedPreferences inside it, on every
        // call. It does not go through provideAppConfigProvider, so the object it returns is never
        // the one MainFrameUseCase and SettingsUseCase receive.
        return new AppConfigImpl(provideBaseCoreSystemProvider.get(), getTordanorSharedPreferences());
    }

    /**
     * Assigns every component-wide provider field. Order matters: each factory captures the
     * provider objects passed to it at creation, so reading a field before its own assignment
     * would capture null. For example, provideApiProvider is set before the nine net data sources
     * that take it, and provideVodDaoProvider before vodDbSourceImplProvider, although the fields
     * are declared in another order.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final RepositoryModule repositoryModuleParam, final SystemModule systemModuleParam, final ErrorModule errorModuleParam, final DbModule dbModuleParam, final TimerModule timerModuleParam, final AnnouncementsModule announcementsModuleParam, final DictionaryModule dictionaryModuleParam, final PushModule pushModuleParam, final MarlinModule marlinModuleParam, final FingerPrintModule fingerPrintModuleParam, final UdpModule udpModuleParam, final Context applicationContextParam) {
        // Module-backed bindings that depend on nothing else here come first. DoubleCheck.provider
        // wraps each module factory so the module method runs once, on the first get(), under a
        // lock.
        this.provideErrorObserverProvider = DoubleCheck.provider(ErrorModule_ProvideErrorObserverFactory.create(errorModuleParam));
        this.provideAnnouncementObserverProvider = DoubleCheck.provider(AnnouncementsModule_ProvideAnnouncementObserverFactory.create(announcementsModuleParam));
        this.provideBaseCoreSystemProvider = DoubleCheck.provider(SystemModule_ProvideBaseCoreSystemProviderFactory.create(systemModuleParam));
        this.provideDictionaryProvider = DoubleCheck.provider(DictionaryModule_ProvideDictionaryProviderFactory.create(dictionaryModuleParam));
        this.providePushProvider = DoubleCheck.provider(PushModule_ProvidePushProviderFactory.create(pushModuleParam));
        this.provideFingerPrintObserverProvider = DoubleCheck.provider(FingerPrintModule_ProvideFingerPrintObserverFactory.create(fingerPrintModuleParam));
        this.provideFingerPrintObserverProvider2 = DoubleCheck.provider(UdpModule_ProvideFingerPrintObserverFactory.create(udpModuleParam));
        // Must precede every net data source factory below, since each captures this provider.
        this.provideApiProvider = DoubleCheck.provider(RepositoryModule_ProvideApiFactory.create(repositoryModuleParam));
        this.loginNetDataSourceProvider = LoginNetDataSource_Factory.create(provideApiProvider);
        // One SharedPreferencesGet from RepositoryModule, shared by the login, carousels, VOD, TV,
        // EPG, catchup, media and settings data sources. It is a different object from the
        // TordanorSharedPreferences built from the application context.
        this.provideSharedPreferencesProvider = DoubleCheck.provider(RepositoryModule_ProvideSharedPreferencesFactory.create(repositoryModuleParam));
        this.loginSharedPrefDataSourceProvider = LoginSharedPrefDataSource_Factory.create(provideSharedPreferencesProvider);
        this.loginRepositoryImplProvider = LoginRepositoryImpl_Factory.create(loginNetDataSourceProvider, loginSharedPrefDataSourceProvider);
        // The raw (Provider) cast lets the provider of the concrete LoginRepositoryImpl fill the
        // LoginRepository-typed field, and the method-level @SuppressWarnings covers the unchecked
        // conversion. The same binding pattern repeats for each provide...Provider that wraps an
        // ...ImplProvider further down.
        this.provideLoginRepositoryProvider = DoubleCheck.provider((Provider) loginRepositoryImplProvider);
        this.provideSystemProvider = DoubleCheck.provider(SystemModule_ProvideSystemProviderFactory.create(systemModuleParam));
        this.pushNetDataSourceProvider = PushNetDataSource_Factory.create(provideApiProvider);
        this.pushRepositoryImplProvider = PushRepositoryImpl_Factory.create(pushNetDataSourceProvider);
        this.providePushRepositoryProvider = DoubleCheck.provider((Provider) pushRepositoryImplProvider);
        // LoginUseCase takes both system providers, the LoginSystemProvider and the base-core one,
        // plus the login and push repositories, so all four must already be assigned.
        this.loginUseCaseProvider = LoginUseCase_Factory.create(provideLoginRepositoryProvider, provideSystemProvider, provideBaseCoreSystemProvider, providePushRepositoryProvider);
        // The presenter takes the LoginUseCase, the shared ErrorProcessing, PushProvider,
        // FingerPrintManager and UdpManager; the last two were wired at the top of this method for
        // this reason.
        this.loginPresenterImplProvider = LoginPresenterImpl_Factory.create(loginUseCaseProvider, provideErrorObserverProvider, providePushProvider, provideFingerPrintObserverProvider, provideFingerPrintObserverProvider2);
        this.provideLoginPresenterProvider = DoubleCheck.provider((Provider) loginPresenterImplProvider);
        this.vodNetDataSourceProvider = VodNetDataSource_Factory.create(provideApiProvider);
        this.provideVodDaoProvider = DoubleCheck.provider(DbModule_ProvideVodDaoFactory.create(dbModuleParam));
        this.vodDbSourceImplProvider = VodDbSourceImpl_Factory.create(provideVodDaoProvider);
        this.provideVodDbSourceProvider = DoubleCheck.provider((Provider) vodDbSourceImplProvider);
        this.carouselsNetDataSourceProvider = CarouselsNetDataSource_Factory.create(provideApiProvider);
        // SingleCheck is applied here, before the VOD repository, because VodRepositoryImpl
        // captures this provider as its fourth argument.
        this.carouselsRepositoryImplProvider = SingleCheck.provider(CarouselsRepositoryImpl_Factory.create(carouselsNetDataSourceProvider, provideSharedPreferencesProvider));
        // VodRepositoryImpl receives the net source, the memoized DB source, the shared
        // preferences and the carousels cache, in that order.
        this.vodRepositoryImplProvider = VodRepositoryImpl_Factory.create(vodNetDataSourceProvider, provideVodDbSourceProvider, provideSharedPreferencesProvider, carouselsRepositoryImplProvider);
        this.provideVodRepositoryProvider = DoubleCheck.provider((Provider) vodRepositoryImplProvider);
        // Set before both VodPresenterImpl and MoviesPresenterImpl, which each capture it.
        this.vodUseCaseProvider = SingleCheck.provider(VodUseCase_Factory.create(provideVodRepositoryProvider));
        this.vodPresenterImplProvider = VodPresenterImpl_Factory.create(vodUseCaseProvider, provideErrorObserverProvider);
        this.provideVodPresenterProvider = DoubleCheck.provider((Provider) vodPresenterImplProvider);
        this.tvShowUseCaseProvider = SingleCheck.provider(TvShowUseCase_Factory.create(provideVodRepositoryProvider));
        this.tvShowPresenterImplProvider = TvShowPresenterImpl_Factory.create(tvShowUseCaseProvider, provideErrorObserverProvider, provideBaseCoreSystemProvider);
        this.provideTvShowPresenterProvider = DoubleCheck.provider((Provider) tvShowPresenterImplProvider);
        this.moviesUseCaseProvider = SingleCheck.provider(MoviesUseCase_Factory.create(provideVodRepositoryProvider));
        // MoviesPresenterImpl takes both the movies use case and the VOD use case, so it shares
        // VodUseCase with VodPresenterImpl.
        this.moviesPresenterImplProvider = MoviesPresenterImpl_Factory.create(moviesUseCaseProvider, provideErrorObserverProvider, vodUseCaseProvider);
        this.provideMoviesPresenterProvider = DoubleCheck.provider((Provider) moviesPresenterImplProvider);
        this.tvNetDataSourceProvider = TvNetDataSource_Factory.create(provideApiProvider);
        this.provideTvDaoProvider = DoubleCheck.provider(DbModule_ProvideTvDaoFactory.create(dbModuleParam));
        // Unlike the VOD and catchup DB sources, the TV one also takes the shared preferences.
        this.tvDbSourceImplProvider = TvDbSourceImpl_Factory.create(provideTvDaoProvider, provideSharedPreferencesProvider);
        this.provideTvDbSourceProvider = DoubleCheck.provider((Provider) tvDbSourceImplProvider);
        this.liveRepositoryImplProvider = LiveRepositoryImpl_Factory.create(tvNetDataSourceProvider, provideTvDbSourceProvider);
        this.provideTvRepositoryProvider = DoubleCheck.provider((Provider) liveRepositoryImplProvider);
        this.epgNetDataSourceProvider = EpgNetDataSource_Factory.create(provideApiProvider);
        this.epgInternalDataSourceProvider = EpgInternalDataSource_Factory.create(provideSharedPreferencesProvider);
        // EpgRepositoryImpl combines the EPG net source with the preferences-backed internal
        // source.
        this.epgRepositoryImplProvider = EpgRepositoryImpl_Factory.create(epgNetDataSourceProvider, epgInternalDataSourceProvider);
        this.provideEpgRepositoryProvider = DoubleCheck.provider((Provider) epgRepositoryImplProvider);
        this.catchupNetDataSourceProvider = CatchupNetDataSource_Factory.create(provideApiProvider);
        this.provideCatchupDaoProvider = DoubleCheck.provider(DbModule_ProvideCatchupDaoFactory.create(dbModuleParam));
        this.catchupDbSourceImplProvider = CatchupDbSourceImpl_Factory.create(provideCatchupDaoProvider);
        this.provideCatchupDbSourceProvider = DoubleCheck.provider((Provider) catchupDbSourceImplProvider);
        // The internal catchup source reads both the shared preferences and the memoized catchup
        // DB source.
        this.catchupInternalDataSourceProvider = CatchupInternalDataSource_Factory.create(provideSharedPreferencesProvider, provideCatchupDbSourceProvider);
        this.catchupRepositoryImplProvider = CatchupRepositoryImpl_Factory.create(catchupNetDataSourceProvider, catchupInternalDataSourceProvider);
        this.provideCatchupRepositoryProvider = DoubleCheck.provider((Provider) catchupRepositoryImplProvider);
        this.libraryNetDataSourceProvider = LibraryNetDataSource_Factory.create(provideApiProvider);
        this.libraryRepositoryImplProvider = LibraryRepositoryImpl_Factory.create(libraryNetDataSourceProvider);
        // The library repository is wired here, ahead of its use case and presenter, because
        // TVRepositoryImpl on the next statement captures provideLibraryRepositoryProvider.
        this.provideLibraryRepositoryProvider = DoubleCheck.provider((Provider) libraryRepositoryImplProvider);
        // TVRepositoryImpl takes six inputs: the live, EPG, catchup and library repositories, the
        // shared preferences and the carousels cache. All six fields must be set above.
        this.tVRepositoryImplProvider = SingleCheck.provider(TVRepositoryImpl_Factory.create(provideTvRepositoryProvider, provideEpgRepositoryProvider, provideCatchupRepositoryProvider, provideLibraryRepositoryProvider, provideSharedPreferencesProvider, carouselsRepositoryImplProvider));
        this.provideAppRepositoryProvider = DoubleCheck.provider((Provider) tVRepositoryImplProvider);
        this.mainFrameNetSourceProvider = MainFrameNetSource_Factory.create(provideApiProvider);
        // MainFrameRepositoryImpl takes loginNetDataSourceProvider directly rather than the
        // memoized LoginRepository.
        this.mainFrameRepositoryImplProvider = MainFrameRepositoryImpl_Factory.create(provideSharedPreferencesProvider, mainFrameNetSourceProvider, loginNetDataSourceProvider);
        this.provideMainFrameRepositoryProvider = DoubleCheck.provider((Provider) mainFrameRepositoryImplProvider);
        // Combines the TVRepository, VodRepository, carousels cache and MainFrameRepository, so
        // the main screen reads the same repositories as the feature screens.
        this.mainScreenRepositoryImplProvider = MainScreenRepositoryImpl_Factory.create(provideAppRepositoryProvider, provideVodRepositoryProvider, carouselsRepositoryImplProvider, provideMainFrameRepositoryProvider);
        this.provideMainScreenRepositoryProvider = DoubleCheck.provider((Provider) mainScreenRepositoryImplProvider);
        // Left without caching; the main-screen presenter below is the only consumer.
        this.mainScreenUseCaseProvider = MainScreenUseCase_Factory.create(provideMainScreenRepositoryProvider, provideBaseCoreSystemProvider);
        this.tvUseCaseProvider = SingleCheck.provider(TvUseCase_Factory.create(provideAppRepositoryProvider, provideDictionaryProvider));
        this.catchupUseCaseProvider = SingleCheck.provider(CatchupUseCase_Factory.create(provideAppRepositoryProvider));
        this.libraryUseCaseProvider = SingleCheck.provider(LibraryUseCase_Factory.create(provideLibraryRepositoryProvider));
        // Takes six use cases: MainScreenUseCase, and the movies, TV show, TV, catchup and library
        // ones. The last five are SingleCheck-cached, so they are the same objects the dedicated
        // presenters receive.
        this.mainScreenPresenterImplProvider = MainScreenPresenterImpl_Factory.create(mainScreenUseCaseProvider, moviesUseCaseProvider, tvShowUseCaseProvider, tvUseCaseProvider, catchupUseCaseProvider, libraryUseCaseProvider, provideErrorObserverProvider);
        this.provideMainScreenPresenterProvider = DoubleCheck.provider((Provider) mainScreenPresenterImplProvider);
        this.provideTimerProvider = DoubleCheck.provider(TimerModule_ProvideTimerFactory.create(timerModuleParam));
        // Live and catchup presenters each take both the TV and catchup use cases, in opposite
        // argument order; both are cached, so the two presenters share them.
        this.livePresenterImplProvider = LivePresenterImpl_Factory.create(tvUseCaseProvider, provideErrorObserverProvider, catchupUseCaseProvider);
        this.provideTvPresenterProvider = DoubleCheck.provider((Provider) livePresenterImplProvider);
        this.catchupPresenterImplProvider = CatchupPresenterImpl_Factory.create(catchupUseCaseProvider, provideErrorObserverProvider, tvUseCaseProvider);
        this.provideCatchupPresenterForUIProvider = DoubleCheck.provider((Provider) catchupPresenterImplProvider);
        this.libraryPresenterImplProvider = LibraryPresenterImpl_Factory.create(libraryUseCaseProvider, provideErrorObserverProvider);
        this.provideLibraryPresenterProvider = DoubleCheck.provider((Provider) libraryPresenterImplProvider);
        // InstanceFactory.create rejects null, but Builder.build() has already required a non-null
        // Context, so this does not throw in practice.
        this.applicationContextProvider = InstanceFactory.create(applicationContextParam);
        // Unscoped, so a new TordanorSharedPreferences is built for every AppConfigImpl the factory
        // creates. Because provideAppConfigProvider memoizes the result, that happens once along
        // this path.
        this.tordanorSharedPreferencesProvider = TordanorSharedPreferences_Factory.create(applicationContextProvider);
        // Captures the base-core SystemProvider and the unscoped TordanorSharedPreferences factory
        // just above it.
        this.appConfigImplProvider = AppConfigImpl_Factory.create(provideBaseCoreSystemProvider, tordanorSharedPreferencesProvider);
        this.provideAppConfigProvider = DoubleCheck.provider((Provider) appConfigImplProvider);
        this.provideDrmPersistentLicenseDaoProvider = DoubleCheck.provider(DbModule_ProvideDrmPersistentLicenseDaoFactory.create(dbModuleParam));
        // The media data source takes the DRM license DAO, wired just above, and the shared
        // preferences.
        this.mediaDataSourceImplProvider = MediaDataSourceImpl_Factory.create(provideDrmPersistentLicenseDaoProvider, provideSharedPreferencesProvider);
        this.provideMediaDataSourceProvider = DoubleCheck.provider((Provider) mediaDataSourceImplProvider);
        this.mediaRepositoryImplProvider = MediaRepositoryImpl_Factory.create(provideMediaDataSourceProvider);
        this.provideMediaRepositoryProvider = DoubleCheck.provider((Provider) mediaRepositoryImplProvider);
        // MaintenanceRepositoryImpl needs the TV, VOD and media repositories and the carousels
        // cache, which is why the media chain is wired before it.
        this.maintenanceRepositoryImplProvider = MaintenanceRepositoryImpl_Factory.create(provideAppRepositoryProvider, provideVodRepositoryProvider, provideMediaRepositoryProvider, carouselsRepositoryImplProvider);
        this.provideMaintenceRepositoryProvider = DoubleCheck.provider((Provider) maintenanceRepositoryImplProvider);
        // MainFrameUseCase takes the memoized AppConfig, the main-frame, maintenance and TV
        // repositories and the base-core SystemProvider; all must already exist here.
        this.mainFrameUseCaseProvider = MainFrameUseCase_Factory.create(provideAppConfigProvider, provideMainFrameRepositoryProvider, provideBaseCoreSystemProvider, provideMaintenceRepositoryProvider, provideAppRepositoryProvider);
        // MainFramePresenterImpl also takes loginUseCaseProvider, so it gets a LoginUseCase of its
        // own alongside the login presenter's.
        this.mainFramePresenterImplProvider = MainFramePresenterImpl_Factory.create(mainFrameUseCaseProvider, loginUseCaseProvider, provideErrorObserverProvider, provideAnnouncementObserverProvider, provideBaseCoreSystemProvider);
        this.provideMainFramePresenterProvider = DoubleCheck.provider((Provider) mainFramePresenterImplProvider);
        // FingerPrintModule supplies two bindings: the FingerPrintManager near the top and this
        // FingerPrintCommonEngine.
        this.provideFingerDataProvider = DoubleCheck.provider(FingerPrintModule_ProvideFingerDataFactory.create(fingerPrintModuleParam));
        this.provideMerlinProvider = DoubleCheck.provider(MarlinModule_ProvideMerlinProviderFactory.create(marlinModuleParam));
    }

    /**
     * Sets members on an existing ApplicationTordanor. The caller owns the instance.
     */
    @Override
    public void inject(ApplicationTordanor application) {
        injectApplicationTordanor(application);
    }

    @Override
    public LoginSubcomponentImpl provideLoginComponent() {
        // A new LoginSubcomponentImplImpl on each call. It has no fields, so separate instances
        // differ only in identity, and every shared object comes from this component.
        return new LoginSubcomponentImplImpl();
    }

    @Override
    public VodSubcomponentImpl provideVodComponent() {
        // New stateless holder per call; its children each build their own ViewModelFactory.
        return new VodSubcomponentImplImpl();
    }

    @Override
    public ErrorSubComponentImpl provideErrorComponent() {
        // New stateless holder per call; each child it creates wires a fresh error use case chain.
        return new ErrorSubComponentImplImpl();
    }

    @Override
    public MainSubComponentImpl provideMainComponent() {
        return new MainSubComponentImplImpl();
    }

    @Override
    public TvSubComponentImpl provideTvComponent() {
        // New stateless holder per call; the TV children read the component-wide LivePresenterUI
        // and GlobalTimer.
        return new TvSubComponentImplImpl();
    }

    @Override
    public CatchupSubComponentImpl provideCatchupComponent() {
        return new CatchupSubComponentImplImpl();
    }

    @Override
    public EpgSubComponentImpl provideEpgComponent() {
        // New stateless holder per call; each EPG child builds its own EpgUseCase.
        return new EpgSubComponentImplImpl();
    }

    @Override
    public LibrarySubComponentImpl provideLibraryComponent() {
        return new LibrarySubComponentImplImpl();
    }

    @Override
    public SettingsSubComponentImpl provideSettingsComponent() {
        // Unlike the other feature getters, this one creates state: each new
        // SettingsSubComponentImplImpl wires its own settings repository and memoized presenter,
        // so two calls give two different SettingsPresenter instances.
        return new SettingsSubComponentImplImpl();
    }

    @Override
    public AppsSubComponentImpl provideAppsComponent() {
        // The apps holder it returns offers only an Stb child.
        return new AppsSubComponentImplImpl();
    }

    @Override
    public MainFrameSubComponentImpl provideMainFrameComponent() {
        // The main-frame children each wire their own EpgUseCase, so theirs differs from the one
        // used by the EPG screens.
        return new MainFrameSubComponentImplImpl();
    }

    @Override
    public MediaSubcomponentImpl provideMediaComponent() {
        // Each media child builds its own MediaDomain and MediaPresenterImpl over the shared
        // MediaRepository.
        return new MediaSubcomponentImplImpl();
    }

    /**
     * Sets eight members from component-level providers. The first call runs the error,
     * announcement, system, dictionary, push, fingerprint and UDP module methods through
     * DoubleCheck; later calls reuse those same instances, and only the AppConfig is new each
     * time. Returns the same instance it was given.
     */
    @SuppressWarnings("unchecked")
    private ApplicationTordanor injectApplicationTordanor(ApplicationTordanor instance) {
        ApplicationTordanor_MembersInjector.injectErrorProcessing(instance, provideErrorObserverProvider.get());
        ApplicationTordanor_MembersInjector.injectAnnouncementsProcessing(instance, provideAnnouncementObserverProvider.get());
        ApplicationTordanor_MembersInjector.injectSystemProvider(instance, provideBaseCoreSystemProvider.get());
        // ApplicationTordanor gets its AppConfig from getAppConfigImpl(), not from
        // provideAppConfigProvider.get(). Any state held inside the application's AppConfig object
        // is therefore separate from the AppConfig held by the use cases.
        ApplicationTordanor_MembersInjector.injectAppConfig(instance, getAppConfigImpl());
        ApplicationTordanor_MembersInjector.injectDictionaryProvider(instance, provideDictionaryProvider.get());
        ApplicationTordanor_MembersInjector.injectPushProvider(instance, providePushProvider.get());
        ApplicationTordanor_MembersInjector.injectFingerPrintManager(instance, provideFingerPrintObserverProvider.get());
        ApplicationTordanor_MembersInjector.injectUdpManager(instance, provideFingerPrintObserverProvider2.get());
        return instance;
    }

    /**
     * Stateless holder that creates a mobile or Stb login child on demand; as an inner class it
     * reads the outer component's provider fields.
     */
    private final class LoginSubcomponentImplImpl implements LoginSubcomponentImpl {
        @Override
        public MobileLoginFragmentSubcomponent provideMobileComponent() {
            return new MobileLoginFragmentSubcomponentImpl();
        }

        @Override
        public StbLoginFragmentSubcomponent provideStbComponent() {
            return new StbLoginFragmentSubcomponentImpl();
        }

        /**
         * One ViewModelFactory per child instance serves all three mobile login fragments. The map
         * has a single entry, so only MobileLoginViewModel can be looked up through it.
         */
        private final class MobileLoginFragmentSubcomponentImpl implements MobileLoginFragmentSubcomponent {
            private Provider<MobileLoginViewModel> mobileLoginViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                this.mobileLoginViewModelProvider = MobileLoginViewModel_Factory.create(provideLoginPresenterProvider);
                // The argument to builder() is the expected entry count. The map stores the
                // Provider, not a view model, so no MobileLoginViewModel is created here.
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileLoginViewModel.class, (Provider) mobileLoginViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                // SingleCheck makes every fragment injected by this child receive the same
                // ViewModelFactory; a second child from another provideMobileComponent() call gets
                // a different one.
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            /**
             * Wiring runs in the constructor so the provider fields are set before any inject
             * method can read them.
             */
            private MobileLoginFragmentSubcomponentImpl() {
                initialize();
            }

            @Override
            public void inject(MobileLoginFragment fragment) {
                injectMobileLoginFragment(fragment);
            }

            @Override
            public void inject(MobileLoginChooseProfileFragment fragment) {
                injectMobileLoginChooseProfileFragment(fragment);
            }

            @Override
            public void inject(MobileLoginCreateProfileFragment fragment) {
                injectMobileLoginCreateProfileFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private MobileLoginFragment injectMobileLoginFragment(MobileLoginFragment instance) {
                // Sets the factory field declared on the mobile base fragment; the fragment
                // obtains MobileLoginViewModel only through what this factory's map holds.
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileLoginChooseProfileFragment injectMobileLoginChooseProfileFragment(MobileLoginChooseProfileFragment instance) {
                // Receives the same factory object as MobileLoginFragment when both are injected
                // by one child.
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileLoginCreateProfileFragment injectMobileLoginCreateProfileFragment(MobileLoginCreateProfileFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }

        /**
         * Stb login child with a single fragment and a one-entry map.
         */
        private final class StbLoginFragmentSubcomponentImpl implements StbLoginFragmentSubcomponent {
            private Provider<StbLoginViewModel> stbLoginViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                // StbLoginViewModel reads the same memoized LoginPresenter as
                // MobileLoginViewModel, so both device types share login presenter state.
                this.stbLoginViewModelProvider = StbLoginViewModel_Factory.create(provideLoginPresenterProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbLoginViewModel.class, (Provider) stbLoginViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private StbLoginFragmentSubcomponentImpl() {
                initialize();
            }

            @Override
            public void inject(StbLoginFragment fragment) {
                injectStbLoginFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private StbLoginFragment injectStbLoginFragment(StbLoginFragment instance) {
                // Uses the Stb base fragment's injector, which is the only difference from the
                // mobile path.
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }
    }

    /**
     * Stateless holder for the VOD children; the presenters they use are component-wide.
     */
    private final class VodSubcomponentImplImpl implements VodSubcomponentImpl {
        @Override
        public MobileVodFragmentSubcomponent provideMobileComponent() {
            return new MobileVodFragmentSubcomponentImpl();
        }

        @Override
        public StbVodFragmentSubcomponent provideStbComponent() {
            return new StbVodFragmentSubcomponentImpl();
        }

        /**
         * Ten inject methods share one ViewModelFactory whose map has three entries. For example,
         * a MobileMoviesListFragment and a MobileTvShowPreviewFragment injected by one child get
         * the same factory and can each resolve MobileVodViewModel, MobileTvShowViewModel or
         * MobileMoviesViewModel from it.
         */
        private final class MobileVodFragmentSubcomponentImpl implements MobileVodFragmentSubcomponent {
            private Provider<MobileVodViewModel> mobileVodViewModelProvider;

            private Provider<MobileTvShowViewModel> mobileTvShowViewModelProvider;

            private Provider<MobileMoviesViewModel> mobileMoviesViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                this.mobileVodViewModelProvider = MobileVodViewModel_Factory.create(provideVodPresenterProvider);
                this.mobileTvShowViewModelProvider = MobileTvShowViewModel_Factory.create(provideTvShowPresenterProvider);
                this.mobileMoviesViewModelProvider = MobileMoviesViewModel_Factory.create(provideMoviesPresenterProvider);
                // The 3 passed to builder() matches the three puts chained after it; each key is
                // the view model's Class object.
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(3).put(MobileVodViewModel.class, (Provider) mobileVodViewModelProvider).put(MobileTvShowViewModel.class, (Provider) mobileTvShowViewModelProvider).put(MobileMoviesViewModel.class, (Provider) mobileMoviesViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                // One cached factory for all ten fragment types handled by this child.
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private MobileVodFragmentSubcomponentImpl() {
                initialize();
            }

            @Override
            public void inject(MobileVodFragment fragment) {
                injectMobileVodFragment(fragment);
            }

            @Override
            public void inject(MobileVodPreviewFragment fragment) {
                injectMobileVodPreviewFragment(fragment);
            }

            @Override
            public void inject(MobileMoviesListFragment fragment) {
                injectMobileMoviesListFragment(fragment);
            }

            @Override
            public void inject(MobileTvShowListFragment fragment) {
                injectMobileTvShowListFragment(fragment);
            }

            @Override
            public void inject(MobileTvShowPreviewFragment fragment) {
                injectMobileTvShowPreviewFragment(fragment);
            }

            @Override
            public void inject(MobileTvShowMainFragment fragment) {
                injectMobileTvShowMainFragment(fragment);
            }

            @Override
            public void inject(MobileVodSearchFragment fragment) {
                injectMobileVodSearchFragment(fragment);
            }

            @Override
            public void inject(MobileMoviesMainFragment fragment) {
                injectMobileMoviesMainFragment(fragment);
            }

            @Override
            public void inject(MobileMoviesCategoryContentFragment fragment) {
                injectMobileMoviesCategoryContentFragment(fragment);
            }

            @Override
            public void inject(MobileTvShowCategoryContentFragment fragment) {
                injectMobileTvShowCategoryContentFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private MobileVodFragment injectMobileVodFragment(MobileVodFragment instance) {
                // Every injector in this child sets only the view model factory; none of the VOD
                // fragments gets a GlobalTimer.
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileVodPreviewFragment injectMobileVodPreviewFragment(MobileVodPreviewFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileMoviesListFragment injectMobileMoviesListFragment(MobileMoviesListFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileTvShowListFragment injectMobileTvShowListFragment(MobileTvShowListFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileTvShowPreviewFragment injectMobileTvShowPreviewFragment(MobileTvShowPreviewFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileTvShowMainFragment injectMobileTvShowMainFragment(MobileTvShowMainFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileVodSearchFragment injectMobileVodSearchFragment(MobileVodSearchFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileMoviesMainFragment injectMobileMoviesMainFragment(MobileMoviesMainFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileMoviesCategoryContentFragment injectMobileMoviesCategoryContentFragment(MobileMoviesCategoryContentFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileTvShowCategoryContentFragment injectMobileTvShowCategoryContentFragment(MobileTvShowCategoryContentFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }

        /**
         * Twelve Stb fragments share a factory with two entries; this map has no entry for a
         * VOD-wide view model like the mobile MobileVodViewModel.
         */
        private final class StbVodFragmentSubcomponentImpl implements StbVodFragmentSubcomponent {
            private Provider<StbMoviesViewModel> stbMoviesViewModelProvider;

            private Provider<StbTvShowViewModel> stbTvShowViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                this.stbMoviesViewModelProvider = StbMoviesViewModel_Factory.create(provideMoviesPresenterProvider);
                this.stbTvShowViewModelProvider = StbTvShowViewModel_Factory.create(provideTvShowPresenterProvider);
                // The 2 passed to builder() matches the movies and TV show puts.
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2).put(StbMoviesViewModel.class, (Provider) stbMoviesViewModelProvider).put(StbTvShowViewModel.class, (Provider) stbTvShowViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private StbVodFragmentSubcomponentImpl() {
                initialize();
            }

            @Override
            public void inject(StbMoviesListFragment fragment) {
                injectStbMoviesListFragment(fragment);
            }

            @Override
            public void inject(StbMoviesPreviewFragment fragment) {
                injectStbMoviesPreviewFragment(fragment);
            }

            @Override
            public void inject(StbMoviesPlayerFragment fragment) {
                injectStbMoviesPlayerFragment(fragment);
            }

            @Override
            public void inject(StbMoviesMainFragment fragment) {
                injectStbMoviesMainFragment(fragment);
            }

            @Override
            public void inject(StbTvShowMainFragment fragment) {
                injectStbTvShowMainFragment(fragment);
            }

            @Override
            public void inject(StbTvShowCategoryContentFragment fragment) {
                injectStbTvShowCategoryContentFragment(fragment);
            }

            @Override
            public void inject(StbTvShowListFragment fragment) {
                injectStbTvShowListFragment(fragment);
            }

            @Override
            public void inject(StbTvShowPreviewFragment fragment) {
                injectStbTvShowPreviewFragment(fragment);
            }

            @Override
            public void inject(StbTvShowSearchFragment fragment) {
                injectStbTvShowSearchFragment(fragment);
            }

            @Override
            public void inject(StbTvShowPlayerFragment fragment) {
                injectStbTvShowPlayerFragment(fragment);
            }

            @Override
            public void inject(StbMoviesCategoryContentFragment fragment) {
                injectStbMoviesCategoryContentFragment(fragment);
            }

            @Override
            public void inject(StbMoviesSearchFragment fragment) {
                injectStbMoviesSearchFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private StbMoviesListFragment injectStbMoviesListFragment(StbMoviesListFragment instance) {
                // Like the mobile VOD injectors, each Stb one sets only the view model factory.
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbMoviesPreviewFragment injectStbMoviesPreviewFragment(StbMoviesPreviewFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbMoviesPlayerFragment injectStbMoviesPlayerFragment(StbMoviesPlayerFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbMoviesMainFragment injectStbMoviesMainFragment(StbMoviesMainFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbTvShowMainFragment injectStbTvShowMainFragment(StbTvShowMainFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbTvShowCategoryContentFragment injectStbTvShowCategoryContentFragment(StbTvShowCategoryContentFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbTvShowListFragment injectStbTvShowListFragment(StbTvShowListFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbTvShowPreviewFragment injectStbTvShowPreviewFragment(StbTvShowPreviewFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbTvShowSearchFragment injectStbTvShowSearchFragment(StbTvShowSearchFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbTvShowPlayerFragment injectStbTvShowPlayerFragment(StbTvShowPlayerFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbMoviesCategoryContentFragment injectStbMoviesCategoryContentFragment(StbMoviesCategoryContentFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbMoviesSearchFragment injectStbMoviesSearchFragment(StbMoviesSearchFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }
    }

    /**
     * Stateless holder for the error children, which, unlike most features, build their own use
     * case and presenter chain.
     */
    private final class ErrorSubComponentImplImpl implements ErrorSubComponentImpl {
        @Override
        public MobileErrorFragmentSubcomponent provideMobileComponent() {
            return new MobileErrorFragmentSubcomponentImpl();
        }

        @Override
        public StbErrorFragmentSubcomponent provideStbComponent() {
            return new StbErrorFragmentSubcomponentImpl();
        }

        /**
         * ErrorUseCase and ErrorPresenterImpl are plain factories with no caching in this class,
         * so nothing here makes two MobileErrorViewModel instances share a presenter.
         */
        private final class MobileErrorFragmentSubcomponentImpl implements MobileErrorFragmentSubcomponent {
            private Provider<ErrorUseCase> errorUseCaseProvider;

            private Provider<ErrorPresenterImpl> errorPresenterImplProvider;

            private Provider<MobileErrorViewModel> mobileErrorViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                // ErrorUseCase reads the outer LoginRepository and both system providers, so error
                // screens see the same login repository as the login flow.
                this.errorUseCaseProvider = ErrorUseCase_Factory.create(provideLoginRepositoryProvider, provideSystemProvider, provideBaseCoreSystemProvider);
                this.errorPresenterImplProvider = ErrorPresenterImpl_Factory.create(errorUseCaseProvider);
                this.mobileErrorViewModelProvider = MobileErrorViewModel_Factory.create(errorPresenterImplProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileErrorViewModel.class, (Provider) mobileErrorViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private MobileErrorFragmentSubcomponentImpl() {
                initialize();
            }

            @Override
            public void inject(MobileErrorFragment fragment) {
                injectMobileErrorFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private MobileErrorFragment injectMobileErrorFragment(MobileErrorFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }

        /**
         * Mirrors the mobile error child with its own unscoped chain; the two children share no
         * presenter or use case object.
         */
        private final class StbErrorFragmentSubcomponentImpl implements StbErrorFragmentSubcomponent {
            private Provider<ErrorUseCase> errorUseCaseProvider;

            private Provider<ErrorPresenterImpl> errorPresenterImplProvider;

            private Provider<StbErrorViewModel> stbErrorViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                this.errorUseCaseProvider = ErrorUseCase_Factory.create(provideLoginRepositoryProvider, provideSystemProvider, provideBaseCoreSystemProvider);
                this.errorPresenterImplProvider = ErrorPresenterImpl_Factory.create(errorUseCaseProvider);
                this.stbErrorViewModelProvider = StbErrorViewModel_Factory.create(errorPresenterImplProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbErrorViewModel.class, (Provider) stbErrorViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private StbErrorFragmentSubcomponentImpl() {
                initialize();
            }

            @Override
            public void inject(StbErrorFragment fragment) {
                injectStbErrorFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private StbErrorFragment injectStbErrorFragment(StbErrorFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }
    }

    /**
     * Stateless holder for the main-screen children.
     */
    private final class MainSubComponentImplImpl implements MainSubComponentImpl {
        @Override
        public MobileMainFragmentSubComponent provideMobileComponent() {
            return new MobileMainFragmentSubComponentImpl();
        }

        @Override
        public StbMainFragmentSubComponent provideStbComponent() {
            return new StbMainFragmentSubComponentImpl();
        }

        /**
         * The Stb main screen view model takes the movies presenter, the main-screen presenter and
         * the base-core SystemProvider.
         */
        private final class StbMainFragmentSubComponentImpl implements StbMainFragmentSubComponent {
            private Provider<StbMainViewModel> stbMainViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                this.stbMainViewModelProvider = StbMainViewModel_Factory.create(provideMoviesPresenterProvider, provideMainScreenPresenterProvider, provideBaseCoreSystemProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbMainViewModel.class, (Provider) stbMainViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private StbMainFragmentSubComponentImpl() {
                initialize();
            }

            @Override
            public void inject(StbMainFragment fragment) {
                injectStbMainFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private StbMainFragment injectStbMainFragment(StbMainFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                // The timer is set directly on the fragment, so it gets the component-wide
                // GlobalTimer without going through its view model.
                StbMainFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
                return instance;
            }
        }

        /**
         * The mobile main child's map holds only MainScreenViewModel, which takes just the
         * main-screen presenter.
         */
        private final class MobileMainFragmentSubComponentImpl implements MobileMainFragmentSubComponent {
            private Provider<MainScreenViewModel> mainScreenViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                this.mainScreenViewModelProvider = MainScreenViewModel_Factory.create(provideMainScreenPresenterProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MainScreenViewModel.class, (Provider) mainScreenViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private MobileMainFragmentSubComponentImpl() {
                initialize();
            }

            @Override
            public void inject(MobileMainFragment fragment) {
                injectMobileMainFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private MobileMainFragment injectMobileMainFragment(MobileMainFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                // Same GlobalTimer instance as the Stb main fragment and the TV and EPG fragments.
                MobileMainFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
                return instance;
            }
        }
    }

    /**
     * Stateless holder for the TV children; every TV fragment also receives the GlobalTimer.
     */
    private final class TvSubComponentImplImpl implements TvSubComponentImpl {
        @Override
        public MobileTvFragmentSubComponent provideMobileComponent() {
            return new MobileTvFragmentSubComponentImpl();
        }

        @Override
        public StbTvFragmentSubComponent provideStbComponent() {
            return new StbTvFragmentSubComponentImpl();
        }

        /**
         * Three mobile TV fragments share one factory with a single MobileTvViewModel entry.
         */
        private final class MobileTvFragmentSubComponentImpl implements MobileTvFragmentSubComponent {
            private Provider<MobileTvViewModel> mobileTvViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                // MobileTvViewModel is built on the component-wide LivePresenterUI, the same one
                // StbTvViewModel uses.
                this.mobileTvViewModelProvider = MobileTvViewModel_Factory.create(provideTvPresenterProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileTvViewModel.class, (Provider) mobileTvViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private MobileTvFragmentSubComponentImpl() {
                initialize();
            }

            @Override
            public void inject(MobileTvListFragment fragment) {
                injectMobileTvListFragment(fragment);
            }

            @Override
            public void inject(MobileTvPlayerFragment fragment) {
                injectMobileTvPlayerFragment(fragment);
            }

            @Override
            public void inject(MobileTvMainFragment fragment) {
                injectMobileTvMainFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private MobileTvListFragment injectMobileTvListFragment(MobileTvListFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                // Each TV fragment gets both the factory and the timer; the two calls do not
                // depend on each other.
                MobileTvListFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileTvPlayerFragment injectMobileTvPlayerFragment(MobileTvPlayerFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                MobileTvPlayerFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileTvMainFragment injectMobileTvMainFragment(MobileTvMainFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                MobileTvMainFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
                return instance;
            }
        }

        /**
         * Four Stb TV fragments share one factory with a single StbTvViewModel entry.
         */
        private final class StbTvFragmentSubComponentImpl implements StbTvFragmentSubComponent {
            private Provider<StbTvViewModel> stbTvViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                this.stbTvViewModelProvider = StbTvViewModel_Factory.create(provideTvPresenterProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbTvViewModel.class, (Provider) stbTvViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private StbTvFragmentSubComponentImpl() {
                initialize();
            }

            @Override
            public void inject(StbTvListFragment fragment) {
                injectStbTvListFragment(fragment);
            }

            @Override
            public void inject(StbTvPlayerFragment fragment) {
                injectStbTvPlayerFragment(fragment);
            }

            @Override
            public void inject(StbTvMainFragment fragment) {
                injectStbTvMainFragment(fragment);
            }

            @Override
            public void inject(StbTvSearchFragment fragment) {
                injectStbTvSearchFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private StbTvListFragment injectStbTvListFragment(StbTvListFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                // Same factory-then-timer pattern as the mobile TV injectors, through the Stb base
                // fragment's injector.
                StbTvListFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbTvPlayerFragment injectStbTvPlayerFragment(StbTvPlayerFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                StbTvPlayerFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbTvMainFragment injectStbTvMainFragment(StbTvMainFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                StbTvMainFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbTvSearchFragment injectStbTvSearchFragment(StbTvSearchFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                StbTvSearchFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
                return instance;
            }
        }
    }

    /**
     * Stateless holder for the catchup children.
     */
    private final class CatchupSubComponentImplImpl implements CatchupSubComponentImpl {
        @Override
        public MobileCatchupFragmentSubComponent provideMobileComponent() {
            return new MobileCatchupFragmentSubComponentImpl();
        }

        @Override
        public StbCatchupFragmentSubComponent provideStbComponent() {
            return new StbCatchupFragmentSubComponentImpl();
        }

        /**
         * Three mobile catchup fragments share one factory with a single MobileCatchupViewModel
         * entry.
         */
        private final class MobileCatchupFragmentSubComponentImpl implements MobileCatchupFragmentSubComponent {
            private Provider<MobileCatchupViewModel> mobileCatchupViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                // Built on the component-wide CatchupPresenterUI, which is also passed to both
                // main-frame view models.
                this.mobileCatchupViewModelProvider = MobileCatchupViewModel_Factory.create(provideCatchupPresenterForUIProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileCatchupViewModel.class, (Provider) mobileCatchupViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private MobileCatchupFragmentSubComponentImpl() {
                initialize();
            }

            @Override
            public void inject(MobileCatchupFragment fragment) {
                injectMobileCatchupFragment(fragment);
            }

            @Override
            public void inject(MobileCatchupProgrammesFragment fragment) {
                injectMobileCatchupProgrammesFragment(fragment);
            }

            @Override
            public void inject(MobileCatchupPlayFragment fragment) {
                injectMobileCatchupPlayFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private MobileCatchupFragment injectMobileCatchupFragment(MobileCatchupFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileCatchupProgrammesFragment injectMobileCatchupProgrammesFragment(MobileCatchupProgrammesFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileCatchupPlayFragment injectMobileCatchupPlayFragment(MobileCatchupPlayFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }

        /**
         * Two Stb catchup fragments share one factory with a single StbCatchupViewModel entry.
         */
        private final class StbCatchupFragmentSubComponentImpl implements StbCatchupFragmentSubComponent {
            private Provider<StbCatchupViewModel> stbCatchupViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                this.stbCatchupViewModelProvider = StbCatchupViewModel_Factory.create(provideCatchupPresenterForUIProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbCatchupViewModel.class, (Provider) stbCatchupViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private StbCatchupFragmentSubComponentImpl() {
                initialize();
            }

            @Override
            public void inject(StbCatchupFragment fragment) {
                injectStbCatchupFragment(fragment);
            }

            @Override
            public void inject(StbCatchupPlayerFragment fragment) {
                injectStbCatchupPlayerFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private StbCatchupFragment injectStbCatchupFragment(StbCatchupFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbCatchupPlayerFragment injectStbCatchupPlayerFragment(StbCatchupPlayerFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }
    }

    /**
     * Stateless holder for the EPG children.
     */
    private final class EpgSubComponentImplImpl implements EpgSubComponentImpl {
        @Override
        public MobileEpgFragmentSubComponent provideMobileComponent() {
            return new MobileEpgFragmentSubComponentImpl();
        }

        @Override
        public StbEpgFragmentSubComponent provideStbComponent() {
            return new StbEpgFragmentSubComponentImpl();
        }

        /**
         * Builds its own SingleCheck EpgUseCase, so there is one per child instance, while
         * EpgPresenterImpl gets no caching. Two MobileEpgViewModels from one child share the
         * EpgUseCase and the component's TvUseCase, but nothing here makes them share an
         * EpgPresenterImpl.
         */
        private final class MobileEpgFragmentSubComponentImpl implements MobileEpgFragmentSubComponent {
            private Provider<EpgUseCase> epgUseCaseProvider;

            private Provider<EpgPresenterImpl> epgPresenterImplProvider;

            private Provider<MobileEpgViewModel> mobileEpgViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                // EpgUseCase is built on the TVRepository, not on the EPG repository directly.
                this.epgUseCaseProvider = SingleCheck.provider(EpgUseCase_Factory.create(provideAppRepositoryProvider));
                // Besides the EPG use case, the presenter takes the component-wide TvUseCase and
                // ErrorProcessing.
                this.epgPresenterImplProvider = EpgPresenterImpl_Factory.create(epgUseCaseProvider, tvUseCaseProvider, provideErrorObserverProvider);
                this.mobileEpgViewModelProvider = MobileEpgViewModel_Factory.create(epgPresenterImplProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileEpgViewModel.class, (Provider) mobileEpgViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private MobileEpgFragmentSubComponentImpl() {
                initialize();
            }

            @Override
            public void inject(MobileEpgFragment fragment) {
                injectMobileEpgFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private MobileEpgFragment injectMobileEpgFragment(MobileEpgFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                // The EPG fragment also receives the component-wide GlobalTimer.
                MobileEpgFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
                return instance;
            }
        }

        /**
         * Wires an EpgUseCase separate from the mobile child's, since the SingleCheck lives in
         * this instance.
         */
        private final class StbEpgFragmentSubComponentImpl implements StbEpgFragmentSubComponent {
            private Provider<EpgUseCase> epgUseCaseProvider;

            private Provider<EpgPresenterImpl> epgPresenterImplProvider;

            private Provider<StbEpgViewModel> stbEpgViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                this.epgUseCaseProvider = SingleCheck.provider(EpgUseCase_Factory.create(provideAppRepositoryProvider));
                this.epgPresenterImplProvider = EpgPresenterImpl_Factory.create(epgUseCaseProvider, tvUseCaseProvider, provideErrorObserverProvider);
                this.stbEpgViewModelProvider = StbEpgViewModel_Factory.create(epgPresenterImplProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbEpgViewModel.class, (Provider) stbEpgViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private StbEpgFragmentSubComponentImpl() {
                initialize();
            }

            @Override
            public void inject(StbEpgFragment fragment) {
                injectStbEpgFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private StbEpgFragment injectStbEpgFragment(StbEpgFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                StbEpgFragment_MembersInjector.injectGlobalTimer(instance, provideTimerProvider.get());
                return instance;
            }
        }
    }

    /**
     * Stateless holder for the library children.
     */
    private final class LibrarySubComponentImplImpl implements LibrarySubComponentImpl {
        @Override
        public MobileLibraryFragmentSubComponent provideMobileComponent() {
            return new MobileLibraryFragmentSubComponentImpl();
        }

        @Override
        public StbLibraryFragmentSubComponent provideStbComponent() {
            return new StbLibraryFragmentSubComponentImpl();
        }

        /**
         * Two mobile library fragments share one factory with a single MobileLibraryViewModel
         * entry.
         */
        private final class MobileLibraryFragmentSubComponentImpl implements MobileLibraryFragmentSubComponent {
            private Provider<MobileLibraryViewModel> mobileLibraryViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                this.mobileLibraryViewModelProvider = MobileLibraryViewModel_Factory.create(provideLibraryPresenterProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileLibraryViewModel.class, (Provider) mobileLibraryViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private MobileLibraryFragmentSubComponentImpl() {
                initialize();
            }

            @Override
            public void inject(MobileLibraryFragment fragment) {
                injectMobileLibraryFragment(fragment);
            }

            @Override
            public void inject(MobileLibraryPlayerFragment fragment) {
                injectMobileLibraryPlayerFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private MobileLibraryFragment injectMobileLibraryFragment(MobileLibraryFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileLibraryPlayerFragment injectMobileLibraryPlayerFragment(MobileLibraryPlayerFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }

        /**
         * Two Stb library fragments share one factory with a single StbLibraryViewModel entry,
         * built on the same library presenter as the mobile one.
         */
        private final class StbLibraryFragmentSubComponentImpl implements StbLibraryFragmentSubComponent {
            private Provider<StbLibraryViewModel> stbLibraryViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                this.stbLibraryViewModelProvider = StbLibraryViewModel_Factory.create(provideLibraryPresenterProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbLibraryViewModel.class, (Provider) stbLibraryViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private StbLibraryFragmentSubComponentImpl() {
                initialize();
            }

            @Override
            public void inject(StbLibraryFragment fragment) {
                injectStbLibraryFragment(fragment);
            }

            @Override
            public void inject(StbLibraryPlayerFragment fragment) {
                injectStbLibraryPlayerFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private StbLibraryFragment injectStbLibraryFragment(StbLibraryFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private StbLibraryPlayerFragment injectStbLibraryPlayerFragment(StbLibraryPlayerFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }
    }

    /**
     * Unlike the other feature holders, this one owns providers, so its settings repository and
     * presenter are scoped to this instance rather than to the whole component.
     */
    private final class SettingsSubComponentImplImpl implements SettingsSubComponentImpl {
        private Provider<SettingsSharedPrefDataSource> settingsSharedPrefDataSourceProvider;

        private Provider<SettingsRepositoryImpl> settingsRepositoryImplProvider;

        private Provider<SettingsRepository> provideSettingsRepositoryProvider;

        private Provider<SettingsUseCase> settingsUseCaseProvider;

        private Provider<SettingsPresenterImpl> settingsPresenterImplProvider;

        private Provider<SettingsPresenter> provideSettingsPresenterProvider;

        /**
         * Runs in the constructor, before any child can be created, because both children capture
         * provideSettingsPresenterProvider from this instance.
         */
        @SuppressWarnings("unchecked")
        private void initialize() {
            this.settingsSharedPrefDataSourceProvider = SettingsSharedPrefDataSource_Factory.create(provideSharedPreferencesProvider);
            // SettingsRepositoryImpl takes the preferences-backed settings source and the login
            // net source.
            this.settingsRepositoryImplProvider = SettingsRepositoryImpl_Factory.create(settingsSharedPrefDataSourceProvider, loginNetDataSourceProvider);
            // This DoubleCheck caches per SettingsSubComponentImplImpl, so each
            // provideSettingsComponent() call yields a new SettingsRepository.
            this.provideSettingsRepositoryProvider = DoubleCheck.provider((Provider) settingsRepositoryImplProvider);
            // SettingsUseCase gets no caching here; it takes the component-wide memoized
            // AppConfig, so settings and the main-frame use case share that AppConfig.
            this.settingsUseCaseProvider = SettingsUseCase_Factory.create(provideSettingsRepositoryProvider, provideBaseCoreSystemProvider, provideAppConfigProvider);
            // The presenter takes the settings use case, ErrorProcessing and the component-wide
            // FingerPrintManager.
            this.settingsPresenterImplProvider = SettingsPresenterImpl_Factory.create(settingsUseCaseProvider, provideErrorObserverProvider, provideFingerPrintObserverProvider);
            this.provideSettingsPresenterProvider = DoubleCheck.provider((Provider) settingsPresenterImplProvider);
        }

        private SettingsSubComponentImplImpl() {
            initialize();
        }

        @Override
        public MobileSettingsFragmentSubComponent provideMobileComponent() {
            return new MobileSettingsFragmentSubComponentImpl();
        }

        @Override
        public StbSettingsFragmentSubComponent provideStbComponent() {
            return new StbSettingsFragmentSubComponentImpl();
        }

        /**
         * Eight mobile settings fragments share one factory with a single MobileSettingsViewModel
         * entry.
         */
        private final class MobileSettingsFragmentSubComponentImpl implements MobileSettingsFragmentSubComponent {
            private Provider<MobileSettingsViewModel> mobileSettingsViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                // Reads the enclosing settings holder's presenter, so mobile and Stb children of
                // one holder share a SettingsPresenter while children of a different holder do
                // not.
                this.mobileSettingsViewModelProvider = MobileSettingsViewModel_Factory.create(provideSettingsPresenterProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileSettingsViewModel.class, (Provider) mobileSettingsViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private MobileSettingsFragmentSubComponentImpl() {
                initialize();
            }

            @Override
            public void inject(MobileSettingsFragment fragment) {
                injectMobileSettingsFragment(fragment);
            }

            @Override
            public void inject(MobileSettingsAccountInformationFragment fragment) {
                injectMobileSettingsAccountInformationFragment(fragment);
            }

            @Override
            public void inject(MobileSettingsDeviceInformationFragment fragment) {
                injectMobileSettingsDeviceInformationFragment(fragment);
            }

            @Override
            public void inject(MobileSettingsGlobalSettingsFragment fragment) {
                injectMobileSettingsGlobalSettingsFragment(fragment);
            }

            @Override
            public void inject(MobileSettingsThemesFragment fragment) {
                injectMobileSettingsThemesFragment(fragment);
            }

            @Override
            public void inject(MobileSettingsProfilesFragment fragment) {
                injectMobileSettingsProfilesFragment(fragment);
            }

            @Override
            public void inject(MobileSettingsCreateProfileFragment fragment) {
                injectMobileSettingsCreateProfileFragment(fragment);
            }

            @Override
            public void inject(MobileSettingsEditProfileFragment fragment) {
                injectMobileSettingsEditProfileFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private MobileSettingsFragment injectMobileSettingsFragment(MobileSettingsFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileSettingsAccountInformationFragment injectMobileSettingsAccountInformationFragment(MobileSettingsAccountInformationFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileSettingsDeviceInformationFragment injectMobileSettingsDeviceInformationFragment(MobileSettingsDeviceInformationFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileSettingsGlobalSettingsFragment injectMobileSettingsGlobalSettingsFragment(MobileSettingsGlobalSettingsFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileSettingsThemesFragment injectMobileSettingsThemesFragment(MobileSettingsThemesFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileSettingsProfilesFragment injectMobileSettingsProfilesFragment(MobileSettingsProfilesFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileSettingsCreateProfileFragment injectMobileSettingsCreateProfileFragment(MobileSettingsCreateProfileFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }

            @SuppressWarnings("unchecked")
            private MobileSettingsEditProfileFragment injectMobileSettingsEditProfileFragment(MobileSettingsEditProfileFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }

        /**
         * One Stb settings fragment with a single StbSettingsViewModel entry, built on the same
         * presenter as the mobile child of this holder.
         */
        private final class StbSettingsFragmentSubComponentImpl implements StbSettingsFragmentSubComponent {
            private Provider<StbSettingsViewModel> stbSettingsViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                this.stbSettingsViewModelProvider = StbSettingsViewModel_Factory.create(provideSettingsPresenterProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbSettingsViewModel.class, (Provider) stbSettingsViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private StbSettingsFragmentSubComponentImpl() {
                initialize();
            }

            @Override
            public void inject(StbSettingsFragment fragment) {
                injectStbSettingsFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private StbSettingsFragment injectStbSettingsFragment(StbSettingsFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }
    }

    /**
     * Holder with only an Stb child; there is no mobile apps component.
     */
    private final class AppsSubComponentImplImpl implements AppsSubComponentImpl {
        @Override
        public StbAppsFragmentSubComponent provideStbComponent() {
            return new StbAppsFragmentSubComponentImpl();
        }

        private final class StbAppsFragmentSubComponentImpl implements StbAppsFragmentSubComponent {
            private Provider<StbAppsViewModel> stbAppsViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                // StbAppsViewModel takes only the base-core SystemProvider, with no presenter or
                // use case in between.
                this.stbAppsViewModelProvider = StbAppsViewModel_Factory.create(provideBaseCoreSystemProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbAppsViewModel.class, (Provider) stbAppsViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private StbAppsFragmentSubComponentImpl() {
                initialize();
            }

            @Override
            public void inject(StbAppsFragment fragment) {
                injectStbAppsFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private StbAppsFragment injectStbAppsFragment(StbAppsFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }
    }

    /**
     * Stateless holder for the activity-level children; they inject activities, not fragments.
     */
    private final class MainFrameSubComponentImplImpl implements MainFrameSubComponentImpl {
        @Override
        public MobileMainFrameSubComponent provideMobileComponent() {
            return new MobileMainFrameSubComponentImpl();
        }

        @Override
        public StbMainFrameSubComponent provideStbComponent() {
            return new StbMainFrameSubComponentImpl();
        }

        /**
         * The mobile main-frame view model takes ten providers: nine component-wide presenters
         * plus this child's own EpgPresenterImpl.
         */
        private final class MobileMainFrameSubComponentImpl implements MobileMainFrameSubComponent {
            private Provider<EpgUseCase> epgUseCaseProvider;

            private Provider<EpgPresenterImpl> epgPresenterImplProvider;

            private Provider<MobileMainFrameViewModel> mobileMainFrameViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                // Each main-frame child builds its own cached EpgUseCase over the TVRepository.
                this.epgUseCaseProvider = SingleCheck.provider(EpgUseCase_Factory.create(provideAppRepositoryProvider));
                this.epgPresenterImplProvider = EpgPresenterImpl_Factory.create(epgUseCaseProvider, tvUseCaseProvider, provideErrorObserverProvider);
                // Argument order matters to the factory: main-frame, live, movies, catchup,
                // library, EPG, TV show, VOD, login and main-screen presenters.
                this.mobileMainFrameViewModelProvider = MobileMainFrameViewModel_Factory.create(provideMainFramePresenterProvider, provideTvPresenterProvider, provideMoviesPresenterProvider, provideCatchupPresenterForUIProvider, provideLibraryPresenterProvider, epgPresenterImplProvider, provideTvShowPresenterProvider, provideVodPresenterProvider, provideLoginPresenterProvider, provideMainScreenPresenterProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileMainFrameViewModel.class, (Provider) mobileMainFrameViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private MobileMainFrameSubComponentImpl() {
                initialize();
            }

            @Override
            public void inject(MobileSingleActivity activity) {
                injectMobileSingleActivity(activity);
            }

            @SuppressWarnings("unchecked")
            private MobileSingleActivity injectMobileSingleActivity(MobileSingleActivity instance) {
                // Sets the factory on the activity through the activity's own injector rather than
                // a base fragment's.
                MobileSingleActivity_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }

        /**
         * Differs from the mobile child: its view model takes no VOD presenter but does take the
         * FingerPrintManager.
         */
        private final class StbMainFrameSubComponentImpl implements StbMainFrameSubComponent {
            private Provider<EpgUseCase> epgUseCaseProvider;

            private Provider<EpgPresenterImpl> epgPresenterImplProvider;

            private Provider<StbMainFrameViewModel> stbMainFrameViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                this.epgUseCaseProvider = SingleCheck.provider(EpgUseCase_Factory.create(provideAppRepositoryProvider));
                this.epgPresenterImplProvider = EpgPresenterImpl_Factory.create(epgUseCaseProvider, tvUseCaseProvider, provideErrorObserverProvider);
                // Order: main-frame, live, movies, catchup, library, EPG, TV show, login and
                // main-screen presenters, then FingerPrintManager.
                this.stbMainFrameViewModelProvider = StbMainFrameViewModel_Factory.create(provideMainFramePresenterProvider, provideTvPresenterProvider, provideMoviesPresenterProvider, provideCatchupPresenterForUIProvider, provideLibraryPresenterProvider, epgPresenterImplProvider, provideTvShowPresenterProvider, provideLoginPresenterProvider, provideMainScreenPresenterProvider, provideFingerPrintObserverProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbMainFrameViewModel.class, (Provider) stbMainFrameViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private StbMainFrameSubComponentImpl() {
                initialize();
            }

            @Override
            public void inject(StbSingleActivity activity) {
                injectStbSingleActivity(activity);
            }

            @SuppressWarnings("unchecked")
            private StbSingleActivity injectStbSingleActivity(StbSingleActivity instance) {
                // The activity also receives the component-wide FingerPrintCommonEngine, the same
                // instance StbMediaFragment gets.
                StbSingleActivity_MembersInjector.injectFingerPrintCommonEngine(instance, provideFingerDataProvider.get());
                StbSingleActivity_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }
    }

    /**
     * Stateless holder for the media children.
     */
    private final class MediaSubcomponentImplImpl implements MediaSubcomponentImpl {
        @Override
        public MobileMediaFragmentSubcomponent provideMobileComponent() {
            return new MobileMediaFragmentSubcomponentImpl();
        }

        @Override
        public StbMediaFragmentSubcomponent provideStbComponent() {
            return new StbMediaFragmentSubcomponentImpl();
        }

        /**
         * MediaDomain and MediaPresenterImpl get no caching in this class, so nothing here makes
         * two MobileMediaViewModels share one presenter.
         */
        private final class MobileMediaFragmentSubcomponentImpl implements MobileMediaFragmentSubcomponent {
            private Provider<MediaDomain> mediaDomainProvider;

            private Provider<MediaPresenterImpl> mediaPresenterImplProvider;

            private Provider<MobileMediaViewModel> mobileMediaViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                // MediaDomain takes the shared MediaRepository, the base-core SystemProvider and
                // the MarlinProvider.
                this.mediaDomainProvider = MediaDomain_Factory.create(provideMediaRepositoryProvider, provideBaseCoreSystemProvider, provideMerlinProvider);
                // The presenter takes the FingerPrintManager and the UdpManager in that order,
                // both component-wide.
                this.mediaPresenterImplProvider = MediaPresenterImpl_Factory.create(mediaDomainProvider, provideFingerPrintObserverProvider, provideFingerPrintObserverProvider2);
                this.mobileMediaViewModelProvider = MobileMediaViewModel_Factory.create(mediaPresenterImplProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(MobileMediaViewModel.class, (Provider) mobileMediaViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private MobileMediaFragmentSubcomponentImpl() {
                initialize();
            }

            @Override
            public void inject(MobileMediaFragment fragment) {
                injectMobileMediaFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private MobileMediaFragment injectMobileMediaFragment(MobileMediaFragment instance) {
                MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                return instance;
            }
        }

        /**
         * Mirrors the mobile media chain with its own MediaDomain and presenter.
         */
        private final class StbMediaFragmentSubcomponentImpl implements StbMediaFragmentSubcomponent {
            private Provider<MediaDomain> mediaDomainProvider;

            private Provider<MediaPresenterImpl> mediaPresenterImplProvider;

            private Provider<StbMediaViewModel> stbMediaViewModelProvider;

            private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

            private Provider<ViewModelFactory> viewModelFactoryProvider;

            private Provider<ViewModelProvider.Factory> bindViewModelFactory$base_ui_releaseProvider;

            @SuppressWarnings("unchecked")
            private void initialize() {
                this.mediaDomainProvider = MediaDomain_Factory.create(provideMediaRepositoryProvider, provideBaseCoreSystemProvider, provideMerlinProvider);
                this.mediaPresenterImplProvider = MediaPresenterImpl_Factory.create(mediaDomainProvider, provideFingerPrintObserverProvider, provideFingerPrintObserverProvider2);
                this.stbMediaViewModelProvider = StbMediaViewModel_Factory.create(mediaPresenterImplProvider);
                this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(StbMediaViewModel.class, (Provider) stbMediaViewModelProvider).build();
                this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
                this.bindViewModelFactory$base_ui_releaseProvider = SingleCheck.provider((Provider) viewModelFactoryProvider);
            }

            private StbMediaFragmentSubcomponentImpl() {
                initialize();
            }

            @Override
            public void inject(StbMediaFragment fragment) {
                injectStbMediaFragment(fragment);
            }

            @SuppressWarnings("unchecked")
            private StbMediaFragment injectStbMediaFragment(StbMediaFragment instance) {
                StbBaseFragment_MembersInjector.injectViewModelFactory(instance, bindViewModelFactory$base_ui_releaseProvider.get());
                // Only the Stb media fragment gets the FingerPrintCommonEngine; the mobile media
                // injector sets just the factory.
                StbMediaFragment_MembersInjector.injectFingerPrintCommonEngine(instance, provideFingerDataProvider.get());
                return instance;
            }
        }
    }

    /**
     * Static nested, so it needs no component instance. It collects the Context and modules, and
     * build() checks them and fills in defaults.
     */
    private static final class Builder implements ApplicationComponentImpl.Builder {
        private RepositoryModule repositoryModule;

        private ErrorModule errorModule;

        private AnnouncementsModule announcementsModule;

        private SystemModule systemModule;

        private PushModule pushModule;

        private DbModule dbModule;

        private TimerModule timerModule;

        private DictionaryModule dictionaryModule;

        private FingerPrintModule fingerPrintModule;

        private MarlinModule marlinModule;

        private UdpModule udpModule;

        /**
         * Required by build(); a missing value fails there rather than later when a provider is
         * used.
         */
        private Context applicationContext;

        @Override
        public Builder applicationContext(Context applicationContext) {
            // checkNotNull throws NullPointerException at once, so a null never reaches build().
            // Calling a setter again replaces the earlier value.
            this.applicationContext = Preconditions.checkNotNull(applicationContext);
            return this;
        }

        @Override
        public Builder addRepositoryModule(RepositoryModule repositoryModule) {
            // RepositoryModule supplies the ApiGet and SharedPreferencesGet that every data source
            // depends on, so it is required.
            this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
            return this;
        }

        @Override
        public Builder addSystemModule(SystemModule systemModule) {
            this.systemModule = Preconditions.checkNotNull(systemModule);
            return this;
        }

        @Override
        public Builder addPushModule(PushModule pushModule) {
            this.pushModule = Preconditions.checkNotNull(pushModule);
            return this;
        }

        @Override
        public Builder addErrorModule(ErrorModule errorModule) {
            this.errorModule = Preconditions.checkNotNull(errorModule);
            return this;
        }

        @Override
        public Builder addAnnouncementModule(AnnouncementsModule announcementsModule) {
            this.announcementsModule = Preconditions.checkNotNull(announcementsModule);
            return this;
        }

        @Override
        public Builder addDbModule(DbModule dbModule) {
            // DbModule supplies the VOD, TV, catchup and DRM license DAOs, so it is required.
            this.dbModule = Preconditions.checkNotNull(dbModule);
            return this;
        }

        @Override
        public Builder addGlobalTimer(TimerModule timerModule) {
            // Stores the TimerModule; the GlobalTimer itself is built only on the first
            // provideTimerProvider.get().
            this.timerModule = Preconditions.checkNotNull(timerModule);
            return this;
        }

        @Override
        public Builder addDictionaryModule(DictionaryModule dictionaryModule) {
            this.dictionaryModule = Preconditions.checkNotNull(dictionaryModule);
            return this;
        }

        @Override
        public Builder addFingerPrintModule(FingerPrintModule fingerPrintModule) {
            this.fingerPrintModule = Preconditions.checkNotNull(fingerPrintModule);
            return this;
        }

        @Override
        public Builder addMerlinModule(MarlinModule marlinModule) {
            // Stores the MarlinModule, which build() requires.
            this.marlinModule = Preconditions.checkNotNull(marlinModule);
            return this;
        }

        @Override
        public Builder addUdpModule(UdpModule udpModule) {
            // Optional: build() fills in a new UdpModule when none was given.
            this.udpModule = Preconditions.checkNotNull(udpModule);
            return this;
        }

        @Override
        public ApplicationComponentImpl build() {
            // The checks run in order, so only the first gap is reported: with both the Context
            // and DbModule missing, the exception names Context.
            Preconditions.checkBuilderRequirement(this.applicationContext, Context.class);
            Preconditions.checkBuilderRequirement(this.repositoryModule, RepositoryModule.class);
            Preconditions.checkBuilderRequirement(this.systemModule, SystemModule.class);
            Preconditions.checkBuilderRequirement(this.pushModule, PushModule.class);
            // Defaults are written into the builder's own fields, so calling build() twice passes
            // the same default ErrorModule object to both components; the same holds for the other
            // defaults.
            if (this.errorModule == null) {
                this.errorModule = new ErrorModule();
            }
            if (this.announcementsModule == null) {
                this.announcementsModule = new AnnouncementsModule();
            }
            Preconditions.checkBuilderRequirement(this.dbModule, DbModule.class);
            if (this.timerModule == null) {
                this.timerModule = new TimerModule();
            }
            Preconditions.checkBuilderRequirement(this.dictionaryModule, DictionaryModule.class);
            if (this.fingerPrintModule == null) {
                this.fingerPrintModule = new FingerPrintModule();
            }
            Preconditions.checkBuilderRequirement(this.marlinModule, MarlinModule.class);
            if (this.udpModule == null) {
                this.udpModule = new UdpModule();
            }
            // Arguments follow the constructor's parameter order, not the order of the setters
            // above.
            return new DaggerApplicationComponentImpl(repositoryModule, systemModule, errorModule, dbModule, timerModule, announcementsModule, dictionaryModule, pushModule, marlinModule, fingerPrintModule, udpModule, applicationContext);
        }
    }
}
