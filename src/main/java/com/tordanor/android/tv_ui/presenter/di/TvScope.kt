package com.tordanor.android.tv_ui.presenter.di

import dagger.Reusable
import javax.inject.Scope
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Runtime-retained scope annotation for bindings of the live TV feature.
 */
@Retention(AnnotationRetention.RUNTIME)
@Reusable
@Scope
annotation class TvScope
