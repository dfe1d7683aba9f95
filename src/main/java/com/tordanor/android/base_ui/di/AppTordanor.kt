package com.tordanor.android.base_ui.di

import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.DictionaryProvider
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.ThemeObservable

interface AppTordanor {

    /**
     * Only this getter is nullable; callers must handle a missing application component.
     */
    fun getApplicationComponent(): ApplicationComponent?
    fun getSubComponents(): AppComponentsHolder

    /**
     * Error, announcement and theme observers are shared app-wide through this interface.
     */
    fun getErrorObserver(): ErrorProcessing
    fun getAnnouncementObserver(): AnnouncementsProcessing

    fun getAppDictionaryProvider(): DictionaryProvider
    fun getAppSystemProvider(): SystemProvider
    fun getAppConfig(): AppConfig

    fun getThemeObservable(): ThemeObservable
}
