package com.tordanor.android.base_ui.di

import com.tordanor.android.base_ui.di.main_frame.MainFrameSubComponent

/**
 * Each feature has a create, release and get triple; get is nullable, so callers must handle an
 * absent component.
 */
interface AppComponentsHolder {
    fun createMainComponent()
    fun releaseMainComponent()
    fun getMainComponent(): FeatureComponent?

    fun createMainFrameComponents()
    /**
     * The main frame returns its own MainFrameSubComponent type rather than FeatureComponent.
     */
    fun releaseMainFrameComponents()
    fun getMainFrameComponents(): MainFrameSubComponent?

    fun createTvComponent()
    fun releaseTvComponent()
    fun getTvComponent(): FeatureComponent?

    fun createAppsComponent()
    fun releaseAppsComponent()
    fun getAppsComponent(): FeatureComponent?

    fun createErrorComponent()
    fun releaseErrorComponent()
    fun getErrorComponent(): FeatureComponent?

    fun createEpgComponent()
    fun releaseEpgComponent()
    fun getEpgComponent(): FeatureComponent?

    fun createCatchupComponent()
    fun releaseCatchupComponent()
    fun getCatchupComponent(): FeatureComponent?

    fun createVodComponent()
    fun releaseVodComponent()
    fun getVodComponent(): FeatureComponent?

    fun createLibraryComponent()
    fun releaseLibraryComponent()
    fun getLibraryComponent(): FeatureComponent?

    fun createMediaComponent()
    fun releaseMediaComponent()
    fun getMediaComponent(): FeatureComponent?

    fun createSettingsComponent()
    fun releaseSettingsComponent()
    fun getSettingsComponent(): FeatureComponent?

    fun createLoginComponent()
    fun releaseLoginComponent()
    fun getLoginComponent(): FeatureComponent?
}
