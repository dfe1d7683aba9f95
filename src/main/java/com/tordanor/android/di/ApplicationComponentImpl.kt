/*
 * Defines the application-wide Dagger graph. The listed modules supply its bindings, and the
 * builder takes the application Context plus each module instance that needs constructor
 * arguments. Every feature subcomponent is obtained through a provision method and inherits these
 * bindings. Bindings annotated @TordanorApplication are created once per built component and then
 * shared.
 */
package com.tordanor.android.di

import android.content.Context

import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.base_ui.di.ApplicationComponent
import com.tordanor.android.di.apps.AppsSubComponentImpl
import com.tordanor.android.di.catchup.CatchupModule
import com.tordanor.android.di.catchup.CatchupSubComponentImpl
import com.tordanor.android.di.epg.EpgModule
import com.tordanor.android.di.epg.EpgSubComponentImpl
import com.tordanor.android.di.error.ErrorSubComponentImpl
import com.tordanor.android.di.library.LibraryModule
import com.tordanor.android.di.library.LibrarySubComponentImpl
import com.tordanor.android.di.login.LoginModule
import com.tordanor.android.di.login.LoginSubcomponentImpl
import com.tordanor.android.di.main.MainModule
import com.tordanor.android.di.main.MainSubComponentImpl
import com.tordanor.android.di.mainFrame.MainFrameModule
import com.tordanor.android.di.mainFrame.MainFrameSubComponentImpl
import com.tordanor.android.di.media.MediaModule
import com.tordanor.android.di.media.MediaSubcomponentImpl
import com.tordanor.android.di.settings.SettingsSubComponentImpl
import com.tordanor.android.di.tv.TvModule
import com.tordanor.android.di.tv.TvSubComponentImpl
import com.tordanor.android.di.vod.VodModule
import com.tordanor.android.di.vod.VodSubcomponentImpl

import dagger.BindsInstance
import dagger.Component

/**
 * Modules here without a builder setter (Media, Vod, Tv, Epg, Catchup, Library, Login, Main,
 * MainFrame) must be ones Dagger can construct itself; the others are passed in through Builder.
 */
@TordanorApplication
@Component(
    modules = [
        MediaModule::class, RepositoryModule::class, SystemModule::class, ErrorModule::class,
        DbModule::class, TimerModule::class,
        VodModule::class,
        TvModule::class, EpgModule::class, CatchupModule::class,
        LibraryModule::class, AnnouncementsModule::class, LoginModule::class,
        DictionaryModule::class, MainModule::class, MainFrameModule::class, PushModule::class,
        MarlinModule::class, FingerPrintModule::class, UdpModule::class]                                )
interface ApplicationComponentImpl :
    ApplicationComponent {

    /**
     * Each call returns a new subcomponent instance that sees all bindings of this graph plus its
     * own scoped ones, so callers that need shared scoped state must keep the returned instance.
     */
    fun provideMainComponent(): MainSubComponentImpl
    fun provideMainFrameComponent(): MainFrameSubComponentImpl
    fun provideVodComponent(): VodSubcomponentImpl
    fun provideTvComponent(): TvSubComponentImpl
    fun provideEpgComponent(): EpgSubComponentImpl
    fun provideCatchupComponent(): CatchupSubComponentImpl
    fun provideLibraryComponent(): LibrarySubComponentImpl
    fun provideSettingsComponent(): SettingsSubComponentImpl
    fun provideAppsComponent(): AppsSubComponentImpl

    fun provideLoginComponent(): LoginSubcomponentImpl
    fun provideMediaComponent(): MediaSubcomponentImpl
    fun provideErrorComponent(): ErrorSubComponentImpl

    fun inject(application: ApplicationTordanor)

    /**
     * Each module setter below must be called before build() unless Dagger can construct that
     * module itself; a missing required module makes the generated build() throw
     * IllegalStateException.
     */
    @Component.Builder
    interface Builder {
        // Makes the given Context injectable anywhere in the graph without a module providing it.
        @BindsInstance
        fun applicationContext(applicationContext: Context): Builder
        fun build(): ApplicationComponentImpl

        fun addDbModule(dbModule: DbModule): Builder
        fun addErrorModule(errorModule: ErrorModule): Builder
        fun addSystemModule(systemModule: SystemModule): Builder
        fun addRepositoryModule(repositoryModule: RepositoryModule): Builder
        fun addGlobalTimer(timerModule: TimerModule): Builder

        fun addDictionaryModule(dictionaryModule: DictionaryModule): Builder
        fun addAnnouncementModule(announcementsModule: AnnouncementsModule): Builder
        fun addPushModule(pushModule: PushModule): Builder
        fun addMerlinModule(marlinModule: MarlinModule): Builder
        fun addFingerPrintModule(fingerPrintModule: FingerPrintModule): Builder
        fun addUdpModule(udpModule: UdpModule): Builder
    }
}
