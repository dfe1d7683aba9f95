package com.tordanor.android.base_ui.di

/**
 * A feature's Dagger subcomponent; each feature casts it to its own type to inject its screens.
 */
interface FeatureComponent
