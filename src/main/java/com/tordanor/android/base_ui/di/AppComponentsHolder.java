/*
 * A registry of per-feature Dagger components, each reached through its own create, release and
 * get methods. The main frame's getter returns MainFrameSubComponent, which makes the phone or TV
 * host subcomponent. Every other getter returns a FeatureComponent for the feature to cast to its
 * own type. What get returns before create or after release is left to the implementation.
 */
package com.tordanor.android.base_ui.di;

import com.tordanor.android.base_ui.di.main_frame.MainFrameSubComponent;

/**
 * Each feature has a create, release and get triple; get is nullable, so callers must handle an
 * absent component.
 */
public interface AppComponentsHolder {
    void createMainComponent();
    void releaseMainComponent();
    FeatureComponent getMainComponent();

    void createMainFrameComponents();
    /**
     * The main frame returns its own MainFrameSubComponent type rather than FeatureComponent.
     */
    void releaseMainFrameComponents();
    /**
     * Yields the factory for the host-activity subcomponents, not a feature component.
     */
    MainFrameSubComponent getMainFrameComponents();

    void createTvComponent();
    void releaseTvComponent();
    FeatureComponent getTvComponent();

    void createAppsComponent();
    void releaseAppsComponent();
    FeatureComponent getAppsComponent();

    void createErrorComponent();
    void releaseErrorComponent();
    FeatureComponent getErrorComponent();

    void createEpgComponent();
    void releaseEpgComponent();
    FeatureComponent getEpgComponent();

    void createCatchupComponent();
    void releaseCatchupComponent();
    FeatureComponent getCatchupComponent();

    void createVodComponent();
    void releaseVodComponent();
    FeatureComponent getVodComponent();

    void createLibraryComponent();
    void releaseLibraryComponent();
    FeatureComponent getLibraryComponent();

    void createMediaComponent();
    void releaseMediaComponent();
    FeatureComponent getMediaComponent();

    void createSettingsComponent();
    void releaseSettingsComponent();
    FeatureComponent getSettingsComponent();

    void createLoginComponent();
    void releaseLoginComponent();
    FeatureComponent getLoginComponent();
}
