/*
 * Dagger scope annotation, retained at runtime, carried by SettingsSubComponentImpl.
 */
package com.tordanor.android.di.settings

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class SettingsScope
