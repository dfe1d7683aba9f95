package com.tordanor.android.base_ui.di

/**
 * The application's Dagger component, as the feature packages see it.
 */
interface ApplicationComponent
