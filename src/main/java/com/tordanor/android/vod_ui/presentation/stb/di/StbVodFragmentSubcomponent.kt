/*
 * Dagger wiring for the STB VOD screens. The subcomponent injects twelve fragment types: movie and
 * TV-show lists, previews, players, searches and category and main pages. Its module adds the two
 * STB view models to the ViewModel map, installed beside ViewModelFactoryModule.
 */
package com.tordanor.android.vod_ui.presentation.stb.di

import androidx.lifecycle.ViewModel
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesCategoryContentFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesListFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesMainFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesPreviewFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesSearchFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesViewModel
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.StbMoviesPlayerFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowCategoryContentFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowListFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowMainFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowPlayerFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowSearchFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview.StbTvShowPreviewFragment
import dagger.Binds
import dagger.Module
import dagger.Subcomponent
import dagger.multibindings.IntoMap

/**
 * Each inject overload fills that exact fragment class, matched on the argument's static type.
 * StbMoviesMainFragment reaches this component through VodSubcomponent.provideStbComponent and a
 * cast.
 */
@Subcomponent(modules = [StbVodViewModelModule::class, ViewModelFactoryModule::class])
interface StbVodFragmentSubcomponent {
    fun inject(fragment: StbMoviesListFragment)
    fun inject(fragment: StbMoviesPreviewFragment)
    fun inject(fragment: StbMoviesPlayerFragment)
    fun inject(fragment: StbMoviesMainFragment)
    fun inject(fragment: StbTvShowMainFragment)
    fun inject(fragment: StbTvShowCategoryContentFragment)
    fun inject(fragment: StbTvShowListFragment)
    fun inject(fragment: StbTvShowPreviewFragment)
    fun inject(fragment: StbTvShowSearchFragment)
    fun inject(fragment: StbTvShowPlayerFragment)
    fun inject(fragment: StbMoviesCategoryContentFragment)
    fun inject(fragment: StbMoviesSearchFragment)
}

/**
 * Holds only the movie and TV-show view models, keyed by class. StbMoviesMainFragment gets its
 * StbMoviesViewModel from this map through ViewModelProvider and viewModelFactory.
 */
@Module
abstract class StbVodViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(StbMoviesViewModel::class)
    abstract fun getMoviesViewModel(vm: StbMoviesViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(StbTvShowViewModel::class)
    abstract fun getTvShowViewModel(vm: StbTvShowViewModel): ViewModel
}
