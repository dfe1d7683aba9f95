/*
 * Declares getters for app-wide objects: the Dagger application component, a holder of
 * subcomponents, the error and announcement observers, string dictionary, system provider, app
 * configuration and theme observable, so feature code reaches them through one interface.
 */
package com.tordanor.android.base_ui.di;

import com.tordanor.android.base_core.domain.AppConfig;
import com.tordanor.android.base_core.domain.DictionaryProvider;
import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.base_ui.AnnouncementsProcessing;
import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.base_ui.ThemeObservable;

public interface AppTordanor {

    ApplicationComponent getApplicationComponent();
    AppComponentsHolder getSubComponents();

    ErrorProcessing getErrorObserver();
    AnnouncementsProcessing getAnnouncementObserver();

    DictionaryProvider getAppDictionaryProvider();
    SystemProvider getAppSystemProvider();
    AppConfig getAppConfig();

    ThemeObservable getThemeObservable();
}
