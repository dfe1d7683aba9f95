/*
 * Maps the library feature's presenter and repository interfaces to their implementations for
 * Dagger, so injecting either interface yields the bound class.
 */
package com.tordanor.android.di.library

import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.library_core.LibraryRepository
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI
import com.tordanor.android.repository.library.LibraryRepositoryImpl

import dagger.Binds
import dagger.Module

@Module
interface LibraryModule {
    @TordanorApplication
    @Binds
    fun provideLibraryPresenter(libraryPresenter: LibraryPresenterImpl): LibraryPresenterUI

    @TordanorApplication
    @Binds
    fun provideLibraryRepository(libraryRepositoryImpl: LibraryRepositoryImpl): LibraryRepository
}
