/*
 * Declares a javax.inject scope annotation retained at runtime, so reflection can still see it.
 */
package com.tordanor.android.library_ui.presenter.di

import dagger.Reusable
import javax.inject.Scope
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
@Reusable
@Scope
annotation class LibraryFragmentScope
