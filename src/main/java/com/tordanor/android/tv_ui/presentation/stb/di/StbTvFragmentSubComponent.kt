/*
 * Dagger subcomponent that injects the four STB live TV fragments. Its modules give them the
 * StbTvViewModel map entry and the ViewModel factory.
 */
package com.tordanor.android.tv_ui.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.tv_ui.presentation.stb.StbTvMainFragment
import com.tordanor.android.tv_ui.presentation.stb.StbTvSearchFragment
import com.tordanor.android.tv_ui.presentation.stb.tv_list.StbTvListFragment
import com.tordanor.android.tv_ui.presentation.stb.tv_player.StbTvPlayerFragment

import dagger.Subcomponent

/**
 * Obtained through TvSubComponent.provideStbComponent.
 */
@Subcomponent(modules = [StbTvViewModelModule::class, ViewModelFactoryModule::class])
interface StbTvFragmentSubComponent {
    fun inject(fragment: StbTvListFragment)
    fun inject(fragment: StbTvPlayerFragment)
    fun inject(fragment: StbTvMainFragment)
    fun inject(fragment: StbTvSearchFragment)
}
