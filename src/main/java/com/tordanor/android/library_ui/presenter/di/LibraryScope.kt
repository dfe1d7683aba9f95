/*
 * A second runtime-retained javax.inject scope annotation, shaped like LibraryFragmentScope.
 */
package com.tordanor.android.library_ui.presenter.di

import dagger.Reusable
import javax.inject.Scope
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
@Reusable
@Scope
annotation class LibraryScope
