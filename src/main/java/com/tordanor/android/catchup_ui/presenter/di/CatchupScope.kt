package com.tordanor.android.catchup_ui.presenter.di

import javax.inject.Scope

/**
 * Runtime-retained scope annotation for bindings of the catch-up feature.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class CatchupScope
