/*
 * Dagger wiring for the phone VOD screens. The subcomponent injects ten fragment types, and its
 * module adds the three mobile VOD view models to the ViewModel map under their class keys. The
 * subcomponent installs that module together with ViewModelFactoryModule.
 */
package com.tordanor.android.vod_ui.presentation.mobile.di

import androidx.lifecycle.ViewModel
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodFragment
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodSearchFragment
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodViewModel
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesCategoryContentFragment
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesListFragment
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesMainFragment
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesViewModel
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileVodPreviewFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowCategoryContentFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowListFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowMainFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowPreviewFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowViewModel
import dagger.Binds
import dagger.Module
import dagger.Subcomponent
import dagger.multibindings.IntoMap

/**
 * Each inject overload fills the members of exactly that fragment class. Dagger picks the overload
 * by the static type of the argument, so a new fragment needs its own method here.
 */
@Subcomponent(modules = [MobileVodViewModelModule::class, ViewModelFactoryModule::class])
interface MobileVodFragmentSubcomponent {
    fun inject(fragment: MobileVodFragment)
    fun inject(fragment: MobileVodPreviewFragment)
    fun inject(fragment: MobileMoviesListFragment)
    fun inject(fragment: MobileTvShowListFragment)
    fun inject(fragment: MobileTvShowPreviewFragment)
    fun inject(fragment: MobileTvShowMainFragment)
    fun inject(fragment: MobileVodSearchFragment)
    fun inject(fragment: MobileMoviesMainFragment)
    fun inject(fragment: MobileMoviesCategoryContentFragment)
    fun inject(fragment: MobileTvShowCategoryContentFragment)
}

@Module
abstract class MobileVodViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(MobileVodViewModel::class)
    abstract fun getVodViewModel(vm: MobileVodViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MobileTvShowViewModel::class)
    abstract fun getTvShowViewModel(vm: MobileTvShowViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MobileMoviesViewModel::class)
    abstract fun getMoviesViewModel(vm: MobileMoviesViewModel): ViewModel
}
