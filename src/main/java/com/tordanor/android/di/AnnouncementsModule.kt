/*
 * Dagger module that provides a single scoped AnnouncementsProcessing, built with no arguments.
 */
package com.tordanor.android.di

import com.tordanor.android.base_ui.AnnouncementsProcessing

import dagger.Module
import dagger.Provides

@Module
class AnnouncementsModule {

    @TordanorApplication
    @Provides
    fun provideAnnouncementObserver(): AnnouncementsProcessing = AnnouncementsProcessing()
}
