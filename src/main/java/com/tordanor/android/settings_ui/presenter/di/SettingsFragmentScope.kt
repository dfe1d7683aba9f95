/*
 * Runtime-retained scope annotation for the settings fragment subcomponents.
 */
package com.tordanor.android.settings_ui.presenter.di

import javax.inject.Scope

@Retention(AnnotationRetention.RUNTIME)
@Scope
annotation class SettingsFragmentScope
