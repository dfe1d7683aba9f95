package com.tordanor.android.settings_ui.presenter.di

/**
 * Common type of the mobile and STB settings fragment subcomponents.
 */
interface SettingsFragmentSubComponent
