/*
 * Holds one lazily built dependency subcomponent per app feature, taken from the application
 * component, so each feature reuses the same graph until it is released. Every feature follows the
 * same three calls: get returns the cached instance and builds it on first use, create always
 * builds a new one and overwrites the cache, and release clears the cache so the next get builds
 * afresh. The main frame slot is typed as MainFrameSubComponent, the rest as FeatureComponent.
 * Released instances stay usable by callers still holding them; the holder just stops returning
 * them.
 */
package com.tordanor.android

import com.tordanor.android.base_ui.di.AppComponentsHolder
import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.base_ui.di.main_frame.MainFrameSubComponent
import com.tordanor.android.di.ApplicationComponentImpl

/**
 * The application component is the only source of the instances; the holder keeps no state besides
 * the cached references.
 */
class ApplicationComponentsHolder(private val applicationComponent: ApplicationComponentImpl) : AppComponentsHolder {

    /**
     * Each field is null until its first get or create, and null again after its release.
     */
    private var loginSubcomponent: FeatureComponent? = null
    private var vodSubcomponent: FeatureComponent? = null
    private var errorSubComponent: FeatureComponent? = null
    private var mainSubComponent: FeatureComponent? = null
    private var tvSubComponent: FeatureComponent? = null
    private var epgSubComponent: FeatureComponent? = null
    private var catchupSubComponent: FeatureComponent? = null
    private var librarySubComponent: FeatureComponent? = null
    private var settingsSubComponent: FeatureComponent? = null
    private var appsSubComponent: FeatureComponent? = null
    private var mainFrameSubComponent: MainFrameSubComponent? = null
    private var mediaSubComponent: FeatureComponent? = null

    override fun getLoginComponent(): FeatureComponent {
        if (loginSubcomponent == null) {
            createLoginComponent()
        }
        // Within a single call the assertion holds after create, because assigning a null result
        // through the cast throws instead of storing null.
        return loginSubcomponent!!
    }

    /**
     * Calling create while an instance is cached replaces it, so callers that fetched the old one
     * and callers of later get calls work with different graphs.
     */
    override fun createLoginComponent() {
        // The cast throws ClassCastException if the provider returns something that is not a
        // FeatureComponent.
        loginSubcomponent = (applicationComponent.provideLoginComponent() as FeatureComponent)
    }

    /**
     * Only the reference is dropped; nothing is closed or torn down here.
     */
    override fun releaseLoginComponent() {
        loginSubcomponent = null
    }

    override fun getVodComponent(): FeatureComponent {
        if (vodSubcomponent == null) {
            createVodComponent()
        }
        return vodSubcomponent!!
    }

    override fun createVodComponent() {
        vodSubcomponent = (applicationComponent.provideVodComponent() as FeatureComponent)
    }

    override fun releaseVodComponent() {
        vodSubcomponent = null
    }

    override fun getErrorComponent(): FeatureComponent {
        if (errorSubComponent == null) {
            createErrorComponent()
        }
        return errorSubComponent!!
    }

    override fun createErrorComponent() {
        errorSubComponent = (applicationComponent.provideErrorComponent() as FeatureComponent)
    }

    override fun releaseErrorComponent() {
        errorSubComponent = null
    }

    /**
     * The main, tv, epg, catchup, library, settings, apps and media slots follow the same get,
     * create and release pattern as login.
     */
    override fun getMainComponent(): FeatureComponent {
        if (mainSubComponent == null) {
            createMainComponent()
        }
        return mainSubComponent!!
    }

    override fun createMainComponent() {
        mainSubComponent = applicationComponent.provideMainComponent() as FeatureComponent
    }

    override fun releaseMainComponent() {
        mainSubComponent = null
    }

    override fun getTvComponent(): FeatureComponent {
        if (tvSubComponent == null) {
            createTvComponent()
        }
        return tvSubComponent!!
    }

    override fun createTvComponent() {
        tvSubComponent = applicationComponent.provideTvComponent() as FeatureComponent
    }

    override fun releaseTvComponent() {
        tvSubComponent = null
    }

    override fun getEpgComponent(): FeatureComponent {
        if (epgSubComponent == null) {
            createEpgComponent()
        }
        return epgSubComponent!!
    }

    override fun createEpgComponent() {
        epgSubComponent = applicationComponent.provideEpgComponent() as FeatureComponent
    }

    override fun releaseEpgComponent() {
        epgSubComponent = null
    }

    override fun getCatchupComponent(): FeatureComponent {
        if (catchupSubComponent == null) {
            createCatchupComponent()
        }
        return catchupSubComponent!!
    }

    override fun createCatchupComponent() {
        catchupSubComponent = applicationComponent.provideCatchupComponent() as FeatureComponent
    }

    override fun releaseCatchupComponent() {
        catchupSubComponent = null
    }

    override fun getLibraryComponent(): FeatureComponent {
        if (librarySubComponent == null) {
            createLibraryComponent()
        }
        return librarySubComponent!!
    }

    override fun createLibraryComponent() {
        librarySubComponent = applicationComponent.provideLibraryComponent() as FeatureComponent
    }

    override fun releaseLibraryComponent() {
        librarySubComponent = null
    }

    override fun getSettingsComponent(): FeatureComponent {
        if (settingsSubComponent == null) {
            createSettingsComponent()
        }
        return settingsSubComponent!!
    }

    override fun createSettingsComponent() {
        settingsSubComponent = applicationComponent.provideSettingsComponent() as FeatureComponent
    }

    override fun releaseSettingsComponent() {
        settingsSubComponent = null
    }

    override fun getAppsComponent(): FeatureComponent {
        if (appsSubComponent == null) {
            createAppsComponent()
        }
        return appsSubComponent!!
    }

    override fun createAppsComponent() {
        appsSubComponent = applicationComponent.provideAppsComponent() as FeatureComponent
    }

    override fun releaseAppsComponent() {
        appsSubComponent = null
    }

    /**
     * Same lazy pattern, but the result is the main-frame subcomponent type instead of
     * FeatureComponent.
     */
    override fun getMainFrameComponents(): MainFrameSubComponent {
        if (mainFrameSubComponent == null) {
            createMainFrameComponents()
        }
        return mainFrameSubComponent!!
    }

    override fun createMainFrameComponents() {
        // Here the cast target is MainFrameSubComponent, so a provider result of any other type
        // throws.
        mainFrameSubComponent = applicationComponent.provideMainFrameComponent() as MainFrameSubComponent
    }

    override fun releaseMainFrameComponents() {
        mainFrameSubComponent = null
    }

    override fun getMediaComponent(): FeatureComponent {
        if (mediaSubComponent == null) {
            createMediaComponent()
        }
        return mediaSubComponent!!
    }

    override fun createMediaComponent() {
        mediaSubComponent = applicationComponent.provideMediaComponent() as FeatureComponent
    }

    /**
     * After this, the next getMediaComponent call builds a new media subcomponent.
     */
    override fun releaseMediaComponent() {
        mediaSubComponent = null
    }
}
